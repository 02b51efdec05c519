/*
 * Checks the start sequence: the splash colour with sound 0 playing, then the logo screen in state
 * 1, a pixel colour mid-animation and another once the logo has slid in. A key then opens the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoPlaysUntilAKeyThenTheMainMenu() throws Exception {
		Emulator.start();
		Emulator.waitFor("the splash", () -> Emulator.pixel(64, 64) == 0x202040);
		assertTrue("sound 0 plays", (Boolean) Emulator.get(((Object[]) Emulator.get("SamuraiCanvas", "sounds"))[0], "playing"));
		// The two sleeps, 6 s and then 4 s, place the pixel checks at fixed times after the splash
		// appeared.
		Thread.sleep(6000);
		assertEquals("the splash is gone", 1, Emulator.state());
		assertEquals("the tunnel samples the tinted logo corner", 0xA86048, Emulator.pixel(64, 64));
		Thread.sleep(4000);
		assertEquals("the logo has slid in", 0x8B1A1A, Emulator.pixel(64, 64));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the main menu", () -> Emulator.state() == 20);
	}
}
