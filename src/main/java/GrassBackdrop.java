/*
 * Paints a grass stage. paintLayer scrolls two 32-pixel strip rows at 4/16 and 7/16 of offsetX
 * over a 1:1 row of ground tiles. Column 6 is a marker, with fixed tiles on one side and
 * noise-chosen tiles on the other. paintOverlay adds sliding tiles and tall stacks, chosen from
 * the random table. paintSprites drifts particles once changed is set. The 'f' frames loaded by
 * enter must be present before any pass.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class GrassBackdrop extends Layer {
    /**
     * Accumulated frameDelta while autoSpawn is set; it only grows here, and it shifts every
     * particle left by distance >> 8 pixels.
     */
    private int distance = 0;

    @Override
    public void paintLayer(Graphics g) {
        // 48000 keeps the operands non-negative for moderate negative scrolls, so the strip shifts
        // stay in 0..31.
        int farOffset = ((SamuraiCanvas.offsetX * 4 >> 4) + 48000) % 32;
        int nearOffset = ((SamuraiCanvas.offsetX * 7 >> 4) + 48000) % 32;
        int tileOffset = SamuraiCanvas.offsetX & 15;
        int tileIndex = SamuraiCanvas.offsetX >> 4;
        DirectGraphics d = DirectUtils.getDirectGraphics(g);

        for (int strip = 0; strip < 5; strip++) {
            g.drawImage(this.frames[3], strip * 32 + farOffset - 31, SamuraiCanvas.offsetY, 0);
            g.drawImage(this.frames[4], strip * 32 + nearOffset - 31, SamuraiCanvas.offsetY + 68, 0);
        }

        for (int col = 0; col < 9; col++) {
            int grabbed = col - tileIndex;
            // World column 6 gets frame 9, columns left of it frame 8, and columns right of it
            // frame 6 or 7 from the noise bits.
            if (grabbed == 6) {
                g.drawImage(this.frames[9], col * 16 + tileOffset - 15, SamuraiCanvas.offsetY + 82, 0);
            } else if (grabbed < 6) {
                g.drawImage(this.frames[8], col * 16 + tileOffset - 15, SamuraiCanvas.offsetY + 82, 0);
            } else if (this.noise[(48 + col - tileIndex) % 30] == 0) {
                g.drawImage(this.frames[this.noise[grabbed & 31] + 6], col * 16 + tileOffset - 15, SamuraiCanvas.offsetY + 82, 0);
            } else {
                d.drawImage(this.frames[this.noise[grabbed & 31] + 6], col * 16 + tileOffset - 15, SamuraiCanvas.offsetY + 82, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
        }
    }

    @Override
    public void paintOverlay(Graphics g) {
        // drift moves with time (one pixel per 31 units) against the scroll, masked to 0..15, so
        // frame-1 tiles creep even while the view is still.
        int drift = (SamuraiCanvas.gameTime / 31 - SamuraiCanvas.offsetX & 15);
        int tileIndex = SamuraiCanvas.offsetX >> 4;

        for (int tileCol = 0; tileCol < 9; tileCol++) {
            int tileGrabbed = tileCol - tileIndex;
            if (tileGrabbed > 6) {
                g.drawImage(this.frames[1], tileCol * 16 - drift, 82 + SamuraiCanvas.offsetY, 0);
            } else if (tileGrabbed < 6 && this.table[tileGrabbed & 15][0] < 256) {
                // Left of column 6, a tile shows only where table row tileGrabbed & 15 is under
                // 256.
                g.drawImage(this.frames[5], tileCol * 16 - 16 + (SamuraiCanvas.offsetX & 15), 82 + SamuraiCanvas.offsetY, 0);
            }
        }

        int columnOffset = SamuraiCanvas.offsetX & 7;
        int columnIndex = SamuraiCanvas.offsetX >> 3;

        // An 8-pixel grid; 17 columns cover 128 pixels plus the 0..7 shift.
        for (int column = 0; column < 17; column++) {
            int tileGrabbed = column - columnIndex;
            // Stack columns use table rows 4..19, like the city posts, each drawn six frames high
            // at 15-pixel steps.
            if (tileGrabbed < 6 && this.table[(tileGrabbed + 5 & 15) + 4][0] < 256) {
                for (int rowsAbove = 0; rowsAbove < 6; rowsAbove++) {
                    g.drawImage(this.frames[2], column * 8 + columnOffset - 7, SamuraiCanvas.offsetY + rowsAbove * 15 - 8, 0);
                }
            }
        }

    }

    @Override
    public void paintSprites(Graphics g) {
        if (!this.changed) {
            return;
        }

        // fall wraps into 0..139 and advances with game time.
        int fall = ((SamuraiCanvas.gameTime >> 11) + (SamuraiCanvas.gameTime >> 7)) % 140;

        for (int tileCol = 0; tileCol < 10; tileCol++) {
            // sway folds into 0..30; distance then drifts every sprite further only
            // while autoSpawn is set.
            int sway = ((SamuraiCanvas.gameTime >> 10) + (SamuraiCanvas.gameTime >> 6) + this.table[tileCol + 5][2]) % 60 - 30;
            if (sway < 0) {
                sway = -sway;
            }

            if (SamuraiCanvas.autoSpawn) {
                this.distance = this.distance + SamuraiCanvas.frameDelta;
            }

            // The whole particle field shifts left as distance grows; 512 accumulated units move
            // it 2 pixels.
            sway -= this.distance >> 8;
            // Only particles whose y lands between 21 and 105 are drawn.
            int y = (this.table[tileCol + 10][2] + fall) % 140 + SamuraiCanvas.offsetY - 30;
            if (y > 20 && y < 106) {
                g.drawImage(this.frames[0], (this.table[tileCol][2] + sway + SamuraiCanvas.offsetX + 100000) % 148 - 10, y, 0);
            }
        }

    }

    @Override
    public int reflectionAt(int position) {
        // Positions beyond 6 after >> 12 reflect: 28672 gives 7, so 1; 28671 gives 6, so 0.
        return position >> 12 > 6 ? 1 : 0;
    }

    @Override
    public void enter() {
        this.loadFrames(10, 'f');
    }
}
