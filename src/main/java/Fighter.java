/*
 * Runs one fighter against one opponent using a table of MoveState objects, each split into timed
 * segments that set speed and attack type. Each call to update() scales the time and lets the
 * subclass react through onTick(). It then advances the segment, resolves a hit against the
 * opponent when a new segment begins, moves the fighter, and calls onEnter() so the subclass can
 * pick a frame and draw offsets. Positions are fixed point with 8 fractional bits, so posX >> 8 is
 * a pixel column. Subclasses supply images and stats through loadResources(), which resetAt()
 * calls only after setting the stage that loadStats() reads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Fighter {
    public MoveState punchState;
    public MoveState kickState;
    public MoveState guardState;
    public MoveState idleState;
    public MoveState dashState;
    public MoveState stunState;
    public MoveState fallState;
    public MoveState crouchState;
    public MoveState flinchState;
    public MoveState knockbackState;
    public MoveState deadState;
    public MoveState retreatState;
    public MoveState jumpState;
    public MoveState sweepState;
    public MoveState comboState;
    /**
     * Fixed point with 8 fractional bits: resetAt() stores startX << 8, and drawing code reads
     * posX >> 8 as a pixel column.
     */
    public int posX;
    /**
     * Height in the same fixed point. update() keeps it at 0 or above except while the state kind
     * is 11, and a successful tryStateChange() resets it to 0.
     */
    public int posY;
    /**
     * Only the sign matters. update() uses it to pick the side where reach is measured and
     * multiplies horizontal speed by it, so speedsX is relative to facing.
     */
    public int facing;
    public int frameIndex;
    public int drawOffsetX;
    public int drawOffsetY;
    public boolean flipped;
    public boolean aerial = false;
    /**
     * Written by Player.drawOverlay() from the current segment's progress. update() reads it for
     * aerial hits, so the value from the last draw decides the next hit point.
     */
    public int frameShift;
    /**
     * Loaded per stage by loadStats() along with the fields below. Each hit multiplies its base
     * damage by this value.
     */
    public int damageScale;
    public int speedScale;
    public int weight;
    public int range;
    public int reach;
    public int maxHealth;
    public int health;
    public boolean blockable;
    /**
     * Selects the six-byte record that loadStats() reads.
     */
    public int stage;
    public int lastActionTime;
    public MoveState state;
    protected Image currentImage;
    public int[] pendingAnims = {-1, -1};
    public int[] pendingTimes = {-1, -1};
    public int imageX;

    /**
     * Builds the move table for this fighter. In each MoveState, lengths are segment durations and
     * -1 marks an open-ended last segment; speedsX and speedsY feed the motion in update().
     */
    public void initStates() {
        idleState = new MoveState(1, true, null, 0);
        idleState.lengths[0] = -1;
        retreatState = new MoveState(3, false, null, 11);
        retreatState.lengths[0] = 300;
        retreatState.lengths[1] = 300;
        retreatState.lengths[2] = -1;
        retreatState.speedsY[2] = -40;
        retreatState.types[0] = 7;
        retreatState.types[1] = 7;
        retreatState.halfSpeed = true;
        deadState = new MoveState(2, false, null, 11);
        deadState.lengths[0] = 500;
        deadState.types[0] = 7;
        deadState.lengths[1] = -1;
        deadState.types[0] = 7;
        deadState.speedsY[1] = 30;
        deadState.halfSpeed = true;
        punchState = new MoveState(4, false, idleState, 1);
        punchState.lengths[0] = 300;
        punchState.lengths[1] = 200;
        punchState.lengths[2] = 200;
        punchState.lengths[3] = 300;
        punchState.speedsY[0] = 180;
        punchState.speedsY[3] = -180;
        punchState.speedsX[0] = 96;
        punchState.speedsX[1] = 96;
        punchState.speedsX[2] = 96;
        punchState.speedsX[3] = 96;
        punchState.types[0] = 3;
        punchState.types[1] = 3;
        punchState.types[2] = 3;
        punchState.types[3] = 3;
        comboState = new MoveState(4, false, idleState, 6);
        comboState.lengths[0] = 300;
        comboState.lengths[1] = 500;
        comboState.lengths[2] = 500;
        comboState.lengths[3] = 300;
        comboState.types[2] = 2;
        sweepState = new MoveState(3, false, idleState, 5);
        sweepState.lengths[0] = 300;
        sweepState.lengths[1] = 300;
        sweepState.lengths[2] = 500;
        sweepState.types[1] = 8;
        jumpState = new MoveState(5, false, idleState, 9);
        jumpState.lengths[0] = 300;
        jumpState.lengths[1] = 100;
        jumpState.lengths[2] = 300;
        jumpState.lengths[3] = 250;
        jumpState.lengths[4] = 350;
        jumpState.speedsY[0] = 120;
        jumpState.speedsY[2] = -120;
        jumpState.types[0] = 3;
        jumpState.types[1] = 3;
        jumpState.types[2] = 3;
        jumpState.types[3] = 2;
        kickState = new MoveState(5, false, idleState, 9);
        kickState.lengths[0] = 300;
        kickState.lengths[1] = 200;
        kickState.lengths[2] = 200;
        kickState.lengths[3] = 300;
        kickState.lengths[4] = 150;
        kickState.speedsX[0] = 96;
        kickState.speedsX[1] = 96;
        kickState.speedsX[2] = 96;
        kickState.speedsX[3] = 96;
        kickState.speedsY[0] = 180;
        kickState.speedsY[3] = -180;
        kickState.types[0] = 3;
        kickState.types[1] = 3;
        kickState.types[2] = 3;
        kickState.types[3] = 1;
        guardState = new MoveState(5, false, idleState, 10);
        guardState.lengths[0] = 300;
        guardState.lengths[1] = 200;
        guardState.lengths[2] = 200;
        guardState.lengths[3] = 300;
        guardState.lengths[4] = 150;
        guardState.speedsX[0] = 96;
        guardState.speedsX[1] = 96;
        guardState.speedsX[2] = 96;
        guardState.speedsX[3] = 96;
        guardState.speedsY[0] = 180;
        guardState.speedsY[3] = -180;
        guardState.types[0] = 3;
        guardState.types[1] = 3;
        guardState.types[2] = 3;
        guardState.types[3] = 1;
        dashState = new MoveState(1, true, idleState, 2);
        dashState.speedsX[0] = 128;
        stunState = new MoveState(1, true, idleState, 3);
        stunState.types[0] = 5;
        fallState = new MoveState(1, true, idleState, 4);
        fallState.types[0] = 4;
        crouchState = new MoveState(3, false, idleState, 5);
        crouchState.speedsX[0] = 64;
        crouchState.lengths[0] = 420;
        crouchState.lengths[1] = 250;
        crouchState.types[1] = 6;
        crouchState.lengths[2] = 150;
        flinchState = new MoveState(3, false, idleState, 6);
        flinchState.speedsX[0] = 24;
        flinchState.lengths[0] = 330;
        flinchState.speedsX[1] = 128;
        flinchState.types[1] = 2;
        flinchState.lengths[1] = 230;
        flinchState.lengths[2] = 120;
        knockbackState = new MoveState(2, false, idleState, 7);
        knockbackState.speedsX[0] = -128;
        knockbackState.speedsX[1] = -64;
        knockbackState.speedsY[0] = -256;
        knockbackState.speedsY[1] = -256;
        knockbackState.lengths[0] = 250;
        knockbackState.lengths[1] = 300;
        // forced lets enterState() switch into knockback even when the current state is not
        // interruptible.
        knockbackState.forced = true;
        knockbackState.halfSpeed = true;
    }

    public abstract void loadResources();

    /**
     * Puts the fighter back into idle at a position given in whole pixels. loadResources() runs
     * last because implementations read stage through loadStats().
     */
    public void resetAt(int startX, int startY, int stageNo) {
        stage = stageNo;
        for (int pendingIndex = 0; pendingIndex < 2; pendingIndex++) {
            pendingAnims[pendingIndex] = -1;
        }
        this.posX = startX << 8;
        this.posY = startY << 8;
        flipped = false;
        lastActionTime = 0;
        state = idleState;
        state.reset(0, 0);
        loadResources();
    }

    public abstract void unload();

    /**
     * When the state has no held key (heldKey -1), or its key is no longer held, the state is
     * cleared before the move to its next state is tried. A successful switch puts posY back on
     * the ground.
     */
    public boolean tryStateChange(int time) {
        if (state.heldKey == -1 || SamuraiCanvas.key[state.heldKey] == false) {
            state.clearState();
        }
        boolean entered = enterState(state.next, time, state.nextDirection);
        if (entered) {
            posY = 0;
        }
        return entered;
    }

    public void onTick(int time, Fighter other) {
        //default no-op
    }

    public abstract Image getImage();

    /**
     * Draws a 17-pixel strip of getImage() at row ySource and column imageX. It then widens the
     * clip back to the full 128 by 128 area, which later drawing relies on.
     */
    public void drawBody(Graphics g, int ySource) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int spriteMod = 0;
        if (flipped) {
            spriteMod = DirectGraphics.FLIP_HORIZONTAL;
        }
        g.setClip(0, ySource, 128, 17);
        dg.drawImage(getImage(), imageX, ySource, 0, spriteMod);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * A state with halfSpeed set runs at half speed whatever speedScale is. Otherwise speedScale is
     * a 1/256 factor: at speedScale 512, 100 ms becomes 200.
     */
    public int scale(int time) {
        int scaledTime;
        if (state.halfSpeed) {
            scaledTime = time >> 1;
        } else {
            scaledTime = (time * speedScale) >> 8;
        }
        return scaledTime;
    }

    public void update(int time, int direction, Fighter other) {
        int scaledTime = scale(time);
        onTick(time, other);
        // Remembered so the hit checks below run only on the update in which a new segment begins,
        // not on every update within it.
        int prevIndex = state.index;
        //update state info, handle max state info/transitions. 
        if (state.findSegment(scaledTime) == -1) {
            if (tryStateChange(time) == false) {
                facing = state.nextDirection;
                state = state.next;
                posY = 0;
                scaledTime = scale(time);
                state.reset(scaledTime, time);
            }
            // Looks up the segment again in whichever state is now current, so state.index is
            // valid for the hit and motion code below.
            state.findSegment(scaledTime);
        }
        if (prevIndex != state.index && other != null) {
            MoveState otherState = other.state;
            int side = 1;
            if (this.facing < 0) {
                side = -1;
            }
            // The hit point lies reach units in front of the fighter. When aerial it shifts by
            // frameShift - 40 pixels along facing: frameShift 20 with facing 1 moves it 20 pixels
            // back, which is -5120 units.
            int hitX = posX + side * reach;
            if (aerial) {
                hitX += 256 * (frameShift - 40) * facing;
            }
            int dist = hitX - other.posX;
            if (dist < 0) {
                dist = -dist;
            }
            // The type of the segment just entered picks the attack. Types 1 and 6 land only if
            // the target is within other.reach of the hit point and other.isGrounded() is false. A
            // target whose segment type is 5 takes no damage, and sound 9 plays instead.
            switch (state.type) {
                case 1:
                    if (dist < other.reach && other.isGrounded() == false) {
                        if (otherState.type == 5) {
                            SamuraiCanvas.playSound(9);
                        } else {
                            other.applyDamage(1, time, 15 * damageScale);
                            pendingAnims[1] = 2;
                            pendingTimes[1] = time;
                        }
                    }
                    break;
                case 2:
                    // A fighter whose reach is exactly 120 * 64 (7680) uses a different test. It
                    // vibrates, then hits a target within 60 pixels (15360 units) whose posY is 0
                    // or below, and otherwise plays sound 17.
                    if (reach == 120 * 64) {
                        GameCanvas.vibrate(600);
                        if (dist < 60 * 256 && other.posY <= 0) {
                            other.applyDamage(2, time, 5 * damageScale);
                            pendingAnims[1] = 3;
                            pendingTimes[1] = time;
                        } else {
                            SamuraiCanvas.playSound(17);
                        }
                    } else if (dist < other.reach && other.isGrounded() == false) {
                        // In this case the target escapes damage in a type 4 segment, or in a type
                        // 3 segment when this fighter is not aerial.
                        if (otherState.type == 4 || (otherState.type == 3 && !aerial)) {
                            SamuraiCanvas.playSound(9);
                        } else {
                            other.applyDamage(2, time, 5 * damageScale);
                            pendingAnims[1] = 3;
                            pendingTimes[1] = time;
                        }
                    }
                    break;
                case 6:
                    if (dist < other.reach && other.isGrounded() == false) {
                        if (otherState.type == 5) {
                            SamuraiCanvas.playSound(9);
                        } else {
                            other.applyDamage(6, time, 10 * damageScale);
                            pendingAnims[1] = 2;
                            pendingTimes[1] = time;
                        }
                    }
                    break;
                // Type 8 deals no damage. It calls spawnEnemy() with this fighter's pixel column.
                case 8:
                    SamuraiCanvas.spawnEnemy(posX >> 8);
                    SamuraiCanvas.playSound(10);
                    break;
            }
        }
        // Displacements are (speed * factor * direction) >> 11. With halfSpeed set the factor is
        // 128, so the product is divided by 16: speed 180 gives about 11 units per tick when
        // direction is 1.
        int correcting = this.speedScale;
        if (state.halfSpeed) {
            correcting = 128;
        }
        // With speedScale 256 and direction 1, speedsY 180 gives (180 * 256) >> 11 = 22 units,
        // about a twelfth of a pixel per update.
        posY += (state.speedsY[state.index] * correcting * direction) >> 11;
        // The ground at 0 stops descent, except in kind-11 states, which may sink below it.
        if (posY < 0) {
            if (state.kind != 11) {
                posY = 0;
            }
        }
        int newX = posX + ((((state.speedsX[state.index] * correcting)
                * direction) * facing) >> 11);
        // A step is dropped only when the opponent is not in a kind-11 state, the step brings the
        // two closer, and they are already within reach + other.reach - 10 pixels. With both
        // reaches at 20 pixels the limit is 7680 units: at 7000 apart an approaching step is
        // dropped, and at 8000 it goes through.
        boolean allow = true;
        if (other != null) {
            if (other.state.kind != 11) {
                allow = false;
                int oldDiff = posX - other.posX;
                if (oldDiff < 0) {
                    oldDiff = -oldDiff;
                }
                int newDiff = newX - other.posX;
                if (newDiff < 0) {
                    newDiff = -newDiff;
                }
                if (newDiff > oldDiff) {
                    allow = true;
                } else if (oldDiff > reach + other.reach - 10 * 256) {
                    allow = true;
                }
            }
        }
        if (allow) {
            this.posX = newX;
        }
        // Zeroed on every update because Player.onEnter() adds to these offsets rather than
        // assigning them.
        drawOffsetX = 0;
        drawOffsetY = 0;
        // Called on every update, not only when a state is entered, with the kind of whichever
        // state is current.
        onEnter(this.state.kind, time);
    }

    /**
     * True in kind-7 states and in the first segment of kind-11 states. update() never lands a hit
     * on such a target, and drawFighter() draws it only on odd frame counts.
     */
    public boolean isGrounded() {
        return state.kind == 7 || (state.kind == 11 && state.index == 0);
    }

    public abstract void onEnter(int kind, int time);

    /**
     * The order of checks matters. A kind-11 current state refuses every switch, even forced ones
     * and death. A deadState target becomes retreatState with sound 1 regardless of interruptible.
     * Only after that are interruptible and forced consulted.
     */
    public boolean enterState(MoveState target, int time, int direction) {
        // The direction sign is reversed, and reversed again when the fighter is flipped, to get
        // the facing of the new state.
        int newFacing = -direction;
        if (flipped) {
            newFacing = -newFacing;
        }
        if (target == null) {
            return false;
        } else if (state.kind == 11) {
            return false;
        } else if (target == deadState) {
            SamuraiCanvas.playSound(1);
            state = retreatState;
            state.reset(scale(time), time);
            return true;
        } else if (state.interruptible || target.forced) {
            this.facing = newFacing;
            this.state = target;
            state.reset(scale(time), time);
            return true;
        } else {
            return false;
        }
    }

    /**
     * health may go below zero. At 0 or less the fighter is sent toward deadState, which
     * enterState() turns into retreatState. Otherwise modes 1, 2 and 6 each pick a sound and a
     * vibration length and try knockbackState, while any other mode only subtracts health.
     */
    public void applyDamage(int mode, int time, int damage) {
        health -= damage;
        if (health <= 0) {
            enterState(deadState, time, 1);
            GameCanvas.vibrate(200);
        } else {
            switch (mode) {
                case 1:
                    SamuraiCanvas.playSound(20);
                    GameCanvas.vibrate(100);
                    enterState(knockbackState, time, 1);
                    break;
                case 2:
                    SamuraiCanvas.playSound(15);
                    GameCanvas.vibrate(30);
                    enterState(knockbackState, time, 1);
                    break;
                case 6:
                    SamuraiCanvas.playSound(13);
                    GameCanvas.vibrate(60);
                    enterState(knockbackState, time, 1);
                    break;
            }
        }
    }

    public void drawOverlay(Graphics g, int x, int y, int time, boolean flipped) {
    }

    /**
     * Draws nothing while currentImage is null. Otherwise it draws the sprite inside a vertical
     * clip and, where layer reports a reflection at posX, a rippled copy below it.
     */
    public void drawFighter(Graphics g, int ox, int oy, Layer layer) {
        if (currentImage == null) {
            return;
        }
        // Grounded fighters are skipped on even frame counts, which makes them blink.
        int blipFrame = SamuraiCanvas.frameCount % 2;
        if (isGrounded() && blipFrame != 1) {
            return;
        }
        int reflection = layer.reflectionAt(posX);
        int baseY = 94 + drawOffsetY;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int spriteMod = 0;
        if (flipped) {
            spriteMod = DirectGraphics.FLIP_HORIZONTAL;
        }
        // The clip height is capped so the clip never reaches below row 106. With oy 0 the height
        // is 68, and an aerial clip starting at row 71 gets only 35.
        int clipTop = 26;
        if (aerial) {
            clipTop = baseY + 11 + oy;
        }
        int clipBottom = 64 + 4 + oy;
        if (clipTop + clipBottom > 106) {
            clipBottom = 106 - clipTop;
        }
        g.setClip(0, clipTop, 128, clipBottom);
        dg.drawImage(currentImage, ox + drawOffsetX, baseY + oy,
                0, spriteMod);
        if (reflection > 0) {
            int sawOffset = SamuraiCanvas.gameTime / 73;
            int height = currentImage.getHeight();
            // drop is how far the sprite's bottom plus 2 sits above row 94. A negative value is
            // made positive and doubled, so -3 becomes 6.
            int drop = 94 - (baseY + height) + oy + 2;
            if (reflection == 1) {
                drop += 4;
            }
            if (drop < 0) {
                drop = -drop * 2;
            }
            // rippled copy below the sprite, drawn one clipped line at a time
            int lineY = baseY + height + drop;
            int drawY = baseY + 8;
            if (blipFrame == 0) {
                drawY += 4;
                lineY++;
            }
            int lineClip = 106 - lineY - 1;
            // Every other screen row from lineY down to row 106 shows one image row. drawY moves 8
            // while lineY moves 2, so each step samples a source row 6 higher: the copy is upside
            // down and squeezed to a third. cx, from 0 to 3, shifts each row sideways, and
            // sawOffset makes the ripple drift as gameTime grows.
            for (int line = 0; line < lineClip; line += 2) {
                g.setClip(0, lineY, 128, 1);
                int cx = (lineY * 3 + sawOffset) % 7 - 3;
                if (cx < 0) {
                    cx = -cx;
                }
                dg.drawImage(currentImage, ox + drawOffsetX + cx - 1, drawY, 0,
                        spriteMod);
                lineY += 2;
                drawY += 8;
            }
        }
        // Leaves the clip set for the body, not the full screen.
        g.setClip(0, clipTop, 128, clipBottom);
    }

    /**
     * Reads the resource named by kind as six-byte records, one per stage. For stage 3, pad runs
     * from 6 to 17, skipping 12 bytes. Each byte is shifted to its scale, so a health byte of 3
     * gives maxHealth 3072. An exception leaves the remaining fields as they were, and health is
     * refilled from maxHealth either way.
     */
    public void loadStats(char kind) {
        InputStream in = getClass().getResourceAsStream("/" + kind);
        try {
            for (int pad = 6; pad < stage * 6; pad++) {
                in.read();
            }
            damageScale = in.read() << 3;
            speedScale = in.read() << 2;
            weight = in.read() << 3;
            range = in.read() << 6;
            maxHealth = in.read() << 10;
            if (in.read() == 0) {
                blockable = false;
            } else {
                blockable = true;
            }
            in.close();
        } catch (Exception e) {
        }
        health = maxHealth;
    }
}
