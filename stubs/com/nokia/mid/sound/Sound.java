/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone player. The
 * emulator has no tone player for this data, so a clip is kept but plays silently.
 */
package com.nokia.mid.sound;

public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
