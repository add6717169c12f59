/**
 * A player as GameController reports it to the view: centre, animation kind (an index into
 * GameView.cellTable), whether the animation runs, and velocity.
 */
public final class Target {
    public int x;
    public int y;
    public int kind;
    public boolean animated;
    public int dx;
    public int dy;
}
