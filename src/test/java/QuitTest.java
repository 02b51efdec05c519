/*
 * Checks that Quit Game asks first, that No returns to the menu with Quit Game still selected, and
 * that Yes ends the MIDlet and clears the game thread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {
	@Test
	public void quitAsksFirstThenEndsTheMidlet() throws Exception {
		Emulator.startAtMenu();
		Object midlet = Emulator.get("Start", "midlet");
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertEquals("the Yes/No question", 26, Emulator.state());
		Emulator.choose("No");
		assertEquals(20, Emulator.state());
		assertEquals("Quit Game", Emulator.selectedItem());

		Emulator.press(Emulator.FIRE);
		Emulator.choose("Yes");
		// A finished MIDlet leaves the bridge's current MIDlet changed, which is how the end is
		// detected.
		Emulator.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull("the game thread stops", Emulator.get("GameCanvas", "thread"));
	}
}
