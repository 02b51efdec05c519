/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone player. The
 * emulator has no tone player for this data, so a clip only keeps whether it is playing.
 */
package com.nokia.mid.sound;

public class Sound {
	private boolean playing;

	/**
	 * The data and type are ignored, so nothing is played, where Nokia's Sound plays the clip.
	 */
	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
