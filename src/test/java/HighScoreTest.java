/*
 * Ends two arena games from the pause menu with forced scores. 3000 prompts for a name, up to 10
 * characters, and is inserted between the 3600 and 2800 defaults. The new row is lit, and the name
 * redrum turns on secretMode. A 5000 score named mfx turns on the cheat flag and opens a screen
 * that BACK leaves. The flag is cleared once the table shows.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class HighScoreTest {
	@Test
	public void aNewHighScoreIsNamedInsertedInOrderAndLit() throws Exception {
		Emulator.startAtMenu();
		endArenaWithScore(3000);
		Emulator.waitFor("the name prompt", () -> Emulator.current() instanceof TextBox);
		assertEquals(10, ((TextBox) Emulator.current()).getMaxSize());
		Emulator.enterName("redrum");
		Emulator.waitForNewScore("Masters of Arena");
		String[] lines = (String[]) Emulator.get("GameCanvas", "items");
		// The first row is numbered 1, so lines[2] is the third place.
		assertEquals("3: Ronin 3600", lines[2]);
		assertEquals("4: redrum 3000", lines[3]);
		assertEquals("5: Ronin 2800", lines[4]);
		assertEquals("10: Ronin 300", lines[9]);
		// newScoreRank is zero-based: 3 points at lines[3], the row shown as "4:".
		assertEquals("the new entry is lit", 3, Emulator.integer("SamuraiCanvas", "newScoreRank"));
		assertTrue((Boolean) Emulator.get("GameCanvas", "waitingAnyKey"));
		assertTrue("redrum", (Boolean) Emulator.get("SamuraiCanvas", "secretMode"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the main menu", () -> Emulator.state() == 20);

		endArenaWithScore(5000);
		Emulator.enterName("mfx");
		Emulator.waitFor("mfx", () -> (Boolean) Emulator.get("SamuraiCanvas", "cheat"));
		// Index 1 shows that 5000 placed second, right under the table's top entry.
		assertEquals("mfx", ((String[]) Emulator.get("SamuraiCanvas", "playerNames"))[1]);
		Emulator.press(Emulator.BACK);
		assertTrue("the mfx screen", (Boolean) Emulator.get("GameCanvas", "inWorld"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitForNewScore("Masters of Arena");
		assertFalse((Boolean) Emulator.get("SamuraiCanvas", "cheat"));
	}

	/**
	 * Sets the score after the arena starts, then exits through the pause menu. The game ends with
	 * exactly that score, which decides whether and where it enters the table.
	 */
	private static void endArenaWithScore(int score) throws Exception {
		Emulator.startMode(2);
		Emulator.set("SamuraiCanvas", "score", score);
		Emulator.press(Emulator.SELECT);
		Emulator.choose("Exit to main menu");
		Emulator.choose("Yes");
	}
}
