/**
 * Holds the direction from one player to another, the next code clockwise, and the distance
 * between them.
 */
public final class Direction {
    public int direction;
    public int nextDirection;
    public int distance;
    private static int firstCenterX;
    private static int firstBottom;
    private static int secondCenterX;
    private static int secondBottom;

    public final void update(Player2 source, Player2 target) {
        direction = getDirection(source, target);
        // Wraps 7 back to 0 so nextDirection stays in the 0..7 range.
        nextDirection = direction + 1;
        if (nextDirection > 7) {
            nextDirection = 0;
        }
        distance = TeamController.distanceBetween(source, target);
    }

    // Returns one of the eight direction codes (0..7) relating source to target
    public static final int getDirection(Sprite source, Sprite target) {
        firstCenterX = source.x + source.centerOffsetX;
        secondCenterX = target.x + target.centerOffsetX;
        secondBottom = target.y + target.centerOffsetY;
        firstBottom = source.y + source.centerOffsetY;

        // source is to the right of target (or level with it)
        if (firstCenterX >= secondCenterX) {
            if (isRightSide()) {
                if (isBelowDominant()) {
                    return 0;

                }
                return 1;

            }
            if (isAboveDominant()) {
                return 3;
            }
            return 2;

        }

        if (isLeftSide()) {
            if (isBelowDominant()) {
                return 7;
            }
            return 6;
        }

        if (isAboveDominant()) {
            return 4;
        }
        return 5;
    }

    // True when the first sprite is not left of and not below the second one.
    public static final boolean isRightSide() {
        return (firstCenterX >= secondCenterX && firstBottom <= secondBottom);
    }

    // True when the first sprite is not right of and not below the second one.
    public static final boolean isLeftSide() {
        return (firstCenterX <= secondCenterX && firstBottom <= secondBottom);
    }

    // True when the second sprite is lower by at least the horizontal distance.
    public static final boolean isBelowDominant() {
        return secondBottom - firstBottom >= Math.abs(secondCenterX - firstCenterX);
    }

    // True when the first sprite is lower by at least the horizontal distance.
    public static final boolean isAboveDominant() {
        return firstBottom - secondBottom >= Math.abs(secondCenterX - firstCenterX);
    }
}
