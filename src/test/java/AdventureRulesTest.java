/*
 * Plays the Adventure from its first level and checks its bonus rules: no perfection bonus once
 * the hero is hurt, the score when level 3 starts, the pay for dodging a spawned flying enemy,
 * level 6's heal between its two opponents, and that losing the last life clears the autosave. The
 * messageStr array is fetched once and its first slot is polled, because the game fills and clears
 * that slot as its message boxes show and close.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AdventureRulesTest {
	@Test
	public void bonusesHazardsHealAndTheLastLife() throws Exception {
		Emulator.startAtMenu();
		Emulator.startModeWithStory(1);
		Object hero = Emulator.get("SamuraiCanvas", "player");
		Object[] messages = (Object[]) Emulator.get("SamuraiCanvas", "messageStr");
		int full = (Integer) Emulator.get(hero, "maxHealth");

		Emulator.waitFor("an opponent", () -> Emulator.get("SamuraiCanvas", "opponent") != null);
		Emulator.set(hero, "health", full / 2);
		// A one-element array lets the lambda record state across polls. It notes whether the
		// bonus message showed at any time, not only when the loop ends.
		boolean[] perfection = new boolean[1];
		Emulator.playUntil(() -> {
			perfection[0] |= "Perfection Bonus!".equals(messages[0]);
			return Emulator.levelStarted(3);
		});
		assertFalse("no perfection bonus when hurt", perfection[0]);
		// 300 + 3 * 3 * 25 = 300 + 225 = 525 is the expected score.
		assertEquals("the stage 2 defeat and the level 3 bonus", 300 + 3 * 3 * 25, Emulator.integer("SamuraiCanvas", "score"));

		Emulator.waitFor("the flying hazards", () -> (Boolean) Emulator.get("SamuraiCanvas", "autoSpawn"));
		int score = Emulator.integer("SamuraiCanvas", "score");
		Emulator.call("SamuraiCanvas", "spawnEnemy", -Emulator.integer("SamuraiCanvas", "offsetX") - 100);
		Emulator.waitFor("the dodge paid", () -> Emulator.integer("SamuraiCanvas", "dodgeBonus") == 19);
		assertEquals(score + 20, Emulator.integer("SamuraiCanvas", "score"));

		// The skip starts the level after lvl, as LevelSkipTest shows with 2 leading to 3. Setting
		// 5 therefore starts level 6.
		Emulator.set("SamuraiCanvas", "lvl", 5);
		Emulator.skipLevel();
		Emulator.waitFor("level 6's first opponent", () -> opponentIs("WaterPlatform"));
		Emulator.set(hero, "health", full / 2);
		Emulator.defeatOpponent();
		Emulator.waitFor("the second opponent", () -> opponentIs("Player"));
		assertEquals("healed all of the missing health", full, Emulator.get(hero, "health"));
		Emulator.defeatOpponent();
		Emulator.waitFor("the perfection bonus", () -> "Perfection Bonus!".equals(messages[0]));

		// With lives at 0, the hero's next death ends the game instead of restarting the level.
		Emulator.set("SamuraiCanvas", "lives", 0);
		Emulator.dismissMessage();
		Emulator.waitFor("level 7 and its autosave", () -> Emulator.levelStarted(7));
		// The same 1 << 20 (1048576) damage that defeatOpponent deals is used here to kill the
		// hero at once.
		Emulator.call(hero, "applyDamage", 1, Emulator.get("SamuraiCanvas", "gameTime"), 1 << 20);
		Emulator.waitFor("the defeat screen", () -> Emulator.integer("SamuraiCanvas", "screenState") == 1
				&& Emulator.get("SamuraiCanvas", "overlayImage") != null);
		Emulator.press(Emulator.FIRE);
		Emulator.enterName("Ronin");
		Emulator.waitForNewScore("Masters of Adventure");
		assertEquals("a lost game clears the autosave", 0, ((int[]) Emulator.get("GameCanvas", "options"))[3]);
	}

	/**
	 * Compares the runtime class name of the current opponent. A null opponent between fights
	 * gives false, so waits keep polling.
	 */
	private static boolean opponentIs(String kind) throws Exception {
		Object opponent = Emulator.get("SamuraiCanvas", "opponent");
		return opponent != null && opponent.getClass().getName().equals(kind);
	}
}
