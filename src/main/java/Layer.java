/*
 * Serves as the base for stage backdrops. The constructor fills per-instance noise bits and a 20x3
 * table from SamuraiCanvas.random, which subclasses read to vary tiles, posts and particles.
 * loadFrames loads images once until unload, and painting comes in three passes plus reflectionAt.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Layer {
    public Image[] frames;
    public boolean loaded = false;
    public int[] noise;
    public int[][] table;
    public boolean changed;
    public int tag;

    public Layer() {
        Random random = SamuraiCanvas.random;
        this.noise = new int[32];
        this.table = new int[20][3];

        int i;
        for (i = 0; i < 32; i++) {
            this.noise[i] = random.nextInt() & 1;
        }

        for (i = 0; i < 20; i++) {
            // Column 0 is 0..511; backdrops treat values under 256 as present and use parity for
            // flips.
            this.table[i][0] = random.nextInt() & 511;
            // Column 1 is 36..75.
            this.table[i][1] = (random.nextInt() & '\uffff') % 40 + 36;
            // Column 2 is 0..65535 and seeds the particle positions.
            this.table[i][2] = random.nextInt() & '\uffff';
        }

    }

    public void loadFrames(int c, char p) {
        int i2;
        if (!this.loaded) {
            // An existing array is kept across reloads, so its length stays at the first c passed.
            if (this.frames == null) {
                this.frames = new Image[c];
            }

            this.loaded = true;

            for (i2 = 0; i2 < c; i2++) {
                this.frames[i2] = GameCanvas.loadImage("" + p + i2);
            }
        }

        // changed is cleared on every call, even when images are already loaded, which hides
        // particles until something sets it.
        this.changed = false;
    }

    public void unload() {
        this.loaded = false;
        int i;
        if (this.frames != null) {
            // Images are dropped but the array is kept for the next loadFrames.
            for (i = 0; i < this.frames.length; i++) {
                this.frames[i] = null;
            }
        }

        System.gc();
    }

    public abstract void enter();

    public abstract void paintLayer(Graphics g);

    public void paintOverlay(Graphics g) {
    }

    public void paintSprites(Graphics g) {
    }

    public int reflectionAt(int x) {
        return 0;
    }
}
