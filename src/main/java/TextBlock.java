/*
 * A non-selectable menu item that wraps its text to a fixed width once, at construction, and
 * paints the lines in black, stacked by the small bold system font's line height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends MenuItem {

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
    private String[] lines;
    private int width;

    @Override
    public final boolean isSelectable() {
        return false;
    }

    public TextBlock(String title, String text, int width) {
        this.width = width;
        this.lines = TextWrapper.wrap(text, font, this.width);
    }

    @Override
    public final void paint(Graphics g, int width, int height, int x, int y) {
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.setColor(0x000000);
            g.drawString(lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getHeight() {
        // Empty text wraps to no lines but still reserves one line of height.
        return Math.max(1, lines.length) * lineHeight;
    }
}
