/*
 * Plays on its own: onTick() watches the opponent's state and distance and chooses stun, fall,
 * crouch, a dash or a combo, partly at random. Its nine images are static and shared by every
 * instance; they are loaded once and freed by unload(). On every update, onEnter() picks one image
 * from the state kind and places it using posX, posY and frameOffsets.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends Fighter {
    /**
     * Shared by all instances. loaded prevents a second load, and unload() clears it so the next
     * loadResources() reloads the images.
     */
    public static Image[] frames = new Image[9];
    public static boolean loaded = false;
    public static int[] frameOffsets = {-1, -1, 21, -1, 3, -1, -1, 0, 0, 0};

    public Player() {
        initStates();
        imageX = 94;
        reach = 20 * 256;
        flipped = false;
    }

    public void loadResources() {
        if (!loaded) {
            loaded = true;
            for (int i = 0; i < frames.length; i++) {
                frames[i] = GameCanvas.loadImage("e" + i);
            }
        }
        loadStats('e');
    }

    /**
     * Only aerial fighters get an overlay. frameShift, delta >> 3, grows over segment 1 and
     * shrinks over segment 2, and update() reads it for the next hit point. The image cycles every
     * 128 ms through frames 6, 7, 8 and a mirrored 7.
     */
    public void drawOverlay(Graphics g, int x, int y, int time, boolean flipped) {
        if (aerial) {
            x = x + 11;
            frameShift = 0;
            switch (state.index) {
                case 1:
                    frameShift = state.delta >> 3;
                    break;
                case 2:
                    frameShift = (state.lengths[state.index] - state.delta) >> 3;
                    break;
            }
            int frame = (time >> 7) % 4;
            if (frame == 3) {
                DirectUtils.getDirectGraphics(g).drawImage(frames[7],
                        x - frameShift, y, 0, DirectGraphics.FLIP_HORIZONTAL);
            } else {
                g.drawImage(frames[6 + frame], x - frameShift, y, 0);
            }
        }
    }

    public void unload() {
        loaded = false;
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
        System.gc();
    }

    public void onEnter(int kind, int time) {
        // Resets to image 1 and clears aerial on every update; only kind 6 sets aerial again.
        frameIndex = 1;
        aerial = false;
        switch (kind) {
            case 0:
                posY = 0;
                break;
            case 2:
                // Alternates images 0 and 1, switching about every 205 ms since time * 5 >> 10 is
                // time / 204.8.
                frameIndex = (time * 5 >> 10) % 2;
                break;
            case 3:
            case 4:
                frameIndex = 3;
                break;
            case 5:
                frameIndex = 0;
                if (state.index == 1) {
                    frameIndex = 2;
                }
                break;
            case 6:
                aerial = true;
                break;
            case 7:
                frameIndex = 4;
                break;
            case 11:
                if (state.index == 0) {
                    posY = 0;
                }
                frameIndex = 5;
                break;
        }
        currentImage = frames[frameIndex];
        // Adds to the zeros that update() just set. The sprite is raised by its own height, so its
        // bottom rests on the ground row, and by a further posY pixels.
        drawOffsetY += -(posY >> 8) - currentImage.getHeight();
        if (!flipped) {
            drawOffsetX += (posX >> 8) - frameOffsets[frameIndex];
        } else {
            drawOffsetX = -drawOffsetX + (posX >> 8) + frameOffsets[frameIndex];
        }
    }

    public void onTick(int time, Fighter other) {
        int dist = posX - other.posX;
        if (dist < 0) {
            dist = -dist;
        }
        // isDue() on the opponent's state, given this fighter's range, gates the reactions.
        // Segment types 1 or 6 cause a stun, and type 2 causes a fall unless one is already under
        // way.
        boolean active = other.state.isDue(this.range, time);
        if (active && other.state.contains(1)) {
            enterState(stunState, time, 1);
        } else if (active && other.state.contains(6)) {
            enterState(stunState, time, 1);
        } else if (active && other.state.contains(2)) {
            if (state != fallState) {
                enterState(fallState, time, 1);
            }
        } else if (dist < 200 * 256) {
            dist = dist - 20 * 256;
            if (dist < other.reach) {
                tryStateChange(time);
                enterState(crouchState, time, 1);
            } else if (time - lastActionTime > 300) {
                lastActionTime = time;
                tryStateChange(time);
                int direction = -1;
                // nextInt() % 10 ranges from -9 to 9, and negative results fall to default, which
                // does nothing. 0, 2, 3, 5 and 7 try the combo only when blockable is false; 1 and
                // 6 dash with direction 1; 4 dashes with direction -1.
                switch (SamuraiCanvas.random.nextInt() % 10) {
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                    {
                        if (blockable == false) {
                            if (enterState(comboState, time, 1)) {
                                SamuraiCanvas.playSound(16);
                            }
                        }
                        return;
                    }
                    case 1:
                    case 6:
                        direction = 1;
                        break;
                    case 4:
                        break;
                    default:
                        return;
                }
                enterState(dashState, time, direction);
            }
        }
    }

    public Image getImage() {
        return frames[0];
    }
}
