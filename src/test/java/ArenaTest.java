/*
 * Starts the arena from the third mode entry and checks how it plays out. Beating a round at full
 * health scores 1000 and raises the next enemy's maxHealth. Losing a round drops lvl by one and
 * keeps the score. Winning round 10 shows the congratulations and the Masters of Arena table, and
 * sets arenaIndex to 2, which makes the mode menu's fourth entry start at 5.dan.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ArenaTest {
	@Test
	public void roundsScoreByProgressLosingDropsARoundAndRoundTenEndsIt() throws Exception {
		Emulator.startAtMenu();
		Emulator.startMode(2);
		assertEquals("Arena 1.dan", 1, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals(3, Emulator.integer("SamuraiCanvas", "gameMode"));
		assertEquals("GradientBackdrop", Emulator.get("SamuraiCanvas", "currentLayer").getClass().getName());
		Object enemy = Emulator.get("SamuraiCanvas", "opponent");
		assertEquals("Enemy", enemy.getClass().getName());
		// 15 << 10 is 15360. Round 2 expects 16 << 10, 16384, so the enemy's maxHealth grows by
		// 1024 from round 1 to round 2.
		assertEquals("round 1's stats from p", 15 << 10, Emulator.get(enemy, "maxHealth"));

		Emulator.defeatOpponent();
		Emulator.waitFor("round 2", () -> "Kan 2.dan".equals(Emulator.get("SamuraiCanvas", "subtitle")));
		assertEquals("full health scores a whole round", 1000, Emulator.integer("SamuraiCanvas", "score"));
		assertEquals(16 << 10, Emulator.get(Emulator.get("SamuraiCanvas", "opponent"), "maxHealth"));

		Object hero = Emulator.get("SamuraiCanvas", "player");
		Emulator.call(hero, "applyDamage", 1, Emulator.get("SamuraiCanvas", "gameTime"), 1 << 20);
		// Losing in round 2 sends lvl back to 1.
		Emulator.waitFor("the round lost", () -> Emulator.integer("SamuraiCanvas", "lvl") == 1);
		assertEquals("the score stays", 1000, Emulator.integer("SamuraiCanvas", "score"));

		// Setting lvl to 10 makes the next win the last round.
		Emulator.set("SamuraiCanvas", "lvl", 10);
		Emulator.defeatOpponent();
		Emulator.waitFor("the congratulations", () -> Emulator.integer("SamuraiCanvas", "screenState") == 2);
		Emulator.waitFor("its screen", () -> Emulator.get("SamuraiCanvas", "overlayImage") != null);
		assertEquals(10000, Emulator.integer("SamuraiCanvas", "score"));
		Emulator.press(Emulator.FIRE);
		Emulator.enterName("Sensei");
		Emulator.waitForNewScore("Masters of Arena");
		assertEquals(2, Emulator.integer("GameCanvas", "arenaIndex"));

		Emulator.press(Emulator.FIRE);
		// Place 3 is the fourth entry, reached with three DOWN presses from the first.
		Emulator.startMode(3);
		assertEquals("Arena 5.dan", 5, Emulator.integer("SamuraiCanvas", "lvl"));
		assertEquals(3, Emulator.integer("SamuraiCanvas", "gameMode"));
	}
}
