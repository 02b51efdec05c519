/*
 * Defines a fighter with three shared 'r' images and behaviour from 'v' stats. Each tick while in
 * kind 0, it may sweep or jump based on time bits. onEnter maps state kind and segment to one of
 * the three frames, and computes draw offsets the same way Hero does.
 */
import javax.microedition.lcdui.Image;

public class WaterPlatform extends Fighter {
    /**
     * The images are static and shared by all instances, so one unload clears them for all.
     */
    public static Image[] frames = new Image[3];
    public static boolean loaded = false;
    public static int[] offsets = new int[]{-1, -1, -1};

    public void loadResources() {
        if (!loaded) {
            loaded = true;

            for (int i = 0; i < 3; i++) {
                frames[i] = GameCanvas.loadImage("r" + i);
            }
        }

        // Stats are reloaded on every call, even when images are already loaded.
        this.loadStats('v');
    }

    public void unload() {
        loaded = false;

        for (int i = 0; i < 3; i++) {
            frames[i] = null;
        }

        System.gc();
    }

    public WaterPlatform() {
        this.imageX = 100;
        this.initStates();
        this.reach = 7680;
        this.flipped = false;
    }

    @Override
    public void onEnter(int stateKind, int time) {
        // Kinds not listed below show frame 0.
        this.frameIndex = 0;
        switch (stateKind) {
            case 0:
            case 11:
                // Height is zeroed only in the first segment of kinds 0 and 11.
                if (this.state.index == 0) {
                    this.posY = 0;
                }
                break;
            case 5:
                // Kind 5 shows frame 2 in every segment except segment 2.
                if (this.state.index != 2) {
                    this.frameIndex = 2;
                }
                break;
            case 9:
                // Kind 9 shows frame 1 for segments 0 to 2, and later segments return to the
                // ground.
                if (this.state.index < 3) {
                    this.frameIndex = 1;
                } else {
                    this.posY = 0;
                }
        }

        this.currentImage = frames[this.frameIndex];
        this.drawOffsetY += -(this.posY >> 8) - this.currentImage.getHeight();
        // Every pivot is -1: posX 2560 (10 pixels) gives 11 plus the shift unflipped, or 9 minus
        // the shift flipped.
        if (!this.flipped) {
            this.drawOffsetX += (this.posX >> 8) - offsets[this.frameIndex];
        } else {
            this.drawOffsetX = -this.drawOffsetX + (this.posX >> 8) + offsets[this.frameIndex];
        }

    }

    @Override
    public void onTick(int time, Fighter other) {
        if (this.state.kind == 0) {
            this.tryStateChange(time);
            // (time >> 2) % 6 picks an action; only 4 and 5 lead to a move, and a negative time
            // never reaches either.
            switch ((time >> 2) % 6) {
                case 4:
                    // Sweep starts only when not blockable; the jump has no such check.
                    if (!this.blockable) {
                        this.enterState(this.sweepState, time, 1);
                    }
                    break;
                case 5:
                    this.enterState(this.jumpState, time, 1);
            }
        }

    }

    public Image getImage() {
        // Always frame 1, whatever the state.
        return frames[1];
    }
}
