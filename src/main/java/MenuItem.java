/*
 * Base type for menu rows: each paints itself, reports its height and focusability, and may
 * consume keys.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
    public abstract void paint(Graphics graphics, int width, int height, int x, int y);

    public abstract boolean isSelectable();

    public void setFocused(boolean focused) {
    }

    public boolean handleKey(int action) {
        return false;
    }

    public abstract int getHeight();
}
