/*
 * Base for every screen drawn on the single shared GameCanvas. show makes this screen the canvas
 * owner and puts the canvas on the Display. Input and timer ticks are queued as events, and
 * processEvents later drains them into the subclass's handleEvent. Subclasses supply handleEvent
 * and paint, and may override update, onEnter and the command hooks, which do nothing here. The
 * size is fixed at 176 by 208 pixels rather than read from the canvas, and the label helpers use
 * it to place soft-key text in the bottom corners.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
    /**
     * Pending events in arrival order; the queue methods append to it and each processEvents pass
     * empties it.
     */
    public Vector events;
    public GameCanvas canvas;
    
    public BaseScreen()
    {
        events = new Vector();
        canvas = GameCanvas.getInstance();
    }
    
    public final void show(Display display)
    {
        canvas.owner = this;
        display.setCurrent(canvas);
    }
    
    public final int getWidth()
    {
        return 176;
    }
    
    public final int getHeight()
    {
        return 208;
    }
    
    public void onEnter()
    {
    }
    
    public final void queueKey(int keyCode)
    {
        // Key codes and game codes are both queued with param 0, while timer ticks use 1.
        QueuedEvent event = new QueuedEvent(keyCode, 0);
        events.addElement(event);
    }
    
    public final void queueAction(int gameCode)
    {
        QueuedEvent event = new QueuedEvent(gameCode, 0);
        events.addElement(event);
    }
    
    public final void queueTimer(int param)
    {
        QueuedEvent event = new QueuedEvent(param, 1);
        events.addElement(event);
    }
    
    public abstract void handleEvent(int code, int param);
    
    public abstract void paint(Graphics g);    
    
    public void processEvents()
    {
        for (int i = 0; i < events.size(); i++)
        {
            QueuedEvent event = (QueuedEvent) events.elementAt(i);
            int code = event.code;
            int param = event.param;
            // Codes -11 and -12 are dropped here and never reach handleEvent, but the whole queue
            // is still cleared afterwards.
            if (code != -11 && code != -12) 
                handleEvent(code, param);
        }
        events.removeAllElements();
    }
    
    public final int gameAction(int keyCode)
    {
        int action = 0;
        // Any exception from getGameAction, such as for a key code the canvas does not map, yields
        // 0.
        try { action = canvas.getGameAction(keyCode); }
        catch (Exception e) {}
        return action;
    }
    
    public void update() {}
    
    public void setCommandListener(CommandListener l)
    {
    }
    
    public void addCommand(Command command)
    {
    }
    
    public final void drawLeftLabel(Graphics g, String label)
    {
        g.setColor(0x000000);
        // The text is anchored by its bottom-left corner, 6 pixels in and 4 above the bottom edge,
        // at (6, 204).
        if (label != null) 
            g.drawString(label, 6, getHeight() - 4, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    public final void drawRightLabel(Graphics g, String label)
    {
        g.setColor(0x000000);
        if (label != null)
            g.drawString(label, getWidth() - 6, getHeight() - 4, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
