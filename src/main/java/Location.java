/**
 * The ball's place as GameController reports it: world x and y, and height z.
 */
public final class Location {
    public int x;
    public int y;
    public int z;
}
