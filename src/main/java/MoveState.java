public class MoveState {
    public int[] lengths;
    public int[] heights;
    public int[] widths;
    public int[] types;
    public int count;
    public int index;
    public boolean blocked;
    public MoveState next;
    public int position;
    public int kind;
    public int value;
    public int timer;
    public int step;
    public int delta = 0;
    public boolean frozen = false;
    public int level;
    private int seed;
    private MoveState owner;
    public boolean flag;

    public boolean isDue(int interval, int level) {
        // Due means level has passed the start by half the interval plus seed % interval; a
        // negative seed can pull that earlier, and an interval of 0 throws.
        return level > this.level + interval / 2 + this.seed % interval;
    }

    public MoveState(int anim, boolean block, MoveState next, int position) {
        this.kind = position;
        this.count = anim;
        this.blocked = block;
        this.owner = next;
        this.flag = false;
        this.lengths = new int[anim];
        this.heights = new int[anim];
        this.widths = new int[anim];
        this.types = new int[anim];
        if (anim != 1) {
            for (int i = 0; i < anim; i++) {
                this.lengths[i] = 0;
                this.heights[i] = 0;
                this.widths[i] = 0;
                this.types[i] = 0;
            }

        } else {
            // A single-segment state has length -1, so findSegment never moves past it.
            this.lengths[0] = -1;
        }
    }

    public void reset(int newSeed, int spriteHeight) {
        this.position = newSeed;
        this.level = spriteHeight;
        this.clearState();
        // seed may be negative because nextInt() can be negative, and it spreads out when isDue
        // fires.
        this.seed = SamuraiCanvas.random.nextInt() % 65536;
        this.findSegment(newSeed);
    }

    public void copyFrom(MoveState otherState, int newSeed, int spriteHeight) {
        // The position is taken from the other state, but the segment search uses newSeed.
        this.position = otherState.position;
        this.level = spriteHeight;
        this.clearState();
        this.seed = SamuraiCanvas.random.nextInt() % 65536;
        this.findSegment(newSeed);
    }

    public boolean contains(int kind) {
        for (int i = this.index; i < this.count; ++i) {
            if (this.types[i] == kind) {
                return true;
            }
        }

        return false;
    }

    public void clearState() {
        this.step = -1;
        this.next = this.owner;
        this.timer = 0;
    }

    public int findSegment(int position) {
        this.index = -1;
        int max = 0;
        int pos = this.position;

        // With no segments, findSegment returns -1 and leaves index at -1.
        if (this.count < 1) {
            return -1;
        } else {
            do {
                ++this.index;
                if (this.index >= this.count) {
                    // Running past the last segment gives -1 and clears value, unless a length was
                    // -1, which pins the last segment.
                    if (max != -1) {
                        this.value = 0;
                        this.index = -1;
                        return -1;
                    }
                    this.index--;
                    this.value = this.types[this.index];
                    return this.index;
                }
                max = this.lengths[this.index];
                // delta is how far position lies past the start of the segment being tested.
                this.delta = position - pos;
                pos += max;
            } while (position > pos);

            this.value = this.types[this.index];
            return this.index;
        }
    }
}
