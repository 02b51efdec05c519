/*
 * Runs the game's menu front end on a full-screen canvas and hands control to SamuraiCanvas for
 * play. A worker thread started in the constructor shows the logo, then loops: it repaints the
 * menus while state is above 10, and once a start entry sets state to 5 to 9 it calls
 * world.startGame, afterwards returning to the main menu or a score list. keyPressed moves between
 * screens by rewriting the shared static fields state, items, selected and the soft-key flags,
 * which paint reads on each frame. Options persist as ints in the record store "ropt".
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable, CommandListener {
	private static Start midlet;
	private static SamuraiCanvas world;
	private static Image backImage;
	private static final Font font;
	private static Thread thread;
	/**
	 * True while a newly shown menu is still sliding in; paint then draws only the box, and the
	 * run loop keeps repainting.
	 */
	private static boolean menuDirty;
	/**
	 * Pixels of the menu box still hidden by the slide-in; 0 once it is fully open.
	 */
	private static int menuSlide;
	/**
	 * The item array the last slide-in was started for; setting it to null makes the next paint
	 * replay the slide.
	 */
	private static String[] lastItems;
	private static int screenWidth;
	private static int screenHeight;
	private static int aboutTimer;
	/**
	 * Screen state: 1 logo, 2 playing, 5 to 9 a chosen start entry, above 10 a menu (20 main, 21
	 * hiscores, 22 options, 24 pause, 25 mode, 26 confirm, 27 score list, 30 help, 31 about).
	 */
	private static int state;
	private static String[] items;
	private static int selected;
	private static int chosenState;
	private static String[] pendingItems;
	private static boolean showSelect;
	private static boolean showBack;
	private static boolean waitingAnyKey;
	/**
	 * gameRunning stays true for the whole startGame call, pauses included; inWorld is true only
	 * while keys and painting go to world.
	 */
	private static boolean gameRunning;
	private static boolean inWorld;
	private static Command okCommand;
	private static boolean confirmed;
	/**
	 * Screen saved by showConfirm and restored when Yes or No is chosen.
	 */
	private static int savedState;
	private static String[] savedItems;
	private static boolean savedSelect;
	private static boolean savedBack;
	private static String confirmText;
	/**
	 * Key replayed after Yes; Integer.MAX_VALUE skips the replay, as it does for confirmSelected.
	 */
	private static int confirmKey;
	private static int confirmSelected;
	private static int itemCount;
	/**
	 * Set by a menu key press to end waitAndRepaint early.
	 */
	private static boolean keyInterrupt;
	private static boolean showingLogo;
	/**
	 * Persisted settings: index 0 sound, 1 vibration, 2 backlight, each 1 for on; a nonzero index
	 * 3 shows Load Autosave.
	 */
	public static int[] options;
	private static int arenaIndex;
	private static final String[] mainMenuItems;
	private static final String[] optionItems;
	private static final String[] pauseItems;
	private static final String[] modeItems;
	private static final String[] startItems;
	private static final String[] helpLines;
	private static String[] aboutLines;
	
	public GameCanvas(Start midlet) {
		GameCanvas.midlet = midlet;
		aboutLines = new String[]{ "Damage-San", "Version 1.0", "Copyright 2003", "Example Studio", "www.studio.example", "" };
		
		// The size is read once here and used for all later layout.
		screenWidth = getWidth();
		screenHeight = getHeight();
		thread = new Thread(this);
		thread.start();
	}
	
	public void run() {
		try {
			loadOptions();
			
			state = 1;
			backImage = loadImage("mrg");
			showingLogo = true;
			// The logo stays for up to an hour or until a key press sets keyInterrupt.
			waitAndRepaint(3600000);
			showingLogo = false;
			world = new SamuraiCanvas(this);
			showMainMenu();
			selected = 0;
			
			// Quit sets thread to null, which ends this loop; any exception ends it silently.
			while (thread != null) {
				backImage = loadImage("logo");
				inWorld = false;
				repaint();
				serviceRepaints();
				SamuraiCanvas.playSound(5);
				
				// stay in the menus until a game mode was chosen
				while (state > 10) {
					inWorld = false;
					
					// Only the animated about screen and a sliding menu need continuous repaints;
					// otherwise the loop just yields until keyPressed changes state.
					if (state == 31 || menuDirty) {
						repaint();
						serviceRepaints();
					}
					Thread.yield();
				}
				
				chosenState = state;
				state = 2;
				pendingItems = null;
				backImage = null;
				world.onIdle();
				System.gc();
				gameRunning = true;
				inWorld = true;
				// States 5 to 9 become modes 1 to 5, so Training is 1 and Load Autosave is 5.
				int scoreTable = world.startGame(chosenState - 4);
				
				// A 0 result returns to the main menu; any other value names a score table, shown
				// with Press any key until keyPressed clears waitingAnyKey.
				if (scoreTable == 0) {
					showMainMenu();
					selected = 0;
				} else {
					showArenaMenu(scoreTable);
					showBack = false;
					waitingAnyKey = true;
				}
				
				gameRunning = false;
			}
		} catch (Exception e) {
		}
	}
	
	public void paint(Graphics g) {
		// Clearing the flag only once the slide has reached 0 lets one more full-size box be drawn
		// before the text appears.
		if (menuSlide == 0) {
			menuDirty = false;
		}
		
		if (items != null) {
			itemCount = items.length;
			
			// Load Autosave, the last start entry, is hidden while options[3] is 0.
			if (items == startItems && options[3] == 0) {
				--itemCount;
			}
		}
		
		if (inWorld) {
			world.paint(g);
		} else {
			g.setColor(-2905470);
			g.setClip(0, 0, screenWidth, screenHeight);
			
			if (!showingLogo) {
				SamuraiCanvas.releaseBuffers();
				g.fillRect(0, 0, screenWidth, screenHeight);
			} else {
				SamuraiCanvas.drawLogo(g);
			}
			
			if (backImage != null) {
				// On the pause screen of a running game, a background smaller than the screen is
				// tiled from the top-left; otherwise it is drawn once, centred.
				if (gameRunning && (backImage.getWidth() < screenWidth || backImage.getHeight() < screenHeight)) {
					for (int y = 0; y < screenHeight / backImage.getHeight() + 1; ++y) {
						for (int x = 0; x < screenWidth / backImage.getWidth() + 1; ++x) {
							g.drawImage(backImage, x * backImage.getWidth(), 
									y * backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					g.drawImage(backImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				
				if (!showingLogo && menuSlide == 0) {
					DirectUtils.getDirectGraphics(g).setARGBColor(0x80D3AA82);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
			}
			
			switch (state) {
			case 20: // main menu
			case 21: // hiscores menu
			case 22: // option menu
			case 24: // pause menu
			case 25: // game mode menu
			case 26: // confirm yes/no
			case 27: // score list
			case 30: { // help
				// Box width comes from the widest item; in options the ": Off" suffix is included
				// so the On/Off text fits.
				int extraWidth = maxItemWidth(items, state == 22 ? ": Off" : "", font);
				int menuHeight = font.getHeight() * itemCount + 10;
				int menuX = (screenWidth >> 1) - (extraWidth >> 1) - 5;
				int menuY = screenHeight - menuHeight - 15;
				
				if (items != lastItems) {
					menuSlide = menuHeight;
					lastItems = items;
					menuDirty = true;
				}
				
				// Example: six items with a 12-pixel font give menuHeight 82; the first frame
				// draws a box 0 high shifted down 41, the next one 8 high shifted 37, and so on
				// until menuSlide reaches 0 or below. Help and score lists shrink 24 per frame.
				if (menuSlide > 0) {
					menuHeight -= menuSlide;
					menuY += menuSlide >> 1;
					menuSlide -= 8;
					
					if (state == 30 || state == 27) {
						menuSlide -= 16;
					}
				} else {
					menuSlide = 0;
				}
				
				// Hiscores, mode and confirm boxes are 20 pixels wider, 10 on each side.
				if (state == 21 || state == 25 || state == 26) {
					menuX -= 10;
					extraWidth += 20;
				}
				
				DirectUtils.getDirectGraphics(g).setARGBColor(0x90000000); // translucent black
				g.fillRect(menuX, menuY, 10 + extraWidth, menuHeight);
				g.setColor(0);
				g.drawRect(menuX, menuY, 10 + extraWidth, menuHeight);
				// While sliding, the item text and the soft-key labels are skipped.
				if (menuDirty) return;
				g.setFont(font);
				
				for (int i = 0; i < itemCount; ++i) {
					// In a score list after a game, the row at newScoreRank is highlighted as
					// well.
					if ((waitingAnyKey && i == SamuraiCanvas.newScoreRank) || i == selected && showSelect) {
						g.setColor(16777215);
					} else {
						g.setColor(-2905470);
					}
					
					String item = items[i];
					
					// Blank option rows get no On/Off; each row's value is options at the same
					// index.
					if (state == 22 && !item.equals("")) {
						item = item + ": " + (options[i] == 1 ? "On" : "Off");
					}
					
					g.drawString(item, screenWidth >> 1, menuY + 5 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
				}
				
				int cx = screenWidth >> 1;
				int cy = 10;
				int anchor = Graphics.BOTTOM | Graphics.HCENTER;
				if (state == 20) {
					drawOutlinedText(g, "Main Menu", cx, cy, anchor);
				}
				if (state == 21) {
					drawOutlinedText(g, "Masters of Damage", cx, cy, anchor);
				}
				if (state == 27) {
					// arenaIndex is 1-based, so score table 1 is titled with modeItems[0].
					drawOutlinedText(g, modeItems[arenaIndex - 1], cx, cy, anchor);
				}
				if (state == 22) {
					drawOutlinedText(g, mainMenuItems[2], cx, cy, anchor);
				}
				if (state == 25) {
					drawOutlinedText(g, "Game Mode", cx, cy, anchor);
				}
				if (state == 26) {
					drawOutlinedText(g, confirmText, cx, screenHeight >> 1, anchor);
					drawOutlinedText(g, "Really?", cx, cy, anchor);
				}
				if (state == 24) {
					drawOutlinedText(g, "Paused", cx, cy, anchor);
				}
				if (state == 30) {
					drawOutlinedText(g, mainMenuItems[3], cx, cy, anchor);
				}
			}
			break;
			case 31: { // about
				int aboutWidth = screenWidth - 10;
				int aboutHeight = font.getHeight() * 5 + 10;
				int aboutX = (screenWidth >> 1) - (aboutWidth >> 1);
				int aboutY = screenHeight - aboutHeight - 15;
				
				DirectUtils.getDirectGraphics(g).setARGBColor(0x90000000);
				g.fillRect(aboutX, aboutY, aboutWidth, aboutHeight);
				g.setColor(0);
				g.drawRect(aboutX, aboutY, aboutWidth, aboutHeight);
				g.setClip(aboutX, aboutY, aboutWidth, aboutHeight);
				g.setFont(font);
				g.setColor(16777215);
				
				if (state == 31) {
					aboutTimer += 6;
					g.setClip(0, 0, screenWidth, screenHeight);
					drawOutlinedText(g, mainMenuItems[4], screenWidth >> 1, 10, Graphics.BOTTOM | Graphics.HCENTER);
					
					// aboutTimer grows by 6 each frame. Two consecutive lines are shown for 50 of
					// every 100 ticks, and the pair moves on one line every 50 ticks, about 8
					// frames.
					if (aboutTimer % 100 < 50) { // blinking pairs of about lines, advancing over time
						drawOutlinedText(g, aboutLines[aboutTimer / 50 % aboutLines.length], screenWidth >> 1, aboutY + (aboutHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
						drawOutlinedText(g, aboutLines[(aboutTimer / 50 + 1) % aboutLines.length], screenWidth >> 1, aboutY + (aboutHeight >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			}
			
			if (state > 10) {
				if (showSelect) {
					drawOutlinedText(g, "Select", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				}
				if (showBack) {
					drawOutlinedText(g, "Back", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				}
				if (waitingAnyKey) {
					drawOutlinedText(g, "Press any key", screenWidth >> 1, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
	}
	
	/**
	 * Yields in a loop until timeout milliseconds pass or a key sets keyInterrupt; during the logo
	 * it repaints each pass and drops backImage after 5.5 seconds.
	 */
	private void waitAndRepaint(int timeout) {
		long startTime = System.currentTimeMillis();
		repaint();
		serviceRepaints();
		keyInterrupt = false;
		long time = 0L;
		
		while ((time = System.currentTimeMillis() - startTime) < timeout && !keyInterrupt) {
			try {
				if (showingLogo) {
					if (time > 5500L) {
						backImage = null;
					}
					
					repaint();
					serviceRepaints();
				}
				
				Thread.yield();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Shows score table mode, titled modeItems[mode - 1], with Back only.
	 */
	public static void showArenaMenu(int mode) {
		arenaIndex = mode;
		items = SamuraiCanvas.getScoreLines(mode);
		state = 27;
		showBack = true;
		showSelect = false;
	}
	
	/**
	 * Keys go to world during play; after a game any key returns to the main menu; otherwise they
	 * drive the menus.
	 */
	public void keyPressed(int key) {
		if (inWorld) {
			world.keyPressed(key);
		} else if (waitingAnyKey) {
			showMainMenu();
			selected = 0;
			waitingAnyKey = false;
		} else {
			keyInterrupt = true;
			// With Back shown, key -7 goes back one screen and puts the cursor on the entry that
			// led there.
			if (showBack && key == -7) {
				// Leaving options always saves them, then returns to the main menu or to the pause
				// menu of a running game.
				if (state == 22) {
					saveOptions();
					
					if (!gameRunning) {
						showMainMenu();
						selected = 2;
					} else {
						showPauseScreen(backImage);
						selected = 0;
					}
				} else if (state == 24) {
					backImage = null;
					
					if (gameRunning) {
						inWorld = true;
					}
					
					// Clearing lastItems makes the pause menu slide in again next time.
					lastItems = null;
				} else if (state == 26) {
					// Back on a confirm answers No by selecting row 1 and replaying key -6, which
					// isSelectKey accepts.
					selected = 1;
					keyPressed(-6);
				} else if (state == 30) {
					showMainMenu();
					selected = 3;
				} else if (state == 31) {
					showMainMenu();
					selected = 4;
				} else if (state == 21) {
					showMainMenu();
					selected = 1;
				} else if (state == 25) {
					showMainMenu();
					selected = 0;
				} else if (state == 27) {
					state = 21;
					items = modeItems;
					showSelect = true;
					selected = arenaIndex - 1;
				}
			} else if (state == 20 || state == 21 || state == 22 || state == 24 || state == 25 || state == 26) {
				// Recounted so the count matches the current items even if no paint has run since
				// they changed.
				itemCount = items.length;
				
				if (items == startItems && options[3] == 0) {
					--itemCount;
				}
				
				// DOWN and UP both wrap around, and both step again past entries that are the ""
				// literal. A list made only of such entries would recurse without end.
				if (getGameAction(key) == DOWN) {
					if (++selected >= itemCount) {
						selected = 0;
					}
					
					// skip empty entries
					if (items[selected] == "") {
						keyPressed(key);
					}
				} else if (getGameAction(key) == UP) {
					if (--selected < 0) {
						selected = itemCount - 1;
					}
					
					if (items[selected] == "") {
						keyPressed(key);
					}
				} else if (isSelectKey(key)) {
					// Entries are matched by reference, so the pause menu's Options and Quit Game,
					// being the same strings as mainMenuItems[2] and [5], take the same branches.
					String item = items[selected];
					
					if (item == mainMenuItems[0]) {
						items = startItems;
						state = 25;
						selected = 0;
						showBack = true;
					} else if (item == mainMenuItems[1]) {
						items = modeItems;
						state = 21;
						selected = 0;
						showBack = true;
					} else if (item == mainMenuItems[2]) {
						items = optionItems;
						selected = 0;
						showBack = true;
						state = 22;
					} else if (item == mainMenuItems[3]) {
						items = helpLines;
						showBack = true;
						showSelect = false;
						state = 30;
					} else if (item == mainMenuItems[4]) {
						showBack = true;
						showSelect = false;
						state = 31;
						aboutTimer = 0;
					} else {
						if (item == mainMenuItems[5]) {
							// Quit and Exit ask first: showConfirm stores this key and cursor, and
							// the Yes branch replays them with confirmed set, reaching the action
							// here.
							if (!confirmed) {
								showConfirm(item, key, selected);
							} else {
								thread = null;
								midlet.quit();
							}
							
							return;
						}
						
						if (item == optionItems[0]) {
							options[0] = 1 - options[0];
							SamuraiCanvas.stopSounds();
						} else if (item == optionItems[1]) {
							options[1] = 1 - options[1];
						} else if (item == optionItems[2]) {
							options[2] = 1 - options[2];
						} else {
							if (item == pauseItems[1]) {
								if (!confirmed) {
									showConfirm(item, key, selected);
								} else {
									world.setState(0);
									backImage = null;
								}
								
								return;
							}
							
							if (item.equals("Yes") || item.equals("No")) {
								// Restoring the saved screen and cursor first makes the replayed
								// key select the same entry as before.
								state = savedState;
								items = savedItems;
								
								if (confirmSelected != Integer.MAX_VALUE) {
									selected = confirmSelected;
								}
								
								showSelect = savedSelect;
								showBack = savedBack;
								
								if (item.equals("Yes")) {
									confirmed = true;
									
									// replay the key that asked for confirmation
									if (confirmKey != Integer.MAX_VALUE) {
										keyPressed(confirmKey);
									}
									
									if (gameRunning) {
										inWorld = true;
									}
								}
								
								// Reset after the replay so the next Quit or Exit asks again.
								confirmed = false;
							} else if (item == modeItems[0]) {
								showArenaMenu(1);
							} else if (item == modeItems[1]) {
								showArenaMenu(2);
							} else if (item == modeItems[2]) {
								// Clearing lastItems makes the list slide in again after both
								// tables are reset.
								SamuraiCanvas.resetScores(1);
								SamuraiCanvas.resetScores(2);
								lastItems = null;
							} else if (item == startItems[0]) {
								// States 5 to 9 end the run loop's menu wait and start that mode.
								state = 5;
							} else if (item == startItems[1]) {
								state = 6;
							} else if (item == startItems[2]) {
								state = 7;
							} else if (item == startItems[3]) {
								state = 8;
							} else if (item == startItems[4]) {
								// Load Autosave only acts while it is shown.
								if (options[3] != 0) {
									state = 9;
								}
							}
						}
					}
				}
			}
			
			repaint();
			serviceRepaints();
		}
	}
	
	public void keyReleased(int key) {
		if (inWorld) {
			world.keyReleased(key);
		}
	}
	
	public static void showMainMenu() {
		state = 20;
		items = mainMenuItems;
		showSelect = true;
		showBack = false;
	}
	
	/**
	 * Hiding the canvas during play opens the pause menu with no background image.
	 */
	public void hideNotify() {
		if (inWorld) {
			showPauseScreen(null);
		}
	}
	
	public static void showPauseScreen(Image image) {
		backImage = image;
		selected = 0;
		state = 24;
		
		items = pauseItems;
		showBack = true;
		showSelect = true;
		inWorld = false;
	}
	
	/**
	 * Saves the current screen and shows Yes/No with Yes selected; text appears mid-screen under
	 * the "Really?" title.
	 */
	private void showConfirm(String text, int key, int place) {
		confirmed = false;
		inWorld = false;
		savedState = state;
		savedItems = items;
		savedSelect = showSelect;
		savedBack = showBack;
		state = 26;
		
		items = new String[]{ "Yes", "No" };
		selected = 0;
		confirmText = text;
		confirmKey = key;
		confirmSelected = place;
		showBack = true;
		showSelect = true;
		repaint();
		serviceRepaints();
	}
	
	public boolean isSelectKey(int key) {
		// Either the FIRE action or raw key -6 selects.
		return getGameAction(key) == FIRE || key == -6;
	}
	
	/**
	 * Pixel width of the widest item with detail appended; 0 for an empty array.
	 */
	private static int maxItemWidth(String[] strings, String detail, Font font) {
		int maxWidth = 0;
		
		for (int i = 0; i < strings.length; ++i) {
			int width = font.stringWidth(strings[i] + detail);
			
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		
		return maxWidth;
	}
	
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		// A black copy one pixel down-right under the white text gives a drop shadow.
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(16777215);
		g.drawString(text, x, y, anchor);
	}
	
	/**
	 * Returns null if the resource can't be loaded, which callers treat as no background.
	 */
	public static Image loadImage(String filename) {
		try {
			return Image.createImage("/" + filename);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads record 1 of an existing store; throws if the store does not exist.
	 */
	public static byte[] loadRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
	
	/**
	 * Keeps a single record: record 1 is overwritten when exactly one exists, otherwise the data
	 * is added as a new record. The store is closed even if writing fails.
	 */
	public static void saveRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 1) {
				store.setRecord(1, data, 0, data.length); // 1: recordId
			} else {
				store.addRecord(data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
	
	/**
	 * Reads options.length ints in order; on a missing or short record the exception is swallowed,
	 * leaving defaults for entries not yet read.
	 */
	private static void loadOptions() {
		try {
			byte[] data = loadRecord("ropt");
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
				
			for (int i = 0; i < options.length; ++i) {
				options[i] = is.readInt();
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Writes each option as a 4-byte int, 32 bytes for eight entries, in the order loadOptions
	 * reads them.
	 */
	public static void saveOptions() {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			
			for (int i = 0; i < options.length; ++i) {
				dos.writeInt(options[i]);
			}
			
			saveRecord("ropt", os.toByteArray());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows a text box of up to 10 characters and blocks the calling thread on okCommand until
	 * commandAction notifies it; an interrupt returns an empty string.
	 */
	public String promptText(String title) {
		TextBox textBox = new TextBox(title, null, 10, TextField.ANY);
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
		Start.display.setCurrent(textBox);
		
		try {
			synchronized (okCommand) {
				okCommand.wait();
			}
		} catch (InterruptedException e) {
			return "";
		}
		
		return textBox.getString();
	}
	
	/**
	 * Any command wakes the waiting promptText and brings this canvas back.
	 */
	public void commandAction(Command c, Displayable d) {
		synchronized (okCommand) {
			okCommand.notifyAll();
		}
		
		Start.display.setCurrent(this);
	}
	
	public static void vibrate(int duration) {
		// Device errors are ignored, as in flashBacklight.
		if (options[1] == 1) {
			try {
				DeviceControl.startVibra(50, duration);
			} catch (Exception e) {
			}
		}
	}

	public static void flashBacklight() {
		if (options[2] == 1) {
			try {
				DeviceControl.setLights(0, 100);
			} catch (Exception e) {
			}
		}
	}
	
	static {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		menuDirty = false;
		menuSlide = 0;
		lastItems = null;
		waitingAnyKey = false;
		gameRunning = false;
		inWorld = false;
		okCommand = new Command("Ok", Command.OK, 0);
		confirmed = false;
		keyInterrupt = false;
		showingLogo = false;
		// Defaults: sound, vibration and backlight on, Load Autosave hidden; this class reads only
		// indices 0 to 3.
		options = new int[]{ 1, 1, 1, 0, 0, 3, 0, 0 };
		arenaIndex = 1;

		mainMenuItems = new String[]{ "Start", "Hiscores", "Options", "Help", "About", "Quit Game" };
		optionItems = new String[]{ "Sound", "Vibration", "Backlight" };
		pauseItems = new String[]{ mainMenuItems[2], "Exit to main menu", mainMenuItems[5] };
		modeItems = new String[]{ "Masters of Adventure", "Masters of Arena", "Clear" };
		startItems = new String[]{ "Training", "Adventure", "Arena 1.dan", "Arena 5.dan", "Load Autosave" };
		helpLines = new String[]{ "Strike down enemies to", "finish the Adventure.", "Battle Arena is", "designed for quick", "fights. You can jump,",
				"hit, kick and dodge.", "Play Training Level", "to learn the moves!",
				"For more info visit", "studio.example/ds"
		};
	}
}
