/**
 * A grid position with a blocked flag.
 */
public final class Cell {
    public int row, col;
    public boolean blocked;
}
