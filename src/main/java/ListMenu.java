/*
 * Draws a scrollable full-screen list of text rows, each with an optional icon, over a background
 * image, and turns key presses into selection moves or command callbacks. appendItem keeps the
 * label and image vectors parallel and sizes rows to fit between header and footer. paint scrolls
 * the selected row into view and rebuilds a cached striped background only when needed. It then
 * layers rows, header, footer, softkey labels and a scrollbar on top. handleEvent moves
 * selectedIndex with wrap-around and forwards OK or back to the listener, while update and
 * hideHelp switch a help page on and off around AppState pause and resume.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends BaseScreen {

	/**
	 * Three ARGB values: index 0 fills the header, footer and scrollbar track, index 1 the odd-row
	 * stripes, and index 2 is passed to fillRectPixels for the selected-row highlight and the
	 * scrollbar thumb; Graphics.setColor ignores the alpha byte.
	 */
	public static int[] colors = { -1996713840, -1996497195, 1727987712 };
	private CommandListener listener;
	private String title;
	/**
	 * Parallel to labels: entry i is the icon for label i and may be null.
	 */
	private Vector images;
	private Vector labels;
	private int minItemHeight;
	private int maxItemHeight;
	/**
	 * After appendItem this always lies between minItemHeight and maxItemHeight.
	 */
	private int itemHeight;
	public int selectedIndex;
	public int style;
	/**
	 * Widest icon seen so far, used as the text indent; removing items does not shrink it.
	 */
	private int maxImageWidth;
	private int footerHeight;
	private int headerHeight;
	/**
	 * The scrollbar is drawn 4 pixels left of menuX + scrollOffset, so at offset 0 it hugs the
	 * right screen edge.
	 */
	private int scrollOffset;
	private int scrollTop;
	private int menuX;
	private int menuHeight;
	/**
	 * Pixels the rows are shifted up; lastScrollPos lets paint notice a change and rebuild the
	 * cached stripes.
	 */
	private int scrollPos;
	private int lastScrollPos;
	/**
	 * Increases once per list paint and drives the label slide-in, the periodic nudge and the
	 * sprite frames.
	 */
	private int animTick;
	private Command okCommand;
	private Command backCommand;
	private boolean showingHelp;
	private boolean bufferDirty;
	/**
	 * One off-screen image shared by every ListMenu; rows are painted into it in screen
	 * coordinates, so anything past 176 by 200 pixels is clipped.
	 */
	private static Image buffer = Image.createImage(176, 200);
	/** The menu whose rows the shared buffer holds. */
	private static ListMenu bufferOwner;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static int fontHeight = font.getHeight();

	/**
	 * images may be null; otherwise it needs at least labels.length entries. Each label goes
	 * through appendItem, so the row height is recomputed after every entry.
	 */
	public ListMenu(String title, int imageType, String[] labels, Image[] images) {
		showingHelp = false;
		okCommand = null;
		backCommand = null;
		this.images = new Vector();
		this.labels = new Vector();
		minItemHeight = 22;
		maxItemHeight = 42;
		itemHeight = 0;
		style = 0;
		maxImageWidth = 0;
		footerHeight = 18;
		headerHeight = 18;
		scrollOffset = 0;
		scrollTop = headerHeight;
		menuX = getWidth();
		// Rows use the screen height minus the 18-pixel header and footer, e.g. 172 pixels on a
		// 208-pixel-high screen.
		menuHeight = getHeight() - footerHeight - headerHeight;
		scrollPos = 0;
		lastScrollPos = 0;
		animTick = 0;
		bufferDirty = false;
		okCommand = new Command(LocalizedText.getInstance().getString(47), 1, 0);
		backCommand = null;
		this.title = new String(title);
		for (int index = 0; index < labels.length; index++) {
			appendItem(labels[index], images != null ? images[index] : null);
		}
	}

	public final void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void appendItem(String label, Image image) {
		labels.addElement(label);
		images.addElement(image);
		if (image != null && image.getWidth() > maxImageWidth) {
			maxImageWidth = image.getWidth();
		}
		// Example with menuHeight 172: three items give 57, clamped to 42; ten items give 17,
		// raised to 22. labels has just grown, so the divisor is at least 1.
		itemHeight = menuHeight / labels.size();
		if (itemHeight < minItemHeight) {
			itemHeight = minItemHeight;
		}
		if (itemHeight > maxItemHeight) {
			itemHeight = maxItemHeight;
		}
		// Clearing the flag makes the next paint rebuild the striped background for the new row
		// height.
		bufferDirty = false;
	}

	public final void removeItem(int index) {
		labels.removeElementAt(index);
		images.removeElementAt(index);
	}

	public final void setSelectedIndex(int index, boolean immediate) {
		selectedIndex = index;
	}

	public final void addCommand(Command command) {
		// Only commands of type 2 (Command.BACK) are kept; they become the right softkey label and
		// the action for key -7. Other types are ignored.
		if (command.getCommandType() == 2) {
			backCommand = command;
		}
	}

	private void drawScrollbar(Graphics graphics) {
		// The bar appears only when rows sit at their 22-pixel minimum, the only height at which
		// they may not all fit.
		if (itemHeight > minItemHeight) {
			return;
		}
		int count = labels.size();
		int startY = 0;
		graphics.setColor(colors[0]);
		graphics.fillRect(menuX + scrollOffset - 4, scrollTop, 4, menuHeight);
		graphics.setColor(colors[1]);
		// The thumb edges come from integer division at consecutive indices so thumbs tile the
		// track; with menuHeight 172 and ten items, index 3 spans 51 to 68, a height of 17.
		ImageUtils.fillRectPixels(graphics, getWidth(), getHeight(), menuX + scrollOffset - 4, scrollTop + selectedIndex
				* menuHeight / count, 4, (selectedIndex + 1) * menuHeight / count - selectedIndex * menuHeight / count,
				colors[2]);
	}

	public final void paint(Graphics graphics) {
		if (showingHelp) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.drawImage(GameScreen.backgroundImage, 0, 0, 20);
			graphics.setColor(0);
			graphics.drawString(LocalizedText.getInstance().getString(30), getWidth() >> 1, getHeight() >> 1, 17);
			String[] lines = TextWrapper.wrap(LocalizedText.getInstance().getString(41), graphics.getFont(),
					getWidth() - 10);
			for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
				graphics.drawString(lines[lineIndex], getWidth() >> 1, (getHeight() >> 1) + 30 + 25 * lineIndex, 17);
			}
			return;
		}
		graphics.setFont(font);
		animTick++;
		int width = getWidth();
		int height = getHeight();
		// Scrolls down just enough to show the selected row's bottom, then up to its top. With
		// rows of 22, menuHeight 172 and index 8 from scrollPos 0, the bottom at 198 adds 26.
		scrollPos += Math.max(0, itemHeight * (selectedIndex + 1) - scrollPos - menuHeight);
		scrollPos -= Math.max(0, scrollPos - itemHeight * selectedIndex);
		if (scrollPos != lastScrollPos) {
			bufferDirty = false;
			lastScrollPos = scrollPos;
		}
		// Here bufferDirty set to true means the cached striped background is still valid. A
		// change in scroll position or row height, or another menu drawing into the shared
		// buffer, causes it to be redrawn.
		if (!bufferDirty || bufferOwner != this) {
			Graphics bufferGraphics = buffer.getGraphics();
			bufferGraphics.drawImage(GameScreen.backgroundImage, 0, 0, 20);
			for (int index = 0; index < labels.size(); index++) {
				int rowTop;
				// Stripes go only on odd rows that overlap the screen vertically.
				if ((rowTop = -scrollPos + scrollTop + itemHeight * index) + itemHeight >= 0 && rowTop <= height
						&& (index & 1) == 1) {
					ImageUtils.fillRectPixels(bufferGraphics, width, height, 0, rowTop, width, itemHeight, colors[1]);
				}
			}
			bufferDirty = true;
			bufferOwner = this;
		}
		graphics.drawImage(buffer, 0, 0, 20);
		for (int index = 0; index < labels.size(); index++) {
			int offset;
			// offset = 2 * slide-in + nudge. The slide-in starts at 4 for row 0 on the first tick
			// and shrinks by 2 per tick, with each row one tick later. The nudge peaks at 6 once
			// per 32 ticks. The square makes the shift fast, e.g. offset 8 gives 64 pixels.
			int offsetSq = (offset = 2 * Math.max(0, 6 - animTick * 2 + (index * 2))
					+ Math.max(0, 6 - Math.abs((animTick * 2 + 32 - index * 2 & 63) - 6))) * offset;
			int rowTop;
			if ((rowTop = -scrollPos + scrollTop + itemHeight * index) + itemHeight >= 0 && rowTop <= height) {
				// The selected row gets the highlight and white text; others use a fixed colour.
				if (index == selectedIndex) {
					ImageUtils.fillRectPixels(graphics, width, height, 0, rowTop, width, itemHeight, colors[2]);
					graphics.setColor(16777215);
				} else {
					graphics.setColor(8926003);
				}
				Image image;
				if ((image = (Image) images.elementAt(index)) != null) {
					if (style == 0) {
						// Anchor 6 is LEFT|VCENTER: the icon sits 3 pixels in, centred on the row.
						graphics.drawImage(image, 3, rowTop + (itemHeight >> 1), 6);
					} else {
						// Other styles treat the image as a sheet of 5 columns by 6 rows, picking
						// the row by item index. Unselected rows cycle frames 4,3,2,1,0,1,2,3. The
						// selected row cycles 0 to 4 and bobs by wobble, from -7 to 9 pixels.
						int frameIndex = Math.abs((animTick + index + 3) % 8 - 4);
						int wobble = 0;
						if (index == selectedIndex) {
							frameIndex = (animTick * 2 + index + 3) % 5;
							int abs;
							wobble = (abs = Math.abs((animTick & 7) - 3)) * abs - 7;
						}
						int frameW = image.getWidth() / 5;
						int frameH = image.getHeight() / 6;
						int pad = 0;
						int baseY = rowTop + (itemHeight - frameH >> 1) + wobble;
						// The clip limits drawing to one frame; the full-screen clip is restored
						// so later drawing is not cut off.
						graphics.setClip(3, baseY, frameW, frameH);
						graphics.drawImage(image, 3 - frameW * frameIndex, baseY - frameH * index, 20);
						graphics.setClip(0, 0, getWidth(), getHeight());
					}
				}
				String label = (String) labels.elementAt(index);
				int textOffset;
				if (style == 0) {
					textOffset = maxImageWidth;
				} else {
					// In sprite mode one frame is a fifth of the sheet width.
					textOffset = maxImageWidth / 5;
				}
				graphics.drawString(label, offsetSq + 6 + textOffset, rowTop + (itemHeight - fontHeight) / 2, 20);
			}
		}
		// Header and footer are drawn after the rows so rows scrolled under them are hidden.
		graphics.setColor(colors[0]);
		graphics.fillRect(0, 0, width, headerHeight);
		graphics.fillRect(0, height - footerHeight, width, footerHeight);
		graphics.setColor(16777215);
		graphics.fillRect(0, headerHeight - 2, width, 2);
		graphics.fillRect(0, height - footerHeight - 2, width, 2);
		graphics.setColor(0);
		// Subtraction binds tighter than the shift, so the title top is (18 - fontHeight) / 2.
		graphics.drawString(title, width >> 1, headerHeight - fontHeight >> 1, 17);
		if (okCommand != null) {
			drawLeftLabel(graphics, okCommand.getLabel());
		}
		if (backCommand != null) {
			drawRightLabel(graphics, backCommand.getLabel());
		}
		drawScrollbar(graphics);
	}

	public final void handleEvent(int key, int action) {
		// Any non-zero action is ignored.
		if (action != 0) {
			return;
		}
		int gameAction = gameAction(key);
		// While help is shown, fire closes it; other keys still fall through and move the
		// selection underneath.
		if (showingHelp && gameAction == 8) {
			hideHelp();
			return;
		}
		// Game action 1 moves up and 6 down. Fire or key -6 sends okCommand, and key -7 sends
		// backCommand only once one was added; every other key returns before the wrap check.
		if (gameAction == 1) {
			selectedIndex--;
		} else if (gameAction == 6) {
			selectedIndex++;
		} else if (gameAction != 8 && key != -6) {
			if (key != -7 || backCommand == null) {
				return;
			}
			if (listener != null) {
				listener.commandAction(backCommand, null);
			}
		} else if (listener != null) {
			listener.commandAction(okCommand, null);
		}
		// Wrap-around: moving up from 0 selects the last row, moving past the end selects row 0.
		if (selectedIndex < 0) {
			selectedIndex = labels.size() - 1;
			return;
		}
		if (selectedIndex >= labels.size()) {
			selectedIndex = 0;
		}
	}

	public final void showHelp() {
		showingHelp = true;
	}

	public final void hideHelp() {
		showingHelp = false;
		// Pairs with update: the pause taken when help opens is released here, after AppState is
		// set to 3.
		AppState.getInstance().setState(3);
		AppState.getInstance().resume();
	}

	@Override
	public final void onEnter() {
	}

	@Override
	public final void update() {
		// Pausing AppState before raising the help flag means the help page is shown with play
		// suspended.
		AppState.getInstance().pause();
		showHelp();
	}
}
