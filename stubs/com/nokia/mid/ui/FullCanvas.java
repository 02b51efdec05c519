/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that uses the
 * whole screen, with no title or command area.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
