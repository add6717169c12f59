/**
 * The match ball. lastSide is the side that last played it; stopX and stopY keep where
 * play stopped, for the restart; cooldown keeps the last kicker from taking it straight back.
 */
public final class Ball extends Sprite {
    public int lastSide = 0;
    public int stopX;
    public int stopY;
    /** While set, a ball in the goal mouth is held by the net (PongGame.clampBall). */
    public boolean bounceEnabled = true;
    public Player2 lastKicker;
    public int cooldown;
    /** Counts kicks, so a keeper rolls once a shot. */
    public int kicks;

    public Ball() {
        setSize(640, 640);
        setFriction(120);
        setBounce(64);
    }

    /** Stops the ball dead on the ground, free for anybody. */
    public final void hold() {
        stopMoving();
        lastKicker = null;
        cooldown = 0;
    }

    /** Once a frame, before the ball moves. */
    public final void step() {
        if (cooldown > 0) cooldown--;
    }

    /** Kicks from where the ball is toward (tx, ty); speed is the step per frame, lift the spin. */
    public final void kick(Player2 kicker, int side, int tx, int ty, int speed, int lift) {
        stopMoving();
        stepSize = speed;
        moveTowards(tx, ty);
        requestStop();
        setSpin(lift);
        lastSide = side;
        lastKicker = kicker;
        cooldown = 8;
        kicks++;
    }
}
