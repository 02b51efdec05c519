/*
 * Draws a scrolling backdrop of vertical colour gradients and a row of evenly spaced dark posts,
 * picking one of two palettes by the layer's tag. Bands are placed relative to
 * SamuraiCanvas.offsetY, and post positions wrap with offsetX.
 */
import javax.microedition.lcdui.Graphics;

public class GradientBackdrop extends Layer {
	public GradientBackdrop() {
	}
	
	public int reflectionAt(int levelX) {
		return 2;
	}
	
	public void enter() {
	}
	
	/**
	 * Mixes the low 24 bits channel by channel, front/256 of endC and the rest of startC, dropping
	 * alpha; front 128 gives each channel's average.
	 */
	public int blendColor(int startC, int endC, int front) {
		int behind = 256 - front;
		return ((startC & 255) * behind + (endC & 255) * front >> 8) + (((startC >> 8 & 255) * behind + (endC >> 8 & 255) * front >> 8) << 8) + (((startC >> 16 & 255) * behind + (endC >> 16 & 255) * front >> 8) << 16);
	}
	
	public void fillGradient(Graphics g, int top, int bottom, int startC, int endC) {
		for (int y = top; y < bottom; y += 3) {
			// Each 3-row band takes the mix at its top row; for top 0 and bottom 55 the band at y
			// 27 uses front 125. The last band can reach 2 rows past bottom.
			g.setColor(blendColor(startC, endC, (y - top) * 256 / (bottom - top)));
			g.fillRect(0, y, 128, 3);
		}
	}
	
	public void paintLayer(Graphics g) {
		int top = SamuraiCanvas.offsetY - 10;
		int sky = top + 55;
		int hills1 = top + 70;
		int hills2 = top + 83;
		int hills3 = top + 104;
		int ground = top + 125;
		
		if (tag == 0) {
			fillGradient(g, top, sky, 16777215, 16750375);
			fillGradient(g, sky, hills1, 16750375, 16760353);
			fillGradient(g, hills1, hills3, 16760353, 16777215);
			fillGradient(g, hills3, ground, 16777215, 16382387);
			// Post positions wrap every 32 pixels of offsetX, from -6 to 25.
			int xOffset = (SamuraiCanvas.offsetX & 31) - 6;
			
			for (int x = 0; x < 5; ++x) {
				g.setColor(0);
				g.fillRect(x * 32 + xOffset, top, 6, hills3 - top);
				g.setColor(14790253);
				g.fillRect(x * 32 + xOffset, hills3 + 1, 6, 30);
			}
		} else {
			fillGradient(g, top, sky, 0, 14909912);
			fillGradient(g, sky, hills1, 14909912, 16485343);
			fillGradient(g, hills1, hills2, 7602858, 1906779);
			fillGradient(g, hills2, hills3, 1906779, 1534677);
			fillGradient(g, hills3, ground, 16777215, 2918651);
			int xOffset = (SamuraiCanvas.offsetX & 63) - 26;
			
			for (int x = 0; x < 3; ++x) {
				g.setColor(0);
				g.fillRect(x * 64 + xOffset, top, 27, hills3 - top);
				g.setColor(5946);
				g.fillRect(x * 64 + xOffset + 16, top, 11, hills3 - top);
				g.setColor(3084201);
				g.fillRect(x * 64 + xOffset + 21, top, 2, hills3 - top);
				g.setColor(9207746);
				g.fillRect(x * 64 + xOffset, hills3 + 1, 27, 30);
			}
		}
	}
}
