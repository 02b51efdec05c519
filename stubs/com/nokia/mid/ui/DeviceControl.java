/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the phone's vibrator
 * and lights. The emulator has neither, so it only keeps what it was last asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	private static long vibraDuration;
	private static int lightLevel;

	/**
	 * The frequency is dropped and only the duration is kept.
	 */
	public static void startVibra(int frequency, long duration) {
		vibraDuration = duration;
	}

	public static void setLights(int light, int level) {
		lightLevel = level;
	}
}
