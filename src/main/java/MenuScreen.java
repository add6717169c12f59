/*
 * Full-screen menu stacking MenuItem rows between a title bar and a bottom bar with softkey
 * labels, scrolling when the rows are taller than the space between the bars. Keys move focus
 * between adjacent selectable rows after giving the focused row first chance to consume them, or
 * scroll by one text line when the current row cannot take focus, and the offset is then clamped
 * to the content. Softkeys -6 and -7 fire the left and right commands through the listener. update
 * pauses the app and switches to a help overlay that fire dismisses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static int fontHeight = font.getHeight();
    public static int[] palette = ListMenu.colors;

    private int bottomBarHeight = 18;
    private int topBarHeight = 18;
    private int scrollBarInset = 0;

    /**
     * Derived once at construction from the canvas size and bar heights; they are not recomputed
     * later.
     */
    private int listTop = topBarHeight;
    private int listRight = getWidth();
    private int listHeight = getHeight() - bottomBarHeight - topBarHeight;

    private Vector items = new Vector();
    /**
     * Heights cached at add time; paint lays rows out from these, while scrollToItem asks the
     * items again.
     */
    private Vector itemHeights = new Vector();
    private int totalHeight = 0;
    private int scrollOffset = 0;
    private int scrollStep = TextBlock.lineHeight;
    private CommandListener listener = null;
    private Command rightCommand = null;
    private Command leftCommand = null;
    private String title;
    private int selectedIndex = 0;
    private boolean helpShown = false;

    public MenuScreen(String title) {
        this.title = new String(title);
    }

    private boolean isScrollable() {
        if (this.totalHeight > this.listHeight) return true;
        return false;
    }

    public final void showMessage(String message) {
        addItem(new TextBlock(null, message, (getWidth() - 12)));
    }

    public final MenuItem getItem(int index) {
        return (MenuItem) this.items.elementAt(index);
    }

    /**
     * Only a selectable first item gets initial focus; selectedIndex starts at 0 either way.
     */
    public final void addItem(MenuItem item) {
        if (this.items.size() == 0 && item.isSelectable()) item.setFocused(true);
        this.items.addElement(item);
        this.totalHeight += item.getHeight();
        this.itemHeights.addElement(new Integer(item.getHeight()));
    }

    private void drawScrollBar(Graphics graphics) {
        if (!isScrollable()) return;
        int offset = 0;
        graphics.setColor(palette[ 0 ]);
        // The track is a 4-pixel strip at the list's right edge, spanning the list's height.
        graphics.fillRect(this.listRight + this.scrollBarInset - 4, this.listTop, 4, this.listHeight);
        graphics.setColor(palette[ 1 ]);

        // FORCE PIXEL FILL
        int width = getWidth();
        int height = getHeight();
        int x =  this.listRight + this.scrollBarInset - 4;
        // Thumb position and size scale the visible window onto the track: with totalHeight 400,
        // listHeight 200 and scrollOffset 100, y is listTop+50 and scrolledSize is 300*200/400 =
        // 150, giving a 100-pixel thumb, half the track for half the content.
        int y = this.listTop + (this.scrollOffset * this.listHeight) / this.totalHeight;
        int scrolledSize = (this.scrollOffset + this.listHeight) * this.listHeight / this.totalHeight;
        ImageUtils.fillRectPixels(graphics, width, height, x, y, 4, scrolledSize - ((this.scrollOffset * this.listHeight) / this.totalHeight), palette[2]);
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        // paint background
        graphics.drawImage(GameScreen.backgroundImage, 0, 0, 20);
        // The help overlay replaces the list: strings 30 and 41 are drawn centred, the second
        // wrapped to the width minus 10 with 25 pixels per line.
        if (helpShown) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.setColor(0);
            graphics.drawString(LocalizedText.getInstance().getString(30), getWidth() >> 1, getHeight() >> 1, 17);
            String helpText = LocalizedText.getInstance().getString(41);
            String[] lines = TextWrapper.wrap(helpText, graphics.getFont(), getWidth() - 10);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[ i ], getWidth() >> 1, (getHeight() >> 1) + 30 + 25 * i, 17);
            }
            return;
        }
        int y = 0;
        // Rows are drawn at their summed heights minus scrollOffset, below the top bar; the bars
        // are painted afterwards so they cover rows scrolled under them.
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem listItem;
            (listItem = (MenuItem) this.items.elementAt(i)).paint(graphics, getWidth(), getHeight(), 5, y - this.scrollOffset + this.topBarHeight);
            y += ((Integer) this.itemHeights.elementAt(i)).intValue();
        }
        graphics.setColor(palette[ 0 ]);
        graphics.fillRect(0, 0, getWidth(), this.topBarHeight);
        graphics.fillRect(0, getHeight() - this.bottomBarHeight, getWidth(), this.bottomBarHeight);
        graphics.setColor(0x00FFFFFF);
        graphics.fillRect(0, this.topBarHeight - 2, getWidth(), 2);
        graphics.fillRect(0, getHeight() - this.bottomBarHeight - 2, getWidth(), 2);
        graphics.setColor(0);
        graphics.drawString(this.title, getWidth() >> 1, ((this.topBarHeight - fontHeight) >> 1), 17);
        graphics.setColor(0);
        if (leftCommand != null) drawLeftLabel(graphics, leftCommand.getLabel());
        if (rightCommand != null) drawRightLabel(graphics, rightCommand.getLabel());
        drawScrollBar(graphics);
    }

    public final void handleEvent(int keyCode, int action) {
        // Only events with action 0 are handled.
        if (action != 0) return;
        int gameAction = gameAction(keyCode);
        // With help shown, only fire closes it; other keys still act on the list underneath.
        if (helpShown && gameAction == 8) {
            hideHelp();
            return;
        }
        MenuItem item = (MenuItem) this.items.elementAt(selectedIndex);
        // Game action 1 moves up: the focused row gets code 0 first, and focus moves only if it
        // declines and the row above is selectable, so a non-selectable row above blocks movement
        // instead of being skipped.
        if (gameAction == 1) {
            if (item.isSelectable()) {
                if (!item.handleKey(0) && selectedIndex > 0) {
                    MenuItem nextItem = (MenuItem) this.items.elementAt(selectedIndex - 1);
                    if (nextItem.isSelectable()) {
                        selectedIndex--;
                        nextItem.setFocused(true);
                        item.setFocused(false);
                        scrollToItem(selectedIndex);
                    }
                }
            } else if (isScrollable()) {
                // Non-selectable rows scroll the view by one text line instead; the clamp below
                // keeps it in range.
                this.scrollOffset -= this.scrollStep;
            }
        } else if (gameAction == 6) {
            if (item.isSelectable()) {
                if (!item.handleKey(1) && selectedIndex < this.items.size() - 1) {
                    MenuItem nextItem = (MenuItem) this.items.elementAt(selectedIndex + 1);
                    if (nextItem.isSelectable()) {
                        selectedIndex++;
                        nextItem.setFocused(true);
                        item.setFocused(false);
                        scrollToItem(selectedIndex);
                    }
                }
            } else if (isScrollable()) {
                this.scrollOffset += this.scrollStep;
            }
        } else if (gameAction == 8) {
            // Fire is passed to the focused row as code 2.
            item.handleKey(2);
        } else if (keyCode == -6) {
            if (this.listener != null && this.leftCommand != null)
                this.listener.commandAction(this.leftCommand, null);
        } else {
            // Keys other than -7, or -7 with no right command, return here without clamping.
            if (keyCode != -7 || rightCommand == null) return;
            if (this.listener != null && rightCommand != null)
                this.listener.commandAction(rightCommand, null);
        }
        // Clamps the offset into 0..totalHeight-listHeight: with totalHeight 300 and listHeight
        // 200, an offset of 120 becomes 100.
        if (isScrollable()) {
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
                return;
            } else if (this.scrollOffset >= this.totalHeight - this.listHeight) {
                this.scrollOffset = this.totalHeight - this.listHeight;
                return;
            }
        }
    }

    /**
     * Finds the item's top in view coordinates by summing the heights above it minus the offset,
     * then scrolls just enough to show it: with offset 0, listHeight 200 and 40-pixel rows, index
     * 5 spans 200..240, so the offset becomes 40.
     */
    private void scrollToItem(int index) {
        int itemTop = -this.scrollOffset;
        for (int i = 0; i < index; i++) {
            itemTop += ((MenuItem) this.items.elementAt(i)).getHeight();
        }
        int itemBottom = itemTop + ((MenuItem) this.items.elementAt(index)).getHeight();
        if (itemBottom > this.listHeight) {
            this.scrollOffset += itemBottom - this.listHeight;
        }
        if (itemTop < 0) {
            this.scrollOffset += itemTop;
        }
    }

    public final void setCommandListener(CommandListener cl) {
        this.listener = cl;
    }

    /**
     * Command type 2 (Command.BACK) becomes the right softkey and any other type the left; a later
     * command replaces an earlier one on that side.
     */
    public final void addCommand(Command cmd) {
        if (cmd.getCommandType() == 2) this.rightCommand = cmd;
        else this.leftCommand = cmd;
    }

    public final void showHelp() {
        this.helpShown = true;
    }

    /**
     * Closing help sets the app state to 3 and resumes it, undoing what update did.
     */
    public final void hideHelp() {
        this.helpShown = false;
        AppState.getInstance().setState(3);
        AppState.getInstance().resume();
    }

    public final void onEnter() {
    }

	/**
	 * Each call pauses the app and shows the help overlay.
	 */
	public final void update() {
		AppState.getInstance().pause();
        showHelp();
	}
}
