/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics hands
 * the work on to MicroEmulator's own graphics: MIDP 2.0 drawRegion and drawRGB, and the AWT
 * graphics and image behind its J2SE display graphics. Pixels are 16-bit RGB 565. The display
 * graphics are reached by reflection, as MicroEmulator's MIDlet class loader gives this class a
 * copy of its own of MicroEmulator's classes.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new Direct(g);
	}

	private static class Direct implements DirectGraphics {
		private static final int RGB_565 = 565;
		private final Graphics g;

		Direct(Graphics g) {
			this.g = g;
		}

		public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
			// Only a lone horizontal flip is applied, unlike the Nokia API; other manipulations
			// draw the image unchanged.
			if (manipulation == FLIP_HORIZONTAL) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
			} else {
				g.drawImage(img, x, y, anchor);
			}
		}

		public void setARGBColor(int argbColor) {
			g.setColor(argbColor & 0xFFFFFF);
			awt().setColor(new Color(argbColor, true));
		}

		public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
			AffineTransform t = awt().getTransform();
			int[] rgb = new int[width * height];
			((Image) display("getImage")).getRGB(rgb, 0, width, x + (int) t.getTranslateX(), y + (int) t.getTranslateY(),
					width, height);
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					int c = rgb[row * width + col];
					pixels[offset + row * scanlength + col] = (short) ((c >> 8 & 0xF800) | (c >> 5 & 0x07E0) | (c >> 3 & 0x001F));
				}
			}
		}

		public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
				int height, int manipulation, int format) {
			int[] rgb = new int[width * height];
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					int p = pixels[offset + row * scanlength + col];
					rgb[row * width + col] = 0xFF000000 | (p << 8 & 0xF80000) | (p << 5 & 0x00FC00) | (p << 3 & 0x0000F8);
				}
			}
			// Transparency, manipulation and format are ignored, unlike the Nokia API.
			g.drawRGB(rgb, 0, width, x, y, width, height, false);
		}

		public int getNativePixelFormat() {
			return RGB_565;
		}

		private Graphics2D awt() {
			return (Graphics2D) display("getGraphics");
		}

		private Object display(String getter) {
			try {
				return g.getClass().getMethod(getter).invoke(g);
			} catch (Exception e) {
				throw new IllegalStateException("not MicroEmulator's J2SE display graphics: " + g.getClass().getName(), e);
			}
		}
	}
}
