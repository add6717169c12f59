import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way the phone does, as the MIDlet football in MicroEmulator's headless
 * host, and lets a test press keys and draw frames on the game's own canvas. Each test class
 * runs in a fresh JVM (see pom.xml), so it starts from a new game with an empty store.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    static NavigationController navigation;
    static Image screen;

    @BeforeClass
    public static void startGame() throws Exception {
        if (canvas != null) return;
        Headless.main(new String[]{"--appclassloader", "system", "football"});
        canvas = GameCanvas.getInstance();
        screen = Image.createImage(176, 208);
        GameScreen splash = (GameScreen) canvas.owner;
        navigation = (NavigationController) splash.listener;
        // The splash clock starts at the first paint and runs two seconds.
        frame();
        waitFor(ListMenu.class, 5000);
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Draws the current screen, as the host would, and returns the picture. */
    static Image frame() {
        canvas.paint(screen.getGraphics());
        return screen;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Presses the keys one after another, each handled before the next. */
    static void press(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            settle();
        }
    }

    /** Waits until the game loop has worked the queued keys and one more frame. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100 && canvas.owner != null && !canvas.owner.events.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    /** Moves the list's highlight to the entry and opens it. */
    static void choose(int index) throws InterruptedException {
        ListMenu list = (ListMenu) canvas.owner;
        while (list.selectedIndex != index) press(list.selectedIndex < index ? DOWN : UP);
        press(FIRE);
    }

    static BaseScreen waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (type.isInstance(canvas.owner)) return canvas.owner;
            frame();
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " but " + canvas.owner);
    }

    /** Waits until the match reaches the game state, drawing every frame; false on time-out. */
    static boolean waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (PongGame.gameState == state) return true;
            frame();
            Thread.sleep(20);
        }
        return false;
    }

    static LocalizedText text() {
        return LocalizedText.getInstance();
    }
}
