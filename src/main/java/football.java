/*
 * Entry point of the application. The first startApp builds the NavigationController on the device
 * display; later startApp calls only touch AppState and request garbage collection. pauseApp asks
 * the navigation to refresh.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class football extends MIDlet {

    private boolean firstStart = true;
    private NavigationController navigation;

    public final void startApp() throws MIDletStateChangeException {        
        AppState.getInstance();
        System.gc();        
        if (this.firstStart) {
                this.firstStart = false;                                
                navigation = new NavigationController(Display.getDisplay(this), this);
        }
    }

    public final void pauseApp() {
        navigation.refresh();
    }

    public final void destroyApp(boolean b) throws MIDletStateChangeException {    
    }
}
