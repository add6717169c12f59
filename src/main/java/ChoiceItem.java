import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A choice in a form. Type 1 lists all its options and up/down move inside it; type 0 shows its
 * label and the current option, fire cycles the option and up/down are left to the form.
 */
public final class ChoiceItem extends MenuItem {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static int lineHeight = font.getHeight() + 2;
    private String label;
    private int type;
    private Vector options = new Vector();
    private boolean focused;
    public int selectedIndex;

    public ChoiceItem(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public final void appendItem(String text, Image image) {
        options.addElement(text);
    }

    public final void setSelectedIndex(int index, boolean selected) {
        // A saved index outside the options (an older store) falls back to the first.
        selectedIndex = (index >= 0 && index < options.size()) ? index : 0;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Actions: 0 up, 1 down, 2 fire. Returns false when the form should move the focus. */
    public final boolean handleKey(int action) {
        int count = options.size();
        if (type == 1) {
            if (action == 0) selectedIndex = (selectedIndex + count - 1) % count;
            else if (action == 1) selectedIndex = (selectedIndex + 1) % count;
            return true;
        }
        if (action == 2) {
            selectedIndex = (selectedIndex + 1) % count;
            return true;
        }
        return false;
    }

    public final int getHeight() {
        return (type == 1 ? options.size() + 1 : 2) * lineHeight + 4;
    }

    public final void paint(Graphics g, int width, int height, int x, int y) {
        g.setFont(font);
        int w = width - 2 * x;
        if (focused && type == 0) {
            ImageUtils.fillRectPixels(g, width, height, x, y, w, 2 * lineHeight, ListMenu.colors[2]);
        }
        g.setColor(0x000000);
        g.drawString(label, x + 2, y, Graphics.TOP | Graphics.LEFT);
        if (type == 0) {
            g.setColor(focused ? 0xFFFFFF : 0x882233);
            g.drawString("< " + options.elementAt(selectedIndex) + " >", width >> 1, y + lineHeight,
                    Graphics.TOP | Graphics.HCENTER);
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            int rowY = y + (i + 1) * lineHeight;
            if (i == selectedIndex) {
                ImageUtils.fillRectPixels(g, width, height, x, rowY, w, lineHeight, ListMenu.colors[2]);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x882233);
            }
            g.drawString((String) options.elementAt(i), x + 8, rowY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
