/*
 * Checks that the main menu wraps, with UP from Start going to Quit Game, and that SELECT opens
 * the entry like FIRE. It also checks that the Hiscores menu box fills in before BACK returns with
 * Hiscores still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void upAndDownWrapSelectOpensAndBackReturnsToTheEntry() throws Exception {
		Emulator.startAtMenu();
		Emulator.press(Emulator.UP);
		assertEquals("Quit Game", Emulator.selectedItem());
		Emulator.press(Emulator.DOWN);
		assertEquals("Start", Emulator.selectedItem());
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals("the Hiscores menu", 21, Emulator.state());
		Emulator.waitFor("the box to slide in and its text to show", () -> whiteRows() > 5);
		Emulator.press(Emulator.BACK);
		assertEquals(20, Emulator.state());
		assertEquals("Hiscores", Emulator.selectedItem());
	}

	/** Rows of the menu box that hold the white text of the selected entry. */
	private static int whiteRows() {
		int rows = 0;
		for (int y = 20; y < 110; y++) {
			for (int x = 0; x < 128; x++) {
				if (Emulator.pixel(x, y) == 0xFFFFFF) {
					rows++;
					break;
				}
			}
		}
		return rows;
	}
}
