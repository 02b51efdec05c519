/**
 * Drives a computer fighter built on Hero that reacts to the hero each tick. When the hero's
 * current move becomes due and has segments of type 1 or 6 still ahead, this fighter is stunned.
 * If instead type 2 is ahead and the hero is in reach, it falls, kicks or guards, picked by time
 * bits. Otherwise, within 200 pixels, it dashes toward or away when out of reach, or crouches or
 * flinches when close. resetAt loads 'p' stats after the inherited reset, and faces it flipped
 * with imageX 83, which Hero.enterState checks to choose the death sound.
 */
public class Enemy extends Hero {
    public void resetAt(int startX, int startY, int stageNo) {
        this.reach = 5120;
        super.resetAt(startX, startY, stageNo);
        this.loadStats('p');
        this.flipped = true;
        this.imageX = 83;
    }

    public void unload() {
    }

    public void onTick(int time, Fighter hero) {
        // dist is the horizontal distance in position units, stored times 256, so 5120 stands for
        // 20 pixels.
        int dist = this.posX - hero.posX;
        if (dist < 0) {
            dist = -dist;
        }

        // The hero's move is judged against this fighter's range as the interval, with the hero's
        // own random seed, so reaction timing varies per move.
        boolean justDue = hero.state.isDue(this.range, time);

        if (justDue && hero.state.contains(1)) {
            this.enterState(this.stunState, time, 1);
        } else if (justDue && hero.state.contains(6)) {
            this.enterState(this.stunState, time, 1);
        } else if (justDue && hero.state.contains(2)) {
            // Reach test: at dist 10240 (40 pixels) and hero reach 5120, 5120 < 5120 fails, so no
            // reaction.
            if (this.state != this.fallState && dist - 5120 < hero.reach) {
                // Time bits pick the reaction: two of four values fall, and kick or guard happen
                // only when not blockable.
                switch ((time >> 2) % 4) {
                    case 0:
                    case 1:
                        this.enterState(this.fallState, time, 1);
                        break;
                    case 2:
                        if (!this.blockable) {
                            this.enterState(this.kickState, time, 1);
                        }
                        break;
                    case 3:
                        if (!this.blockable) {
                            this.enterState(this.guardState, time, 1);
                        }
                }
            }
        } else if (dist < 51200) {
            // dist 51200 is 200 pixels. Out of reach, it acts at most once per 500 time units,
            // measured from lastActionTime.
            if (dist - 5120 >= hero.reach) {
                if (time - this.lastActionTime > 500) {
                    this.lastActionTime = time;
                    this.tryStateChange(time);
                    // nextInt() % 5 ranges over -4..4. Results 0 and 2 dash forward and 1 dashes
                    // back; the rest leave the fighter where it is.
                    switch (SamuraiCanvas.random.nextInt() % 5) {
                        case 0:
                        case 2:
                            this.enterState(this.dashState, time, 1);
                            break;
                        case 1:
                            this.enterState(this.dashState, time, -1);
                    }
                }
            } else {
                this.tryStateChange(time);
                // In reach, a time bit alternates between crouch and a flinch that happens only
                // when not blockable.
                switch ((time >> 2) % 2) {
                    case 0:
                        this.enterState(this.crouchState, time, 1);
                        break;
                    case 1:
                        if (!this.blockable) {
                            this.enterState(this.flinchState, time, 1);
                        }
                }
            }
        }
    }
}
