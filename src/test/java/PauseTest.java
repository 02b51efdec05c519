/*
 * Pauses an arena game with the SELECT soft key, with BACK, and by covering the canvas with
 * another screen. It checks that BACK resumes the game and that Options returns to the pause menu.
 * Quit Game and Exit to main menu must both ask Yes or No first.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
	@Test
	public void softKeysOrHidingPauseBackResumesExitAndQuitAskFirst() throws Exception {
		Emulator.startAtMenu();
		Emulator.startMode(2);
		Emulator.press(Emulator.SELECT);
		assertPaused();
		Emulator.press(Emulator.BACK);
		assertTrue("back in the fight", (Boolean) Emulator.get("GameCanvas", "inWorld"));

		Emulator.press(Emulator.BACK);
		assertPaused();
		Emulator.press(Emulator.FIRE);
		assertEquals("the options menu", 22, Emulator.state());
		Emulator.press(Emulator.BACK);
		assertPaused();
		assertEquals("Options", Emulator.selectedItem());
		Emulator.press(Emulator.BACK);

		javax.microedition.lcdui.Displayable canvas = Emulator.current();
		// Showing a Form in place of the canvas hides it the way an incoming call would. The game
		// must pause on its own.
		Emulator.access().setCurrent(new Form("Incoming call"));
		Emulator.waitFor("the pause menu", () -> !(Boolean) Emulator.get("GameCanvas", "inWorld"));
		Emulator.access().setCurrent(canvas);
		assertPaused();

		Emulator.choose("Quit Game");
		assertEquals("asks first", 26, Emulator.state());
		Emulator.choose("No");
		assertPaused();
		Emulator.choose("Exit to main menu");
		assertEquals("asks first", 26, Emulator.state());
		Emulator.choose("Yes");
		Emulator.waitFor("the main menu", () -> Emulator.state() == 20);
	}

	/**
	 * handled() runs first so the key events already sent are processed before the state is read.
	 */
	private static void assertPaused() throws Exception {
		Emulator.handled();
		assertEquals("Paused", 24, Emulator.state());
		assertFalse((Boolean) Emulator.get("GameCanvas", "inWorld"));
	}
}
