import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. The screen that owns it paints it and gets its keys; one thread
 * runs the owner's queued events and repaints.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;
    public BaseScreen owner;

    public static final GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    private GameCanvas() {
        setFullScreenMode(true);
        new Thread(this).start();
    }

    protected final synchronized void paint(Graphics g) {
        // Screens draw 176 by 208; a taller display is cleared below that.
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        BaseScreen screen = owner;
        if (screen != null) screen.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        BaseScreen screen = owner;
        if (screen != null) screen.queueKey(keyCode);
    }

    protected final void showNotify() {
        BaseScreen screen = owner;
        if (screen != null) screen.onEnter();
    }

    public final void run() {
        while (true) {
            BaseScreen screen = owner;
            // A failing frame is printed and dropped, so one bad event does not stop the game.
            try {
                // Held while the frame is worked, as paint holds it, so a paint never sees half a frame.
                synchronized (this) {
                    if (screen != null) screen.processEvents();
                }
                repaint();
                serviceRepaints();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }
}
