/*
 * Skips from level 2 to level 3, then from level 9 past the last level, which returns to the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelSkipTest {
	@Test
	public void zeroFiveTimesThenFiveStartsTheNextLevelAndPastTheLastTheMenus() throws Exception {
		Emulator.startAtMenu();
		Emulator.startModeWithStory(1);
		skip();
		assertEquals(3, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals("Level 3", Emulator.get("SamuraiCanvas", "title"));

		// Skipping from lvl 9 goes beyond the last level instead of starting another.
		Emulator.set("SamuraiCanvas", "lvl", 9);
		skip();
		Emulator.waitFor("the main menu", () -> Emulator.state() == 20);
	}

	private static void skip() throws Exception {
		// A non-null title marks a level that has drawn its first frame, and only then is the skip
		// sent.
		Emulator.waitFor("the level's first frame", () -> Emulator.get("SamuraiCanvas", "title") != null);
		Emulator.skipLevel();
	}
}
