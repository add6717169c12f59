/**
 * A world point in fixed-point units; z is the height above the pitch.
 */
public final class Point3D {
    public int x;
    public int y;
    public int z;

    public Point3D(int x, int y) {
        this(x, y, 0);
    }

    public Point3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
