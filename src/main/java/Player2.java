/**
 * Models a player sprite. Its movement helpers set pendingAction whenever motion starts, and
 * stopMoving clears it. It keeps a sorted queue of up to ten other players, ordered by distance or
 * by route rank, with index cycling through it. Kick and special moves store a raw animation
 * direction and set actionFrames. Its routeMap drives reachability checks and choosing the
 * least-crowded direction.
 */
public final class Player2 extends Sprite {
    public boolean pendingAction = false;
    /**
     * Players of kind 3 are never accepted into the queue.
     */
    public int kind = 1;
    public int level = 1;
    public EdgeTable bounds;
    public EdgeTable routeMap;
    /**
     * There are eleven slots, but the add guards stop at count 10, so the last slot is never
     * filled.
     */
    public Player2[] queue;
    public int count = 0;
    public int index = 0;
    public int baseX;
    public int baseY;
    public int targetX2;
    public int targetY2;
    public int homeX;
    public int homeY;
    public int stopX;
    public int stopY;
    public int actionFrames = 0;
    public int spawnX;
    public int spawnY;
    public int size;
    public int hitWidth;
    public int waitFrames = 0;
    public int timer = 0;
    /** Animation kind for the view (the raw direction, 8 and up for special moves) and whether it runs. */
    public int animationKind;
    public boolean animated;

    public Player2() {
        init();
    }

    public final void setSize(int width) {
        size = width;
        stepSize = size;
        // hitWidth is 176/128 of size. For example, size 640 gives 880.
        hitWidth = size * 176 / 128;
    }

    private void init() {
        setSize(64 * ScreenLayout.unit);
        queue = new Player2[11];
        routeMap = new EdgeTable(1000 * ScreenLayout.unitX >> 7, 1000 * ScreenLayout.unitY >> 7);
        // Sprite's two-argument setSize sets the box to 2176 x 2816, which gives center offsets
        // 1088 and 1728.
        setSize(2176, 2816);
    }

    public final void reset() {
        stepSize = size;
        // A fresh array is allocated, so earlier entries are dropped along with the count and
        // cursor.
        queue = new Player2[11];
        pendingAction = false;
        count = 0;
        index = 0;
    }

    public final int getTargetIndex() {
        // Returns -1 when nothing is queued.
        return count != 0 ? index : -1;
    }

    public final boolean isQueueEmpty() {
        return count == 0;
    }

    public final void addToQueue(Player2 target) {
        if (count < queue.length - 1) {
            if (target.kind == 3) {
                return;
            }
            // The newcomer is written at queue[count] first, because both insert methods read it
            // from there. count is raised only after sorting.
            queue[count] = target;
            insertByDistance();
            count++;
        }
    }

    public final void addToQueueByRank(Player2 teammate) {
        if (count < queue.length - 1) {
            if (teammate.kind == 3) {
                return;
            }
            queue[count] = teammate;
            // When gameState is 1 the queue is ordered by distance; otherwise it is ordered by
            // rank.
            if (PongGame.gameState == 1) {
                insertByDistance();
            } else {
                insertByRank();
            }
            count++;
        }
    }

    /**
     * Shifts right every entry with a smaller getDistance(0), or an equal one and a greater
     * distance to this player. The queue is therefore kept in descending getDistance(0), then
     * ascending distance. Ties leave the newcomer after existing entries.
     */
    private void insertByRank() {
        Player2 teammate = queue[count];
        int distance = TeamController.distanceBetween(teammate, this);
        int index = count - 1;
        while (index >= 0) {
            if (queue[index].routeMap.getDistance(0) < teammate.routeMap.getDistance(0)
                    || queue[index].routeMap.getDistance(0) == teammate.routeMap.getDistance(0)
                    && TeamController.distanceBetween(queue[index], this) > distance) {
                queue[index + 1] = queue[index];
                index--;
            } else {
                queue[index + 1] = teammate;
                return;
            }
        }
        queue[index + 1] = teammate;
    }

    /**
     * Insertion step for ascending distance to this player. Entries at an equal distance stay
     * ahead of the newcomer.
     */
    private void insertByDistance() {
        Player2 teammate = queue[count];
        int distance = TeamController.distanceBetween(teammate, this);
        int index = count - 1;
        while (index >= 0) {
            if (TeamController.distanceBetween(queue[index], this) > distance) {
                queue[index + 1] = queue[index];
                index--;
            } else {
                queue[index + 1] = teammate;
                return;
            }
        }
        queue[index + 1] = teammate;
    }

