/**
 * Computes the playfield geometry in fixed-point units of 1/128 pixel, from a base size fixed at
 * 308 x 480. The constructor writes the static fields, so every instance overwrites values that
 * all classes read. The final fields are derived offsets and sizes around the field's centre.
 */
public final class ScreenLayout {

    public static int screenWidth;
    public static int screenHeight;
    public static int baseWidth;
    public static int baseHeight;
    public static int unit;
    public static int unitX;
    public static int unitY;
    public static int doubleUnitX;
    public static int fiveUnitY;
    public static int maxX;
    public static int maxY;
    public final int leftEdge;
    public final int rightEdge;
    public int fourUnitX;
    public final int leftOuter;
    public final int rightOuter;
    public final int centerY;
    public final int centerX;
    public final int innerLeft;
    public final int innerTop;
    public final int innerHeight;
    public final int innerWidth;
    public final int smallHeight;
    public final int farLeft;
    public final int farWidth;
    public final int outerHeight;
    public final int bottomBarHeight;
    public int gridStepA;
    public int gridStepB;
    public int gridStepC;
    

    public ScreenLayout(int width, int height) {
        baseWidth = 308;
        baseHeight = 480;        
	// 308 << 7 = 39424 and 480 << 7 = 61440.
	screenWidth = (baseWidth << 7);
        screenHeight = (baseHeight << 7);       
        unitX = 512;
        unitY = 512;
        // Integer division, so 512 / 100 gives 5.
        unit = unitX/100;
        doubleUnitX = 2 * unitX;
        fiveUnitY = 5 * unitY;
        // 39424 - 1024 = 38400, and 61440 - 2560 = 58880.
        maxX = screenWidth - (2 * unitX);
        maxY = screenHeight - (5 * unitY);
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
        // 915 * 512 / 100 truncates to 4684, so innerTop is 30720 - 4684 = 26036.
        innerTop = centerY - ((915 * unitY) / 100);
        innerLeft = centerX - ((915 * unitX) / 100);
        innerHeight = ((1830 * unitY) / 100);
        innerWidth = ((1832 * unitX) / 100);
        smallHeight = ((550 * unitY) / 100);
        leftEdge = centerX - ((549 * unitX) / 100);
        rightEdge = centerX + ((549 * unitX) / 100);
        fourUnitX = unitX * 4;
        farLeft = centerX - ((2016 * unitX) / 100);
        farWidth = ((4032 * unitX) / 100);
        outerHeight = ((1650 * unitY) / 100);
        // leftEdge is 19712 - 2810 = 16902 and outerHeight is 8448, so leftOuter is 8454.
        leftOuter = leftEdge - outerHeight;
        rightOuter = rightEdge + outerHeight;
        bottomBarHeight = (11 * unitY);
        // (58880 - 2560) / 3 = 18773.
        gridStepA = (maxY - fiveUnitY) / 3;
        gridStepB = (maxY - fiveUnitY) / 4;
        // This replaces the previous value, so gridStepB ends as (38400 - 1024) / 4 = 9344.
        gridStepB = (maxX - doubleUnitX) / 4;
        gridStepC = (maxY - fiveUnitY) / 6;

    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }
}
