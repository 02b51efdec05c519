/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the game
 * calls. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;

	/** Draws the image plain for manipulation 0 and mirrored for FLIP_HORIZONTAL. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	/** Sets the colour with its alpha for the Graphics drawing that follows. */
	void setARGBColor(int argbColor);

	/** Reads back what was drawn at (x, y), in the format getNativePixelFormat gives. */
	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	/** Draws pixels of the format getNativePixelFormat gives. */
	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height,
			int manipulation, int format);

	int getNativePixelFormat();
}
