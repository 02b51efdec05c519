/*
 * Toggles options from the main menu and checks three effects: turning sound off stops the playing
 * menu clip, vibration off blocks vibrate while the backlight still flashes, and BACK saves the
 * values so loadOptions reads them back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void togglesAreSavedOnBackAndLoadedAtStart() throws Exception {
		Emulator.startAtMenu();
		// The test assumes entry 5 of the sounds array is the clip that plays on the main menu.
		Object menuSound = ((Object[]) Emulator.get("SamuraiCanvas", "sounds"))[5];
		Emulator.waitFor("the menu sound", () -> (Boolean) Emulator.get(menuSound, "playing"));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals("the options menu", 22, Emulator.state());
		Emulator.press(Emulator.FIRE);
		// One FIRE toggles the first entry, and choose moves to Vibration and toggles it.
		// Afterwards options 0 to 2 must read 0, 0 and 1.
		Emulator.choose("Vibration");
		int[] options = (int[]) Emulator.get("GameCanvas", "options");
		assertArrayEquals(new int[] { 0, 0, 1 }, new int[] { options[0], options[1], options[2] });
		assertFalse("sound off stops the clips", (Boolean) Emulator.get(menuSound, "playing"));

		Emulator.call("GameCanvas", "vibrate", 300);
		Emulator.call("GameCanvas", "flashBacklight");
		assertEquals("no vibration while off", 0L, Emulator.get("com.nokia.mid.ui.DeviceControl", "vibraDuration"));
		assertEquals("the backlight while on", 100, Emulator.get("com.nokia.mid.ui.DeviceControl", "lightLevel"));

		Emulator.press(Emulator.BACK);
		assertEquals("Options", Emulator.selectedItem());
		// Overwriting the live array before loadOptions proves that the values read back come from
		// storage and not from memory.
		options[0] = options[1] = 1;
		Emulator.call("GameCanvas", "loadOptions");
		assertArrayEquals("read back from ropt", new int[] { 0, 0, 1 }, new int[] { options[0], options[1], options[2] });
	}
}
