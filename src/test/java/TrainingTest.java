/*
 * Starts Training from the first mode entry. It checks that the intro story stays until a key and
 * that level 1 loads in game mode 1. It then plays the level by walking right and defeating its
 * opponent, and expects the game to go on to level 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrainingTest {
	@Test
	public void introStoryThenLevelOneThenTheAdventure() throws Exception {
		Emulator.startAtMenu();
		// The first FIRE opens the mode menu, and the second picks its first entry, Training.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the intro story", () -> Emulator.integer("SamuraiCanvas", "screenState") == 4
				&& (Boolean) Emulator.get("SamuraiCanvas", "runMode"));
		// The 300 ms wait gives the story time to leave by itself if it were going to. loaded must
		// still be false.
		Thread.sleep(300);
		assertFalse("the story stays until a key", (Boolean) Emulator.get("SamuraiCanvas", "loaded"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("level 1", () -> (Boolean) Emulator.get("SamuraiCanvas", "loaded"));
		assertEquals(1, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals(1, Emulator.integer("SamuraiCanvas", "gameMode"));

		Emulator.dismissMessage();
		Emulator.waitFor("the walk", () -> "Walk right".equals(Emulator.get("SamuraiCanvas", "title")));
		Emulator.walkUntil(() -> Emulator.get("SamuraiCanvas", "opponent") != null);
		Emulator.defeatOpponent();
		Emulator.walkUntil(() -> "Level 2".equals(Emulator.get("SamuraiCanvas", "title")));
		assertEquals("the adventure's first level", 2, Emulator.integer("SamuraiCanvas", "lvl"));
	}

}
