// View Projection: The Camera
public final class IsometricCamera
{
    /**
     * Camera position in world units; only x and y are read or changed.
     */
    private Point3D camera;

    public IsometricCamera()
    {
        camera = new Point3D(0, 0);
    }

    public final void centerOn(Point3D point)
    {
        moveTo(point.x, point.y);
    }

    public final void projectTo(Point3D point, Point out, int screenWidth, int screenHeight)
    {
        int dx = point.x - camera.x;
        int dy = point.y - camera.y;
        int z = point.z;

        // Shifts bind looser than + and -, so this is ((9dx - 3dy) / 8 - z / 2) * 4 / 512. For dx
        // = 512, dy = 0, z = 0 it gives 576 * 4 >> 9 = 4, then 4 * 3 >> 1 = 6 pixels right of the
        // screen centre.
        int viewX = ((9 * dx - 3 * dy >> 3) - (z >> 1)) * 4 >> 9;
        int viewY = ((2 * (9 * dy + 3 * dx) >> 3) / 3 - (z << 1)) * 4 >> 9;

        out.x = viewX * 3 >> 1;
        out.y = viewY * 3 >> 1;
        out.x += screenWidth >> 1;
        out.y += screenHeight >> 1;
    }

    public final void projectAll(int[] positionsX, int[] positionsY, int[] sortKeys,
            int[] outX, int[] outY, int screenWidth, int screenHeight)
    {
        // Uses the same projection as projectTo, with sortKeys as the height, and every array must
        // be at least as long as positionsX.
        for (int i = positionsX.length - 1; i >= 0; i--)
        {
            int dx = positionsX[i] - camera.x;
            int dy = positionsY[i] - camera.y;
            int z = sortKeys[i];

            outX[i] = ((9 * dx - 3 * dy >> 3) - (z >> 1)) * 4 >> 9;
            outY[i] = ((2 * (9 * dy + 3 * dx) >> 3) / 3 - (z << 1)) * 4 >> 9;
            
            outX[i] = outX[i] * 3 >> 1;
            outY[i] = outY[i] * 3 >> 1;
            
            outX[i] += screenWidth >> 1;
            outY[i] += screenHeight >> 1;
        }
    }

    private void moveTo(int x, int y)
    {
        // Each call eases the camera one eighth of the way to the target: from 0 towards 800 it
        // moves to 100, then to 187.
        camera.x = camera.x * 7 + x >> 3;
        camera.y = camera.y * 7 + y >> 3;

        int clampX = 0;
        int clampY = 0;

        // The clamp runs after easing and keeps the camera 2560 units inside the ScreenLayout x
        // bounds and 5888 inside the y bounds.
        if (camera.x < ScreenLayout.doubleUnitX + 2560) camera.x = ScreenLayout.doubleUnitX + 2560;
        if (camera.x > ScreenLayout.maxX - 2560) camera.x = ScreenLayout.maxX - 2560;
        if (camera.y < ScreenLayout.fiveUnitY + 5888) camera.y = ScreenLayout.fiveUnitY + 5888;
        if (camera.y > ScreenLayout.maxY - 5888) camera.y = ScreenLayout.maxY - 5888;
    }
}
