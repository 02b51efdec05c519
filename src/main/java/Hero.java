/*
 * Builds the player fighter. Its sixteen 'k' images are static and shared by every Hero instance,
 * so one unload clears them for all. moveOrQueue calls enterState and, on refusal outside kind 11,
 * stores the move as the current state's queued next, along with its key and direction. enterState
 * mirrors direction for flipped fighters and refuses every change during kind 11. It lets a
 * non-interruptible kind-1 state in its first three segments chain into kick or guard, and
 * otherwise resets the new state. onEnter maps state kind and segment to a frame and draw offsets,
 * and drawOverlay paints slash trails and sparks recorded in pendingAnims.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Fighter {
    public static Image[] frames = new Image[16];
    public static boolean loaded = false;
    /**
     * A horizontal pivot per frame, in pixels: onEnter subtracts it from posX >> 8 when unflipped
     * and adds it when flipped.
     */
    public static int[] offsets = new int[]{6, 8, -4, 2, 12, 7, -1, -21, 20, 11, 0, -2, 6, 6, 0, 4};
    /**
     * Spark anchor for animation 2, relative to the drawn point.
     */
    private static final int[] smallPivot = new int[]{45, 14};
    /**
     * Spark anchor for animation 3; drawOverlay also falls back to it for other slots.
     */
    private static final int[] bigPivot = new int[]{52, 22};
    /**
     * Ten x,y pairs form nine connected line segments of the slash trail.
     */
    private static final int[] outlinePoints = new int[]{47, 30, 47, 18, 43, 8, 39, 0, 31, -8, 19, -14, 8, -15, -3, -14, -13, -10, -17, -3};

    /**
     * The loaded flag makes repeat calls reuse the shared images until unload clears it.
     */
    public void loadResources() {
        if (!loaded) {
            loaded = true;

            for (int i = 0; i < 16; i++) {
                frames[i] = GameCanvas.loadImage("k" + i);
            }

        }
    }

    public void unload() {
        loaded = false;

        for (int i = 0; i < 16; i++) {
            frames[i] = null;
        }

        System.gc();
    }

    public Hero() {
        this.initStates();
        // Scales are fixed point with 256 as one: speedScale 128 halves time when a combo is
        // looked up, and reach 5120 is 20 pixels.
        this.damageScale = 256;
        this.speedScale = 128;
        this.weight = 256;
        this.range = 1;
        this.reach = 5120;
        this.maxHealth = 25600;
        this.health = this.maxHealth;
        this.flipped = false;
        // imageX -4 differs from Enemy's 83, so enterState plays sound 7 when this fighter dies.
        this.imageX = -4;
    }

    public boolean moveOrQueue(MoveState nextState, int time, int direction, int heldKey) {
        // Returns true when the move starts at once. A refused move is queued unless the state is
        // kind 11, and queuing returns false.
        if (!this.enterState(nextState, time, direction) && this.state.kind != 11) {
            this.state.heldKey = heldKey;
            this.state.next = nextState;
            this.state.nextDirection = direction;
            return false;
        } else {
            return true;
        }
    }

    public boolean enterState(MoveState nextState, int time, int direction) {
        if (this.flipped) {
            // Flipped fighters mirror the requested direction, so direction 1 faces -1.
            direction = -direction;
        }

        if (nextState == null) {
            return false;
        } else if (this.state.kind == 11) {
            return false;
        } else if (nextState != this.deadState && !this.state.interruptible && !nextState.forced) {
            // During segments 0 to 2 of a kind-1 state, a kind-5 request chains into kickState and
            // a kind-6 request into guardState.
            if (this.state.kind == 1 && nextState.kind == 5 && this.state.index < 3) {
                // The combo keeps the current state's start position but restarts its segment
                // search at the speed-scaled time; with speedScale 128, time 1000 looks up
                // position 500.
                this.kickState.copyFrom(this.state, time * this.speedScale >> 8, time);
                this.state = this.kickState;
                return true;
            } else if (this.state.kind == 1 && nextState.kind == 6 && this.state.index < 3) {
                this.guardState.copyFrom(this.state, time * this.speedScale >> 8, time);
                this.state = this.guardState;
                return true;
            } else {
                return false;
            }
        } else {
            // The death sound depends on imageX: 83 plays sound 1 and anything else plays sound 7.
            if (nextState == this.deadState) {
                if (this.imageX != 83) {
                    SamuraiCanvas.playSound(7);
                } else {
                    SamuraiCanvas.playSound(1);
                }
            }

            this.facing = direction;
            this.state = nextState;
            // The new state starts at scale(time) with startTime time, which also resets its queue
            // and seed.
            this.state.reset(this.scale(time), time);
            return true;
        }
    }

    public void drawOverlay(Graphics g, int x, int y, int time, boolean mirrored) {
        // When mirrored, points are reflected across the current frame's width; unmirrored, that
        // width is zeroed and x grows rightward.
        int mirrorWidth = frames[this.frameIndex].getWidth();
        int[] pivot = bigPivot;
        y -= 10;
        int direction = -1;
        if (!mirrored) {
            direction = 1;
            mirrorWidth = 0;
        }

        for (int slot = 0; slot < 2; slot++) {
            // Slot value 1 draws the trail; 2 and 3 draw sparks; -1 or any other value draws
            // nothing.
            switch (this.pendingAnims[slot]) {
                case 1:
                    g.setColor(0xFF93C9FF);

                    // Each 40 time units drop one of nine segments: 200 units in leaves 4, and at
                    // 360 none are left.
                    for (int segment = 0; segment < outlinePoints.length / 2 - 1 - (time - this.pendingTimes[slot]) / 40; segment++) {
                        int point = segment << 1;
                        g.drawLine(mirrorWidth + direction * outlinePoints[point] + x, outlinePoints[point + 1] + y, mirrorWidth + direction * outlinePoints[point + 2] + x, outlinePoints[point + 3] + y);
                    }
                    break;
                case 2:
                    // Case 2 falls through into 3 using the smaller anchor.
                    pivot = smallPivot;
                case 3:
                    // A spark lives 300 units, or 1000 in secretMode; 100 units in leaves 200.
                    int remaining = 300 - (time - this.pendingTimes[slot]);
                    if (SamuraiCanvas.secretMode) {
                        remaining = 1000 - (time - this.pendingTimes[slot]);
                    }

                    if (remaining >= 0) {
                        int sparkX = x + pivot[0];
                        int sparkY = y + pivot[1];
                        if (mirrored) {
                            // Mirrored sparks sit at x + width - anchor, so they reflect with the
                            // sprite.
                            sparkX = mirrorWidth - pivot[0] + x;
                        }

                        g.drawImage(frames[14], sparkX, sparkY, 0);
                        if (SamuraiCanvas.secretMode) {
                            for (int spark = 0; spark < remaining / 100; spark++) {
                                // nextInt() % 20 can be negative, so the extra sparks scatter from
                                // -19 to 19 around the point; with remaining at 900 that gives nine
                                // sparks.
                                g.drawImage(frames[14], sparkX - 5 + SamuraiCanvas.random.nextInt() % 20, sparkY - 5 + SamuraiCanvas.random.nextInt() % 20 + (remaining / 50), 0);
                            }
                        }
                    }
            }
        }

    }

    @Override
    public void onEnter(int stateKind, int time) {
        switch (stateKind) {
            case 0:
                this.posY = 0;
                this.frameIndex = 5;
                break;
            case 1:
                this.frameIndex = 4;
                break;
            case 2:
                this.posY = 0;
                // Adding 10000000 keeps the operand positive; time 1024 facing 1 gives 5, then
                // 10000005 % 3 = 0, so frame 5.
                int j = (10000000 + (time * 5 * this.facing >> 10)) % 3;
                this.frameIndex = 5;
                if (j == 1) {
                    this.frameIndex = 9;
                }

                if (j == 2) {
                    this.frameIndex = 0;
                }
                break;
            case 3:
                this.posY = 0;
                this.frameIndex = 13;
                break;
            case 4:
                this.posY = 0;
                this.frameIndex = 1;
                break;
            case 5:
                switch (this.state.index) {
                    case 0:
                        this.posY = 0;
                        this.frameIndex = 6;
                        break;
                    case 1:
                        this.frameIndex = 7;
                        // The trail starts only if slot 0 is not already showing one, so its timer
                        // is not restarted mid-swing.
                        if (this.pendingAnims[0] != 1) {
                            this.pendingAnims[0] = 1;
                            this.pendingTimes[0] = time;
                        }
                        break;
                    case 2:
                        this.frameIndex = 0;
                        this.drawOffsetX = 15;
                        // The last kick segment clears both slots, ending any trail or spark.
                        this.pendingAnims[0] = -1;
                        this.pendingAnims[1] = -1;
                }
                break;
            case 6:
                this.frameIndex = 10;
                if (this.state.index == 1) {
                    this.frameIndex = 11;
                }
                break;
            case 7:
                this.frameIndex = 12;
                break;
            case 9:
                switch (this.state.index) {
                    case 0:
                        this.frameIndex = 4;
                        break;
                    case 1:
                        this.frameIndex = 8;
                        break;
                    case 2:
                        this.frameIndex = 6;
                        this.drawOffsetX = -10;
                        break;
                    case 3:
                        this.frameIndex = 7;
                        this.drawOffsetX = -10;
                        if (this.pendingAnims[0] != 1) {
                            this.pendingAnims[0] = 1;
                            this.pendingTimes[0] = time;
                        }
                        break;
                    case 4:
                        this.posY = 0;
                        this.pendingAnims[0] = -1;
                        this.pendingAnims[1] = -1;
                        this.frameIndex = 0;
                        this.drawOffsetX = 10;
                }
                break;
            case 10:
                switch (this.state.index) {
                    case 0:
                        this.frameIndex = 4;
                        break;
                    case 1:
                        this.frameIndex = 3;
                        this.drawOffsetY = -7;
                        break;
                    case 2:
                        this.frameIndex = 2;
                        this.drawOffsetX = -3;
                        break;
                    case 3:
                        this.frameIndex = 2;
                        break;
                    case 4:
                        this.posY = 0;
                        this.frameIndex = 0;
                        this.drawOffsetX = 10;
                }
                break;
            case 11:
                if (this.state.index == 0) {
                    this.frameIndex = 12;
                    this.posY = 0;
                } else {
                    this.frameIndex = 15;
                }
        }

        // The image's bottom is placed at the fighter's height by lifting it by posY in pixels
        // plus its own height; frame 2 is raised 15 more.
        this.currentImage = frames[this.frameIndex];
        this.drawOffsetY += -(this.posY >> 8) - this.currentImage.getHeight();
        if (this.frameIndex == 2) {
            this.drawOffsetY -= 15;
        }

        // With posX 25600 (100 pixels) and frame 5 (pivot 7), an unflipped fighter adds 93. A
        // flipped fighter instead negates the shift a case set, and adds 107.
        if (!this.flipped) {
            this.drawOffsetX += (this.posX >> 8) - offsets[this.frameIndex];
        } else {
            this.drawOffsetX = -this.drawOffsetX + (this.posX >> 8) + offsets[this.frameIndex];
        }

    }

    @Override
    public Image getImage() {
        // Always frame 5, whatever the state.
        return frames[5];
    }
}
