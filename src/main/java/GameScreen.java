/*
 * Shows a splash image, then drives one game engine shared by every instance: processEvents ticks
 * the engine, paint draws the splash, the game or a loading overlay, and handleEvent passes key
 * presses on. State 1 means inactive, so keys are ignored and only the splash timeout runs; state
 * 0 means active. Results go to the owner through listener.commandAction, using a Command whose
 * priority is 0 for splash timeout or exit and a packed odd value at game over.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    private long startTime;
    private boolean imagesLoaded;
    public Image splashImage;
    public static Image backgroundImage;
    private boolean loading;
    /**
     * Static, so it is built by the first constructor and reused by every later GameScreen.
     */
    private static GameEngine gameEngine;
    public CommandListener listener;
    private static Image cursorImage;
    private int state;

    public final void activate() {
        AppState.getInstance().running = true;
        state = 0; 
    }

    public final void deactivate() {
        state = 1;
    }
    public GameScreen(CommandListener l) {
        loading = false;
        state = 1;
        this.listener = l;
        if (gameEngine == null) {
            // The engine height is fixed at 208, whatever the screen's own height is.
            gameEngine = new GameEngine(getWidth(), 208);
        }
    }

    public final void startGame(Cell match) {   
        AppState.getInstance().running = true;
        System.out.println(" creating ");
        gameEngine.setDrawAllowed(match.drawAllowed);
        gameEngine.setTeam(match.team);
        gameEngine.setOpponent(match.opponent);
        loading = false;
        gameEngine.begin();
    }
	
	
    /**
     * Only events with type 0 get through. Any such key hides the loading overlay and resumes the
     * engine before it is handled.
     */
    public final void handleEvent(int keyCode, int type) {
        if (state == 1) {
            return;
        }
        if (type != 0) {
            return;
        }
        if (loading) {
            hideLoading();
        }
        // Key code -7 leaves the game: the engine is paused and the listener receives priority 0.
        if (keyCode == -7
        ) {
            exitGame();
            return;
        }
        int action = 0;        
        try {
            // gameAction throws for a key code it cannot map. The exception is swallowed and
            // action stays 0.
            action = this.gameAction(keyCode);
        } catch (Exception e) {
        }           
        
        try {
            if (!gameEngine.handleKey(keyCode, action, type)) {
            }
        } catch (IllegalStateException e) {
        }        
    }

    public final void processEvents() {
        if (state == 1) {
            // startTime is set by the first paint. Once 2000 ms have passed with no overlay, the
            // listener is told once, because splashImage is cleared right after.
            if (splashImage != null && startTime + 2000L <= System.currentTimeMillis() && !loading) {
				listener.commandAction(new Command("", Command.SCREEN, 0), null);
                splashImage = null;
                System.gc();
            }
            return;
        }
        super.processEvents();
        try {
            // finished is checked before tick, so on the finishing call the listener hears the
            // result and the engine still ticks once.
            if (gameEngine.finished) {
				gameOver();
            }
            gameEngine.tick();
        } catch (IllegalStateException e) {
        }
    }

    public final void paint(Graphics g) {     
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)); 
        // The first paint loads both images and starts the splash timer, so the timeout counts
        // from this paint rather than from construction.
        if (!imagesLoaded) {
            imagesLoaded = true;
          
		backgroundImage = ImageUtils.loadImage("/b.jpg");
		splashImage = ImageUtils.loadImage("/l.jpg");	
			
			
    startTime = System.currentTimeMillis();
    if (splashImage != null) {
        g.drawImage(splashImage, 0, 0, 20);
    }
        }
        if (splashImage != null) {		
		g.drawImage(splashImage, 0, 0, 20);
            return;
        }       
        try {
            if (!loading) {
                gameEngine.draw(g, getWidth(), getHeight());
            } else {
				g.drawImage(backgroundImage, 0, 0, 20);
				g.setColor(0X000000);
				// Anchor 17 is HCENTER|TOP. The wrapped lines start 30 pixels below the centre, 25
				// pixels apart.
				g.drawString(LocalizedText.getInstance().getString(30), getWidth() >> 1, getHeight() >> 1, 17);
		 String[] lines = TextWrapper.wrap(LocalizedText.getInstance().getString(31), g.getFont(), getWidth() - 10);              			
				for (int i = 0; i < lines.length; i++) { 
					g.drawString(lines[i],  getWidth() >> 1, (getHeight() >> 1) + 30 + i * 25, 17); 
                }
            }
			
			
			// Anchor 40 is BOTTOM|RIGHT, which pins the cursor 5 pixels in from the right and 2 up
			// from the bottom.
			g.drawImage(cursorImage, getWidth()-5, getHeight() - 2, 40);
        } catch (IllegalStateException e) {
        }
    }

    public final void onEnter() {
        if (state == 1) {
            loading = false;           
        }
    }

    /**
     * Updating the screen always shows the loading overlay, which pauses the engine until the next
     * key.
     */
    public final void update() {
        showLoading();
    }

    public final void showLoading() {
        try {
            loading = true;
            gameEngine.pause();
        } catch (IllegalStateException e) {
        }
    }

    public final void hideLoading() {
        try {
            loading = false;
            gameEngine.resume();
        } catch (IllegalStateException e) {
        }
    }

    public final void release() {
        this.cleanup();
    }

    public final void cleanup() {
        gameEngine.release();        
        System.gc();
    }

private void exitGame() {            
       AppState.getInstance().running = false;
             showLoading(); 
	   listener.commandAction(new Command("", Command.SCREEN, 0), null);
}

private void gameOver() {
       AppState.getInstance().running = false;
    int[] info = gameEngine.getResult();
	// Bit 0 is always set, info[0] starts at bit 1 and info[1] at bit 9. For example, {2, 3} gives
	// 1 + 4 + 1536 = 1541. Values of info[0] up to 255 do not overlap info[1].
	int command = 1 + (info[0] << 1) + (info[1] << 9);
	    listener.commandAction(new Command("", Command.SCREEN, command), null);
}

	
	static {
        // Loaded once when the class initialises and shared by all instances.
        cursorImage = ImageUtils.loadImage("/m.png");
    }
}
