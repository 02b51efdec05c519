/*
 * Paints a scrolling city stage in three passes, driven by the SamuraiCanvas scroll offsets and
 * game time. paintLayer draws a sky fill, a band image, a ground fill and two rows of 16-pixel
 * tiles that scroll at different rates. paintOverlay draws posts topped by animated frames, or
 * stacked blocks, with heights and flips taken from the random table. paintSprites draws 32-pixel
 * tiles and, once changed is set, drifting particles. enter must run first, because every pass
 * indexes the ten 'g' frames it loads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class CityBackdrop extends Layer {
    @Override
    public void enter() {
        this.loadFrames(10, 'g');
    }

    @Override
    public void paintLayer(Graphics g) {
        DirectGraphics d = DirectUtils.getDirectGraphics(g);
        // Sky and ground follow half the vertical scroll; offsetY 10 gives halfOffset 5, so the
        // band image starts at i = 41.
        int halfOffset = SamuraiCanvas.offsetY >> 1;
        int i = 36 + halfOffset;
        g.setColor(0xFFCF6F);
        g.fillRect(0, 0, 128, i);
        g.drawImage(frames[3], 0, i, 0);
        g.setColor(0x8F4F4F);
        // The ground fill begins 19 pixels below the band's top, and its height grows with
        // halfOffset so it meets the rows drawn at offsetY + 72 and + 82.
        g.fillRect(0, i + 19, 128, 18 + halfOffset);
        // The far row scrolls at 3/16 of offsetX. Adding 48000 keeps the left operand non-negative
        // for moderately negative offsets, so % gives 0..15; offsetX 32 gives 6, so 48006 yields
        // shift 6 and tile index 3000.
        int horizontalOffset3 = ((SamuraiCanvas.offsetX * 3 >> 4) + 48000) % 16;
        int horizontalOffset1 = (SamuraiCanvas.offsetX + 48000) % 16;
        int tileIndex3 = ((SamuraiCanvas.offsetX * 3 >> 4) + 48000) / 16;
        int tileIndex1 = (SamuraiCanvas.offsetX + 48000) / 16;

        for (int i1 = 0; i1 < 9; i1++) {
            // Adding 10000 keeps the operand positive, and tiles go in pairs, two plain then two
            // flipped. The pattern is keyed to the world tile index, so it scrolls with the tiles
            // instead of flickering.
            if ((i1 - tileIndex3 + 10000) % 4 < 2) {
                // Starting 15 pixels left of the edge lets nine 16-pixel tiles cover all 128
                // columns at any shift from 0 to 15.
                g.drawImage(frames[2], i1 * 16 + horizontalOffset3 - 15, SamuraiCanvas.offsetY + 72, 0);
            } else {
                d.drawImage(frames[2], i1 * 16 + horizontalOffset3 - 15, SamuraiCanvas.offsetY + 72, 0, DirectGraphics.FLIP_HORIZONTAL);
            }

            if ((i1 - tileIndex1 + 10000) % 4 < 2) {
                g.drawImage(frames[1], i1 * 16 + horizontalOffset1 - 15, SamuraiCanvas.offsetY + 82, 0);
            } else {
                d.drawImage(frames[1], i1 * 16 + horizontalOffset1 - 15, SamuraiCanvas.offsetY + 82, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
        }
    }

    @Override
    public void paintOverlay(Graphics g) {
        DirectGraphics d = DirectUtils.getDirectGraphics(g);

        // The middle row scrolls at 3/4 of offsetX. The mask and shift stay correct for negative
        // values; offsetX 40 gives 30, so shift 14 and tile index 1.
        int horizontalOffset2 = (SamuraiCanvas.offsetX * 3 >> 2) & 15;
        int tileIndex2 = SamuraiCanvas.offsetX * 3 >> 2 >> 4;

        for (int i1 = 0; i1 < 9; i1++) {
            // i2 is the world column index, so each post stays tied to the same table row while
            // scrolling.
            int i2 = i1 - tileIndex2;

            // Columns left of world column 6 read table rows 4..19 via (i2 + 5) & 15; since column
            // 0 values are 0..511, roughly half of them (those under 256) show a post.
            if (i2 < 6) {
                if (this.table[(i2 + 5 & 15) + 4][0] < 256) {
                    // The frame is 5 plus 2 on alternating 512-unit time periods, phase-shifted
                    // per column, plus 1 when the row value is odd, which gives frames 5 to 8.
                    int frameIndex2 = 5 + (SamuraiCanvas.gameTime + this.table[(i2 + 5 & 15) + 1][0] >> 9) % 2 * 2 + this.table[(i2 + 5 & 15) + 1][0] * 5 % 2;
                    // Post height runs from 35 to 74, taken from the row value modulo 40.
                    int i3 = this.table[(i2 + 5 & 15) + 4][0] % 40 + 35;
                    g.setColor(0);
                    // A black 4-pixel pole fills below the head image; for height 50 it starts at
                    // offsetY + 60 and is 24 pixels tall.
                    g.fillRect(i1 * 16 + horizontalOffset2 - 3, SamuraiCanvas.offsetY + 94 - i3 + 16, 4, i3 - 26);

                    if (this.table[(i2 + 5 & 15) + 4][0] % 2 == 0) {
                        g.drawImage(this.frames[frameIndex2], i1 * 16 + horizontalOffset2 - 3, SamuraiCanvas.offsetY + 94 - i3, 0);
                    } else {
                        d.drawImage(this.frames[frameIndex2], i1 * 16 + horizontalOffset2 - 3, SamuraiCanvas.offsetY + 94 - i3, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
            } else if (i2 > 6 && (i2 > 18 || this.table[i2][0] % 2 == 0)) {
                // Right of column 6, columns past 18 or with an even row value stack one to three
                // frame-4 blocks; the count comes from row (i2 + 3) % 20.
                for (int i3 = 1; i3 < 2 + this.table[(i2 + 3) % 20][0] % 3; i3++) {
                    // Each block sits 32 pixels above the last, starting 42 above the ground line.
                    g.drawImage(this.frames[4], i1 * 16 + horizontalOffset2 - 15, SamuraiCanvas.offsetY + 94 - 32 * i3 - 10, 0);
                }
            }
        }
    }

    @Override
    public void paintSprites(Graphics g) {
        DirectGraphics d = DirectUtils.getDirectGraphics(g);
        // This scales fineOffsetX by 23/4096; the low five bits give a pixel shift within a
        // 32-pixel tile and the rest give the tile index.
        int farScroll = SamuraiCanvas.fineOffsetX * 23 >> 12;
        int i = farScroll >> 5;
        int horizontalOffset0 = farScroll & 31;

        for (int i1 = 0; i1 < 5; i1++) {
            // Rows 4..19 decide each 32-pixel tile; values of 256 or more skip it, and odd values
            // flip it.
            int grabbedFlag = this.table[(i1 - i + 5 & 15) + 4][0];
            if (grabbedFlag < 256) {
                int orientationFlag = 0;
                if (grabbedFlag % 2 == 1) {
                    orientationFlag = DirectGraphics.FLIP_HORIZONTAL;
                }

                d.drawImage(this.frames[0], i1 * 32 + horizontalOffset0 - 31, SamuraiCanvas.offsetY + 86, 0, orientationFlag);
            }
        }

        // speedVal is taken from game time before the changed check and sets the particles' fall
        // rate.
        int speedVal = SamuraiCanvas.gameTime >> 5;
        // Particles appear only after changed is set, which loadFrames clears.
        if (!this.changed) {
            return;
        }

        for (int i1 = 0; i1 < 13; i1++) {
            // Folding the value around 0 gives a 0..15 sway; a raw value of 3 becomes -12, then
            // 12.
            int i3 = ((SamuraiCanvas.gameTime >> 9) + (SamuraiCanvas.gameTime >> 5) + this.table[i1 + 2][2]) % 30 - 15;
            if (i3 < 0) {
                i3 = -i3;
            }

            // y falls as time grows and wraps every 140 pixels. Adding 100000 keeps the operand
            // positive while speedVal is smaller than that.
            int i4 = (this.table[i1 + 7][2] + 100000 - speedVal) % 140 + SamuraiCanvas.offsetY - 30;
            if (i4 > 20 && i4 < 106) {
                // x wraps into -10..137, so particles leave one side and re-enter from the other.
                g.drawImage(this.frames[9], (this.table[i1][2] + i3 + SamuraiCanvas.offsetX + 100000) % 148 - 10, i4, 0);
            }
        }
    }
}
