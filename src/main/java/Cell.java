/**
 * A match to set up: the player's team, the opponent, and whether a draw may stand.
 */
public final class Cell {
    public int team, opponent;
    public boolean drawAllowed;
}
