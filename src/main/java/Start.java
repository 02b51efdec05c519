import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Start extends MIDlet {

	protected static MIDlet midlet;
	protected static Display display;
	protected static Canvas gameCanvas;

	public Start() {
		midlet = this;
		display = Display.getDisplay(this);
	}

	/**
	 * The canvas, whose thread at once loads the options and the splash, is built on the first
	 * start: MicroEmulator counts the MIDlet as current, and finds its resources, only from then.
	 */
	public void startApp() {
		if (gameCanvas == null) {
			try {
				// Any exception while building the canvas is swallowed, leaving gameCanvas null, so
				// startApp would then show nothing.
				gameCanvas = new GameCanvas(this);
			} catch (Exception ignored) {
			}
		}
		display.setCurrent(gameCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
	}

	/**
	 * destroyApp runs before notifyDestroyed so the display is cleared while the MIDlet is still
	 * active.
	 */
	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}
}
