import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames. Kit sheets are placed by the feet (the frame's bottom centre at x,
 * y); the other sheets are drawn from their top left corner.
 */
public final class Sprite2 {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private boolean byFeet;

    /** A kit sheet: name has no extension, and the frame width follows from the columns. */
    public Sprite2(int columns, int rows, String name, int frameHeight) {
        image = ImageUtils.loadImage(name + ".png");
        this.frameWidth = image.getWidth() / columns;
        this.frameHeight = frameHeight;
        byFeet = true;
    }

    public Sprite2(String name, int frameWidth, int frameHeight) {
        image = ImageUtils.loadImage(name);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final void paintFrame(int row, int column, int x, int y, Graphics g) {
        if (byFeet) {
            x -= frameWidth >> 1;
            y -= frameHeight;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - column * frameWidth, y - row * frameHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
