/*
 * Checks that Load Autosave is hidden until a level past the first has started, and that choosing
 * it resumes that level. The resumed game must carry the saved score, lives and game mode, and
 * must not grant the 10000-point extra life again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AutosaveTest {
	@Test
	public void offeredOnceALevelPastTheFirstWasReachedAndResumesIt() throws Exception {
		Emulator.startAtMenu();
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		// UP from the first entry wraps to the last one. The last entry is Arena 5.dan while no
		// autosave exists, and Load Autosave once one does.
		assertEquals("Load Autosave is hidden", "Arena 5.dan", Emulator.selectedItem());
		Emulator.press(Emulator.BACK);

		Emulator.startModeWithStory(1);
		// At 9999, the points earned in level 2 push the score past 10000, which grants the extra
		// life, taking lives from 3 to 4.
		Emulator.set("SamuraiCanvas", "score", 9999);
		Emulator.playUntil(() -> Emulator.levelStarted(3));
		int score = Emulator.integer("SamuraiCanvas", "score");
		assertEquals("an extra life at 10000", 4, Emulator.integer("SamuraiCanvas", "lives"));

		Emulator.press(Emulator.SELECT);
		Emulator.choose("Exit to main menu");
		Emulator.choose("Yes");
		Emulator.enterName("Ronin");
		Emulator.waitForNewScore("Masters of Adventure");
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the main menu", () -> Emulator.state() == 20);

		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		assertEquals("Load Autosave", Emulator.selectedItem());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the game", Emulator::playing);
		assertEquals(3, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals(score, Emulator.integer("SamuraiCanvas", "score"));
		assertEquals(4, Emulator.integer("SamuraiCanvas", "lives"));
		assertEquals(2, Emulator.integer("SamuraiCanvas", "gameMode"));
		// The extraLifeGiven flag is restored from the save, so crossing 10000 again gives no
		// fifth life.
		assertTrue("the extra life is not given twice", (Boolean) Emulator.get(Emulator.get("GameCanvas", "world"), "extraLifeGiven"));
	}
}