    public final void setBounds(EdgeTable bounds) {
        this.bounds = bounds;
        // The table passed in is shifted in place by minus the center offsets, so the caller's
        // object changes too.
        this.bounds.move(-centerOffsetX, -centerOffsetY);
    }

    public final void moveToTarget() {
        moveTowards(targetX2, targetY2);
    }

    public final void moveToStopOffset(int offset) {
        moveTowards(stopX, stopY + offset);
    }

    public final void moveToHome() {
        moveTowards(homeX, homeY);
    }

    public final void moveToSpawn() {
        moveTowards(spawnX, spawnY);
    }

    public final void teleportToStop() {
        setPosition(stopX, stopY);
    }

    public final void markPending() {
        pendingAction = true;
    }

    public final void stopMoving() {
        super.stopMoving();
        pendingAction = false;
    }

    /**
     * Sprite.turnAndMove dispatches here, so kicks and specials also mark the player pending when
     * motion starts.
     */
    public final void moveAlongDirection() {
        super.moveAlongDirection();
        if (moving) {
            markPending();
        }
    }

    public final void setDirection(int direction) {
        super.setDirection(direction);
    }

    public final void clearQueue() {
        count = 0;
        index = 0;
    }

    public final void nextQueueIndex() {
        // After the last entry it wraps to 0. With count 0, index stays 0.
        if (index < count - 1) {
            index++;
        } else {
            index = 0;
        }
    }

    public final void moveToPoint(Ball point) {
        moveTowards(point.x, point.y);
    }

    public final void moveTowards(int targetX, int targetY) {
        super.moveTowards(targetX, targetY);
        if (moving) {
            markPending();
        }
    }

    public final void moveTowardsWithDirection(int targetX, int targetY, int direction) {
        // Calls Sprite's moveTowards directly, so pendingAction is not set. changeDirection then
        // stores the given code unwrapped.
        super.moveTowards(targetX, targetY);
        changeDirection(direction);
    }

    public final void performKick(int direction) {
        // Codes 13 and 11 step left (6), and every other code steps right (2). The raw code then
        // becomes the stored direction for 7 action frames.
        if (direction == 13 || direction == 11) {
            turnAndMove(6);
        } else {
            turnAndMove(2);
        }
        changeDirection(direction);
        actionFrames = 7;
    }

    public final void performSpecial() {
        stepSize = size * 2;
        moveAlongDirection();
        // Doubles the step, dashes along the current direction, then stores direction + 26, for
        // example 2 becomes 28, for 10 frames.
        changeDirection(getDirection() + 26);
        actionFrames = 10;
    }

    public final boolean isReachable(int x, int y) {
        // startX of -1 selects a lookup through contains. Otherwise startX and startY act as
        // half-sizes of a box around the point.
        if (routeMap.startX == -1) {
            return routeMap.contains(x, y);
        }
        return isWithinBounds(x, y, routeMap.startX, routeMap.startY);
    }

    public final int getBestDirection(int id, int steps) {
        return computeBestDirection(id, steps);
    }

    /**
     * Looks at id+1, id-1, up to id±steps, keeping the lowest getCount. +step is tried before
     * -step, and ties keep the earlier one. The result is wrapped once into 0..7. For example, id
     * 1 with -1 best returns 7.
     */
    public final int computeBestDirection(int id, int steps) {
        int bestDirection = id;
        int step = 1;
        while (step <= steps) {
            if (routeMap.getCount(bestDirection) > routeMap.getCount(id + step)) {
                bestDirection = id + step;
            }
            if (routeMap.getCount(bestDirection) > routeMap.getCount(id - step)) {
                bestDirection = id - step;
            }
            step++;
        }
        if (bestDirection > 7) {
            bestDirection -= 8;
        } else if (bestDirection < 0) {
            bestDirection += 8;
        }
        return bestDirection;
    }

    public final boolean isNear(int ballY) {
        // The window is exclusive on both sides. For example, stepSize 320 accepts a center y
        // strictly within ±640 of ballY.
        return y + centerOffsetY > ballY - (stepSize << 1) && y + centerOffsetY < ballY + (stepSize << 1);
    }

    /**
     * With waitFrames 2 it returns false twice, then true on the third call, clamping the counter
     * at 0.
     */
    public final boolean tickWait() {
        waitFrames--;
        if (waitFrames < 0) {
            waitFrames = 0;
            return true;
        }
        return false;
    }
}
