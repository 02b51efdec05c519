/*
 * Opens Help and About from the main menu. It checks each screen's state number and its content,
 * and checks that BACK returns to the menu with the same entry still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
	@Test
	public void helpAndAboutShowTheirTextAndBackReturns() throws Exception {
		Emulator.startAtMenu();
		// Three DOWN presses move from Start through Hiscores and Options to Help.
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		assertEquals("the help screen", 30, Emulator.state());
		assertEquals("Strike down enemies to", ((String[]) Emulator.get("GameCanvas", "items"))[0]);
		Emulator.press(Emulator.BACK);
		assertEquals("Help", Emulator.selectedItem());

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals("the about screen", 31, Emulator.state());
		// A value over 100 shows that the About screen's timer keeps advancing while the screen is
		// open.
		Emulator.waitFor("the about lines to move on", () -> Emulator.integer("GameCanvas", "aboutTimer") > 100);
		Emulator.press(Emulator.BACK);
		assertEquals(20, Emulator.state());
		assertEquals("About", Emulator.selectedItem());
	}
}
