/**
 * Models a move made of count segments, each with a length, an x and y speed, and a type. reset or
 * copyFrom start it at a position and time, draw a random seed for isDue, restore the default next
 * state, and locate the segment holding the position. findSegment walks lengths cumulatively from
 * the start position, leaving index, type and delta (the offset into the segment). contains scans
 * types from the current segment onward. next, nextDirection and heldKey hold a move queued while
 * this one runs. A single-segment state gets length -1, which findSegment keeps on its last
 * segment.
 */
public class MoveState {
    public int[] lengths;
    public int[] speedsX;
    public int[] speedsY;
    public int[] types;
    public int count;
    public int index;
    public boolean interruptible;
    public MoveState next;
    public int position;
    public int kind;
    public int type;
    public int nextDirection;
    public int heldKey;
    public int delta = 0;
    public boolean forced = false;
    public int startTime;
    private int seed;
    private MoveState defaultNext;
    public boolean halfSpeed;

    public boolean isDue(int interval, int time) {
        // Due means time has passed the start by half the interval plus seed % interval; a
        // negative seed can pull that earlier, and an interval of 0 throws.
        return time > this.startTime + interval / 2 + this.seed % interval;
    }

    public MoveState(int count, boolean interruptible, MoveState next, int kind) {
        this.kind = kind;
        this.count = count;
        this.interruptible = interruptible;
        this.defaultNext = next;
        this.halfSpeed = false;
        this.lengths = new int[count];
        this.speedsX = new int[count];
        this.speedsY = new int[count];
        this.types = new int[count];
        if (count != 1) {
            for (int i = 0; i < count; i++) {
                this.lengths[i] = 0;
                this.speedsX[i] = 0;
                this.speedsY[i] = 0;
                this.types[i] = 0;
            }

        } else {
            this.lengths[0] = -1;
        }
    }

    public void reset(int position, int time) {
        this.position = position;
        this.startTime = time;
        this.clearState();
        // nextInt() may be negative, so seed spans -65535..65535, which can make isDue fire early.
        this.seed = SamuraiCanvas.random.nextInt() % 65536;
        this.findSegment(position);
    }

    public void copyFrom(MoveState otherState, int position, int time) {
        // The start position is taken from the other state, but the segment search uses position.
        this.position = otherState.position;
        this.startTime = time;
        this.clearState();
        this.seed = SamuraiCanvas.random.nextInt() % 65536;
        this.findSegment(position);
    }

    public boolean contains(int kind) {
        // Only the current segment and those after it count; finished segments are ignored.
        for (int i = this.index; i < this.count; ++i) {
            if (this.types[i] == kind) {
                return true;
            }
        }

        return false;
    }

    public void clearState() {
        this.heldKey = -1;
        this.next = this.defaultNext;
        this.nextDirection = 0;
    }

    public int findSegment(int position) {
        this.index = -1;
        int length = 0;
        // Starting at position 1000 with lengths 200 and 300, a lookup of 1350 passes end 1200,
        // stops in segment 1 at end 1500, and sets delta to 150.
        int end = this.position;

        if (this.count < 1) {
            return -1;
        } else {
            do {
                ++this.index;
                if (this.index >= this.count) {
                    // Running past the last segment gives -1 and clears type, unless a length was
                    // -1, which pins the last segment.
                    if (length != -1) {
                        this.type = 0;
                        this.index = -1;
                        return -1;
                    }
                    this.index--;
                    this.type = this.types[this.index];
                    return this.index;
                }
                length = this.lengths[this.index];
                // delta is taken before this segment's length is added, so it measures from the
                // segment's start.
                this.delta = position - end;
                end += length;
            } while (position > end);

            this.type = this.types[this.index];
            return this.index;
        }
    }
}
