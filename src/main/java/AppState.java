import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background tune. setState picks which tune resume plays; 3 is the menu tune.
 */
public final class AppState {
    private static AppState instance;
    /** Set while a match runs; no tune plays then. */
    public boolean running;
    private int state = 3;
    private Player player;

    public static final AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void pause() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    /** Plays the tune of the current state in a loop unless sound is off (slot 0 is 1). */
    public final void resume() {
        if (player != null || running || SaveData.getInstance().getSlot(0) == 1) return;
        // A phone or machine without audio must not stop the game, so any failure means silence.
        try {
            InputStream in = getClass().getResourceAsStream("/" + state + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }
}
