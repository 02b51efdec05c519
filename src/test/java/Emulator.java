import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the game in MicroEmulator's Headless host on the game's 128x128 screen, as the README's
 * start command does in the window, and drives it as a user does: keys in, screen pixels out. The
 * game's classes live in MicroEmulator's MIDlet class loader, so their state is read by name.
 * Each test class runs in a JVM of its own.
 */
public class Emulator {
	/**
	 * Negative codes are the arrows, fire and soft keys; number keys are sent as their characters,
	 * for example '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** The last frame painted whole; the display image itself may be half-way through a paint. */
	private static volatile int[] frame = new int[128 * 128];
	private static ClassLoader loader;

	static void start() throws Exception {
		// The screen is 128 by 128; frame and pixel assume this size.
		Headless.main(new String[] { "--resizableDevice", "128", "128", "Start" });
		// The game's classes are reachable only through the running MIDlet's loader.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
		context.setAccessible(true);
		((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
				.addDisplayRepaintListener(image -> {
					// A fresh array is made per paint and published whole through the volatile
					// field, so readers never see a half-filled copy.
					int[] copy = new int[128 * 128];
					image.getRGB(copy, 0, 128, 0, 0, 128, 128);
					frame = copy;
				});
		// This is an identity check: the current screen must be the game's own canvas.
		waitFor("the game canvas", () -> current() != null && current() == get("Start", "gameCanvas"));
	}

	/** Starts the game and leaves the logo for the main menu. */
	static void startAtMenu() throws Exception {
		start();
		waitFor("the splash", () -> pixel(64, 64) == 0x202040);
		Thread.sleep(200);
		press(FIRE);
		waitFor("the main menu", () -> state() == 20);
	}

	/** From the main menu, opens Start and selects the game mode at the given place. */
	static void startMode(int place) throws Exception {
		openMode(place);
		waitFor("the game", Emulator::playing);
	}

	private static void openMode(int place) throws Exception {
		press(FIRE);
		waitFor("the game mode menu", () -> state() == 25);
		// Place 0 is the first mode, and each DOWN moves one place.
		for (int i = 0; i < place; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** A level runs: its images are loaded and the game loop is on. */
	static boolean playing() throws Exception {
		return (Boolean) get("SamuraiCanvas", "loaded") && (Boolean) get("SamuraiCanvas", "runMode");
	}

	/** Like startMode, for Training and Adventure: the intro story shows first until a key. */
	static void startModeWithStory(int place) throws Exception {
		openMode(place);
		waitFor("the intro story", () -> (Integer) get("SamuraiCanvas", "screenState") == 4
				&& (Boolean) get("SamuraiCanvas", "runMode"));
		press(FIRE);
		waitFor("the game", Emulator::playing);
	}

	/** Level n has started: its autosave is written, after the bonuses of the level before. */
	static boolean levelStarted(int n) throws Exception {
		return ((int[]) get("GameCanvas", "options"))[3] == n;
	}

	/** The level skip: 0 five times, then 5. */
	static void skipLevel() throws Exception {
		for (int i = 0; i < 5; i++) {
			press('0');
		}
		press('5');
	}

	/** Presses keys on the pause or confirm menu until the item is selected, then selects it. */
	static void choose(String item) throws Exception {
		// At most five DOWNs; if the item never comes up, FIRE picks whatever is selected and
		// later checks fail.
		for (int i = 0; i < 5 && !item.equals(selectedItem()); i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	static String selectedItem() throws Exception {
		return ((String[]) get("GameCanvas", "items"))[(Integer) get("GameCanvas", "selected")];
	}

	/** Waits for the high score prompt, types the name and presses its Ok. */
	static void enterName(String name) throws Exception {
		waitFor("the name prompt", () -> current() instanceof TextBox);
		// An Ok sent before the game waits for it would be lost, as no user can be that quick.
		waitFor("the game to wait for the Ok", () -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getState() == Thread.State.WAITING
						&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getMethodName().equals("promptText"))));
		TextBox box = (TextBox) current();
		box.setString(name);
		// The Ok is delivered as the command on the box, as a soft key would send it.
		access().commandAction((Command) get("GameCanvas", "okCommand"), box);
	}

	/** Waits for the score table that a finished game shows until a key. */
	static void waitForNewScore(String table) throws Exception {
		waitFor("the " + table, () -> state() == 27 && (Boolean) get("GameCanvas", "waitingAnyKey"));
	}

	/** Dismisses the message box that a level script shows, once it takes keys. */
	static void dismissMessage() throws Exception {
		Object[] messages = (Object[]) get("SamuraiCanvas", "messageStr");
		waitFor("a message box", () -> messages[0] != null);
		// Keys are pressed until the box closes, 50 ms apart so each key is seen.
		while (messages[0] != null) {
			press('5');
			Thread.sleep(50);
		}
	}

	/** Kills the current opponent through the game's own damage rule. */
	static void defeatOpponent() throws Exception {
		waitFor("an opponent", () -> get("SamuraiCanvas", "opponent") != null);
		Object opponent = get("SamuraiCanvas", "opponent");
		// The damage goes through applyDamage at the game's clock, so the game's own death
		// handling runs.
		call(opponent, "applyDamage", 1, get("SamuraiCanvas", "gameTime"), 1 << 20);
	}

	/** Walks the hero right until the condition holds. */
	static void walkUntil(Condition condition) throws Exception {
		waitFor("the walk's end", () -> {
			// Each 200 ms hold is followed by a check of the condition, for 30 s at most.
			hold('6', 200);
			return condition.holds();
		}, 30000);
	}

	/**
	 * Plays the level scripts until the condition holds: dismisses message boxes, defeats each
	 * opponent and walks right.
	 */
	static void playUntil(Condition condition) throws Exception {
		Object[] messages = (Object[]) get("SamuraiCanvas", "messageStr");
		waitFor("the game's end", () -> {
			if (condition.holds()) {
				return true;
			}
			Object opponent = get("SamuraiCanvas", "opponent");
			// A message goes first and takes one key per poll; only then are opponents or walking
			// handled.
			if (messages[0] != null) {
				press('5');
			} else if (opponent != null && (Integer) get(get(opponent, "state"), "kind") != 11) {
				defeatOpponent();
			} else {
				hold('6', 200);
			}
			return false;
		}, 90000);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		// This is null before the MIDlet has display access, so waits can poll it from the start.
		return access() == null ? null : access().getCurrent();
	}

	static void press(int key) throws InterruptedException {
		access().keyPressed(key);
		access().keyReleased(key);
		// It waits for the key to be handled, so the next read sees its effect.
		handled();
	}

	static void hold(int key, long millis) throws InterruptedException {
		access().keyPressed(key);
		Thread.sleep(millis);
		access().keyReleased(key);
		handled();
	}

	/** Waits until the display has handled the events sent so far. */
	static void handled() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		access().getDisplay().callSerially(done::countDown);
		// It gives up after 5 s even if the display never ran the task, and the caller's checks
		// then fail.
		done.await(5, TimeUnit.SECONDS);
	}

	/** The colour of a pixel of the screen as last painted. */
	static int pixel(int x, int y) {
		// Alpha is dropped so colours compare as 0xRRGGBB; x and y must be in 0..127.
		return frame[y * 128 + x] & 0xFFFFFF;
	}

	static int state() throws Exception {
		return (Integer) get("GameCanvas", "state");
	}

	static int integer(String owner, String name) throws Exception {
		return (Integer) get(owner, name);
	}

	/** A game class, as MicroEmulator loaded it. */
	static Class<?> type(String name) throws Exception {
		// The class is initialised in MicroEmulator's loader; this class's own loader would not
		// find it.
		return Class.forName(name, true, loader);
	}

	/** A static field of the named game class, or a field of the given object. */
	static Object get(Object owner, String name) throws Exception {
		// A String owner names a class and reads a static field, so a field of a String object
		// can't be read this way.
		return field(owner, name).get(owner instanceof String ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner instanceof String ? null : owner, value);
	}

	/** Calls a static method of the named game class, or a method of the given object. */
	static Object call(Object owner, String name, Object... args) throws Exception {
		for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// The first method matching name and argument count wins; overloads with the same
				// count are not told apart, and primitives arrive boxed.
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(owner instanceof String ? null : owner, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object owner, String name) throws Exception {
		// The search walks up the superclasses, so inherited private fields are found too.
		for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void waitFor(String what, Condition condition) throws Exception {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, Condition condition, long millis) throws Exception {
		// The condition is checked at least once, then every 20 ms.
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
