public final class EdgeTable {

    public int startX = -1, startY = -1;
    public int left, top, right, bottom;

    // center of rectangle
    public int centerX, centerY;
    public int offsetX = 0, offsetY = 0;

    // width and height
    public int width, height;

    // current position
    public int currentX = 0, currentY = 0;

    // direction data
    private Direction[] entries;

    // direction counts
    private int[] counts;

    // count of active directions
    public int count = 0;

    public EdgeTable(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        // Ten slots, one more than add() ever fills: count stops at 9, so a tenth add keeps
        // overwriting slot 9 while still adding to counts.
        this.entries = new Direction[ 10 ];
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new Direction();
        }
        // counts holds eight buckets, indexed by each entry's direction and nextDirection, so both must
        // stay in 0..7.
        this.counts = new int[ 8 ];
    }

    /**
     * right and bottom are exclusive edges, and the center rounds toward left/top: left 10, width
     * 5 gives right 15 and centerX 12.
     */
    public EdgeTable(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;

        this.width = width;
        this.height = height;

        this.right = this.left + this.width;
        this.bottom = this.top + this.height;

        this.centerX = this.left + this.width / 2;
        this.centerY = this.top + this.height / 2;

        // The current position starts at the center, so offsets stay zero until move() is called.
        currentX = this.centerX;
        currentY = this.centerY;

        this.entries = new Direction[ 10 ];
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new Direction();
        }
        this.counts = new int[ 8 ];
    }

    /** add an entry for the given pair and update the direction counts */
    public final void add(Player2 a, Player2 b) {
        // The slot at count is reused and refilled in place, not replaced.
        this.entries[ this.count ].update(a, b);

        // direction and nextDirection must each be 0..7, or this throws ArrayIndexOutOfBoundsException.
        this.counts[ this.entries[ this.count ].direction ]++;
        this.counts[ this.entries[ this.count ].nextDirection ]++;

        // sort
        if (this.count > 0)
            sortEntries();

        // advance unless the table is full
        if (this.count < (this.entries.length-1)) this.count++;
    }

    // insert the newest entry in order of distance
    private void sortEntries() {
        // Insertion step: entries below count are already sorted by distance, and shifting up one
        // slot needs room at count+1 or at count.
        Direction entry = this.entries[ this.count ];
        int i;
        for (i = (this.count - 1); i >= 0; i--) {
            // A strict less-than keeps equal distances in arrival order.
            if (entry.distance < this.entries[ i ].distance) {
                this.entries[ i + 1 ] = this.entries[ i ];
            } else {
                break;
            }
        }
        this.entries[ i + 1 ] = entry;
    }

    /** clear the entry */
    public final void clear() {
        // Only count and counts are reset; the Direction objects stay and are overwritten by later
        // adds.
        this.count = 0;
        for (int i = 0; i < this.counts.length; i++)
            this.counts[ i ] = 0;
    }

    /** distance of the entry at index */
    public final int getDistance(int index) {
        // With an empty table this returns Integer.MAX_VALUE; index is not checked against count.
        if (this.count == 0) return Integer.MAX_VALUE;
        return this.entries[ index ].distance;
    }

    /** return the counter */
    private int countAt(int index) {
        // Wraps only one turn around eight: 8 gives 0, -1 gives 7, but 16 or -9 still land out of
        // range.
        if (index > 7) index -= 8;
        else if (index < 0) index += 8;
        return this.counts[ index ];
    }

    public final int getCount(int index) {
        return this.countAt(index);
    }

    /** move center */
    public final void move(int px, int py) {
        this.currentX += px;
        this.currentY += py;
        // The offset is center minus current, so it points back toward the center: moving +3 in x
        // gives offsetX -3.
        this.offsetX = this.centerX - this.currentX;
        this.offsetY = this.centerY - this.currentY;
    }

    public final boolean contains(int cx, int cy) {
        // A strict test, so points on the edges count as outside.
        if ((cx > this.left) && (cx < this.right) &&
                (cy > this.top) && (cy < this.bottom)) return true;
        return false;
    }
}
