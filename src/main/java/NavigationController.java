/*
 * Drives the menu flow: each screen id maps to a screen built in showScreen, and each user command
 * comes back through commandAction. commandAction turns the command into a navigate(state, value)
 * call, with the current screen id as the state. navigate picks the next screen id from that pair,
 * updates the shared match Cell, the tournament and the saved settings, and then shows the result
 * on the Display. screenId records the last screen built, currentGroup the menu that back returns
 * to, and selectedRow the row to restore in menus 2 and 3. The busy flag drops any navigate call
 * made while one is still running.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class NavigationController implements CommandListener
{
    /**
     * Menu id that back (value 99) returns to through refreshScreen. It is 0 before the first
     * navigate and after a command from a screen with no list or form, and navigate turns 0 into 2
     * at its end.
     */
    private int currentGroup;
    private int screenId;

    /**
     * Static, so the highlighted row of menus 2 and 3 survives rebuilding the lists.
     */
    private static int selectedRow;
    
    private boolean busy;
    /**
     * One match setup is reused across screens: steps 6, 7 and 12 fill in team, opponent and
     * drawAllowed, and step 8 hands it to the game screen.
     */
    private Cell match;
    
    public BaseScreen currentScreen;
    private GameScreen gameScreen;
    private CupGame tournament;
    
    /**
     * showScreen sets at most one of these three, matching the kind of screen it built, and
     * commandAction reads the user's choice from whichever one is non-null.
     */
    private ListMenu currentList;
    private MenuScreen itemList;
    private MenuScreen textList;
    
    private Display display;
    private MIDlet midlet;
    
    private Image backgroundImage;
    
    public final void refresh()
    {
        if (currentScreen != null) currentScreen.update();
    }
    
    public final void commandAction(Command command, Displayable d)
    {
        // Priority 99 is the back command and 13 the screen command attached by showScreen; any
        // other priority reaches navigate only through the last branch below.
        int priority = command.getPriority();
        if (priority == 99)
            navigate(screenId, 99);
        else
        {
            SaveData data = SaveData.getInstance();
            // Settings forms 9 and 10 take the save branch below, and all other screens pass their
            // selection as the value.
            if (screenId != 9 && screenId != 10)
                if (currentList != null)
                {
                    int sel = currentList.selectedIndex;
                    // The row is remembered only for menus 2 and 3, so showScreen can restore it
                    // when the user comes back.
                    if (screenId == 2 || screenId == 3) selectedRow = sel;
                    navigate(screenId, sel);
                }
                else 
                    if (itemList != null)
                    {
                        // Of the item forms only 8 reaches here, since forms 9 and 10 go to the
                        // settings branch.
                        if (screenId == 8) 
                        {
                            int selected = ((ChoiceItem) itemList.getItem(0)).selectedIndex;
                            navigate(screenId, selected);
                        }
                    }
                    else if (textList != null)
                         navigate(screenId, 0);
                    else 
                    {
                        // When no list or form is showing, the command priority becomes the value,
                        // and the remembered row and menu group are reset.
                        selectedRow = 0;
                        currentGroup = 0;
                        navigate(screenId, priority);
                    }
            else
            {
                MenuScreen sl = itemList;
                // Form 10 holds two choices, saved to slots 0 and 1, and form 9 adds two more for
                // slots 2 and 3.
                data.setSlot(0, ((ChoiceItem) sl.getItem(0)).selectedIndex);
                data.setSlot(1, ((ChoiceItem) sl.getItem(1)).selectedIndex);
                // LocalizedText and FormRegistry are refreshed before the next screen is built,
                // and the final navigate with 99 then rebuilds the current group's menu.
                LocalizedText.refresh();
                FormRegistry.reset();
                if (screenId == 9)
                {
                    data.setSlot(2, ((ChoiceItem) sl.getItem(2)).selectedIndex);
                    data.setSlot(3, ((ChoiceItem) sl.getItem(3)).selectedIndex);
                }
                data.save();
                // A value of 1 in slot 0 pauses AppState, and any other value resumes it.
                if (data.getSlot(0) == 1) AppState.getInstance().pause();
                else AppState.getInstance().resume();
                navigate(screenId, 99);
            }
        }
    }
    
    public final void navigate(int state, int val)
    {
        // Guards against re-entry: a call that arrives while another is in progress is ignored,
        // not queued.
        if (busy) return;
        busy = true;
        
        // Every screen reference is dropped before System.gc, so the old screen can be collected
        // before the new one is allocated.
        currentScreen = null;
        currentList = null;
        itemList = null;
        textList = null;
        System.gc();
        
        // Back from any screen except the two menus rebuilds the current group's menu; in menus 2
        // and 3, 99 is handled by their own cases as the exit entry.
        if (val == 99 && state != 3 && state != 2)
        {
            refreshScreen();
            currentScreen.show(display);
            busy = false;
            return;
        }
        
        switch (state)
        {
            case 0:
            {
                showScreen(16);
                break;
            }
            
            case 1:
            {
                // Value 0 from the game screen returns to menu 3, and any other value reports a
                // finished match.
                if (val == 0)
                {
                    showScreen(3);
                    break;
                }
                
                gameScreen.release();
                if (tournament != null) 
                {
                    // The value packs two 8-bit fields above bit 0: for 518, (518 >> 1) & 0xFF = 3
                    // and (518 >> 9) & 0xFF = 1.
                    tournament.recordResult(tournament.team, (val >> 1) & 0xFF, (val >> 9) & 0xFF);
                    showScreen(12);
                }
                else showScreen(2);
                break;
            }

            case 2:
            {
                switch (val)
                {
                    case 0:
                        showScreen(6);
                        break;

                    case 1:
                        // Entry 1 first asks about a stored CupGame session on screen 14, and
                        // otherwise goes to screen 15.
                        if (!CupGame.isSessionActive())
                        {
                            showScreen(15);
                            break;
                        }
                        showScreen(14);
                        break;

                    case 2:
                        showScreen(9);
                        break;

                    case 3:
                        showScreen(4);
                        break;

                    case 4:
                        showScreen(5);
                        break;

                    case 5:
                    case 99:
                        showScreen(17);
                        break;
                    default:
                        break;
                }
                // Set after showScreen, so back from the next screen returns to menu 2.
                currentGroup = 2;
                break;
            }
            
            case 3:
            {
                switch (val)
                {
                    case 0:
                        showScreen(1);
                        break;

                    case 1:
                        showScreen(8);
                        break;

                    case 2:
                        showScreen(10);
                        break;

                    case 3:
                        showScreen(4);
                        break;

                    case 4:
                    case 99:
                        showScreen(18);
                        break;
                    default:
                        break;
                }
                currentGroup = 3;
                break;
            }
            
            case 9:
            case 10:
            case 4:
            case 5:
            case 13:
            {
                // These screens only show text or settings, so any command other than back
                // rebuilds the current group's menu.
                refreshScreen();
                break;
            }
            
            case 6:
            {
                // The first pick is stored in team and then removed from list 7, so the second list
                // is one shorter.
                match.team = val;
                match.drawAllowed = true;
                showScreen(7);
                break;
            }
            
            case 7:
            {
                // Maps the index in the shortened list back to the full list. For example, with
                // team 2, a pick of 2 or more is shifted up by one, so picking 2 gives opponent 3.
                if (val >= match.team) val++;
                match.opponent = val;
                showScreen(8);
                break;
            }
            
            case 8:
            {
                SaveData d = SaveData.getInstance();
                // The choice from form 8 goes to slot 4, which showScreen reads back to preselect
                // the form next time.
                d.setSlot(4, val);
                d.save();

                // From group 3, form 8 only saves a setting; from group 2 it starts a new game
                // with match.
                if (currentGroup == 3)
                {
                    showScreen(3);
                    break;
                }

                showScreen(1);
                // showScreen(1) runs first, so the game screen is activated before startGame
                // receives the filled-in match.
                gameScreen.startGame(match);
                break;
            }
            
            case 11:
            {
                match.team = val;
                // The chosen team starts a new CupGame, which is kept in tournament until the
                // session is left.
                tournament = CupGame.startTournament(this, match.team);
                showScreen(12);
                break;
            }
            
            case 14:
            {
                // On screen 14, entry 1 ends the stored session and goes on to team choice through
                // screen 15, while entry 0 restores the session.
                if (val == 1)
                {
                    CupGame.finishSession();
                    showScreen(15);
                    break;
                }
                tournament = CupGame.restore(this);
                showScreen(12);
                break;
            }
            
            case 15:
            {
                // Leaving text screen 15 opens team choice for a new tournament on screen 11.
                showScreen(11);
                break;
            }
            
            case 18:
            {
                // Accepting screen 18 releases the game screen, drops the tournament and returns
                // to menu 2.
                gameScreen.release();
                tournament = null;
                System.gc();
                showScreen(2);
                currentScreen.show(display);
                break;
            }
            
            case 12:
            {
                // Value 0 ends the session before leaving, and value 1 leaves without ending it.
                // Any other value continues with the session's current match.
                if (val == 0 || val == 1)
                {
                    if (val == 0) CupGame.finishSession();
                    showScreen(2);
                    tournament = null;
                    System.gc();
                }
                else
                {
                    // Continuing copies the session's team, its partner as opponent, and
                    // isPlayable as drawAllowed into match, then opens form 8 before the game
                    // starts.
                    match.drawAllowed = tournament.isPlayable();
                    match.team = tournament.team;
                    match.opponent = tournament.getPartner(match.team);
                    showScreen(8);
                }
                break;
            }
            
            case 16:
            {
                showScreen(2);
                break;
            }
            
            case 17:
            {
                // Accepting screen 17 pauses AppState and asks the MIDlet to end.
                AppState.getInstance().pause();
                // notifyDestroyed returns, and there is no screen left to show.
                midlet.notifyDestroyed();
                busy = false;
                return;
            }
            
            default:
                break;
        }
        
        currentScreen.show(display);
        
        // The first navigate, from the constructor, leaves currentGroup at 0; this makes menu 2
        // the back target from then on.
        if (currentGroup == 0) currentGroup = 2;
        busy = false;
    }
    
    private void refreshScreen()
    {
        // currentGroup values 2 and 3 double as the screen ids of the two menus.
        showScreen(currentGroup);
    }

    public NavigationController(Display display, MIDlet midlet)
    {
        currentGroup = 0;
        match = new Cell();
        gameScreen = new GameScreen(this);
        // One background image is loaded once and reused for every row of menu 2.
        backgroundImage = ImageUtils.loadImage("/i.png");
        
        this.display = display;
        this.midlet = midlet;
        
        // The constructor shows the first screen itself, so display and midlet must be assigned
        // before this call.
        navigate(0, 0);
    }

    /**
     * Builds a screen and makes it current but does not display it, so callers call show
     * afterwards.
     */
    public final BaseScreen showScreen(int id)
    {
        currentScreen = null;

        LocalizedText text = LocalizedText.getInstance();
        FormRegistry obtain = FormRegistry.getInstance();
        SaveData d = SaveData.getInstance();

        this.screenId = id;
        
        ListMenu list;
        MenuScreen screen;

        boolean drawList = false;
        int levels;
        String lo = null;
        String ro = null;
        String[] stringArray;
        
        switch (id)
        {
            case 1: // game screen
                // Screens 1, 12 and 16 return early and get no commands or listener from this
                // method.
                gameScreen.activate();
                AppState.getInstance().pause();
                currentScreen = gameScreen;
                return currentScreen;

            case 2:
                stringArray = text.getStringArray(3);
                levels = stringArray.length;
                Image[] images = new Image[levels];
                Image levelSkin = backgroundImage;
                // Every row of menu 2 gets the same image, one for each string in the localized
                // array.
                for (int i = levels - 1; i >= 0; i--) images[i] = levelSkin;
                
                list = new ListMenu(text.getString(16), 0, 
                        stringArray, images);
                // Restores the row remembered in commandAction.
                list.setSelectedIndex(selectedRow, true);
                
                currentList = list;
                currentScreen = list;
                lo = text.getString(44);
                list.style = 1;
                
                // Menus 2 and 3 resume AppState, while the game screen (1) pauses it.
                AppState.getInstance().resume();
                break;

            case 3:
                currentList = new ListMenu(text.getString(17), 0, 
                        text.getStringArray(2), null);
                currentList.setSelectedIndex(selectedRow, true);
                
                currentScreen = currentList;
                lo = text.getString(44);
                
                AppState.getInstance().resume();
                break;

            case 4:
            case 5:
                screen = new MenuScreen((id == 4) ? text.getString(22) : text.getString(23));
                stringArray = (id == 4) ? text.getStringArray(0) : text.getStringArray(1);
        
                for (int i = 0; i < stringArray.length; i++) 
                    screen.showMessage(stringArray[i] + "\n");
                textList = screen;
                currentScreen = screen;
                break;

            case 6:
                 currentList = new ListMenu(text.getString(18), 0, obtain.itemNames, obtain.getImages());
                 currentScreen = currentList;
                break;

            case 7:
                list = new ListMenu(text.getString(19), 0, obtain.itemNames, obtain.getImages());
                // Removing the first team's row is why case 7 in navigate shifts later picks up by
                // one.
                list.removeItem(match.team);
                
                currentList = list;
                currentScreen = list;
                break;

            case 8:
                screen = new MenuScreen(text.getString(20));
                ChoiceItem choice = new ChoiceItem(text.getString(20), 1);
    
                stringArray = text.getStringArray(4);
                for (int i = 0; i < stringArray.length; i++) 
                    choice.appendItem(stringArray[i], null);
                
                // Preselects the stored choice from slot 4.
                choice.setSelectedIndex(d.getSlot(4), true);
                screen.addItem(choice);
                drawList = true;
                
                itemList = screen;
                currentScreen = screen;
                break;

            case 9:
            case 10:
                screen = new MenuScreen(text.getString(24));
                
                stringArray = text.getStringArray(5);
                // The first string of each array labels the choice and the rest are its options,
                // so an array of n strings gives n - 1 options.
                ChoiceItem choice1 = new ChoiceItem(stringArray[0], 0);
                
                for (int i = 1; i < stringArray.length; i++) 
                    choice1.appendItem(stringArray[i], null);
                
                choice1.setSelectedIndex(d.getSlot(0), true);
                screen.addItem(choice1);
                
                stringArray = text.getStringArray(6);
                ChoiceItem choice2 = new ChoiceItem(stringArray[0], 0);
                
                for (int i = 1; i < stringArray.length; i++) 
                    choice2.appendItem(stringArray[i], null);
                
                choice2.setSelectedIndex(d.getSlot(1), true);
                screen.addItem(choice2);
                
                // Only form 9 adds the third and fourth choices; form 10 stops at two.
                if (id == 9)
                {
                    stringArray = text.getStringArray(7);
                    ChoiceItem choice3 = new ChoiceItem(stringArray[0], 0);
                
                    for (int i = 1; i < stringArray.length; i++) 
                        choice3.appendItem(stringArray[i], null);
                
                    choice3.setSelectedIndex(d.getSlot(2), true);
                    screen.addItem(choice3);
                    
                    stringArray = text.getStringArray(8);
                    ChoiceItem choice4 = new ChoiceItem(stringArray[0], 0);
                
                    for (int i = 1; i < stringArray.length; i++) 
                        choice4.appendItem(stringArray[i], null);
                
                    choice4.setSelectedIndex(d.getSlot(3), true);
                    screen.addItem(choice4);
                }
                
                drawList = true;
                itemList = screen;
                currentScreen = screen;
                break;

            case 11:
                currentList = new ListMenu(text.getString(18), 0, obtain.itemNames, obtain.getImages());
                currentScreen = currentList;
                break;

            case 12: // active session
                AppState.getInstance().resume();
                currentScreen = tournament;
                return currentScreen;

            case 14:
                currentList = new ListMenu(text.getString(21), 0, 
                        new String[]{text.getString(29), text.getString(28)}, null);
                currentScreen = currentList;
                break;

            case 15:
                screen = new MenuScreen(text.getString(21));
                stringArray = text.getStringArray(9);
                for (int i = 0; i < stringArray.length; i++)
                    screen.showMessage(stringArray[i] + "\n");
                
                drawList = true;
                textList = screen;
                currentScreen = screen;
                break;

            case 16:
                gameScreen.deactivate();
                currentScreen = gameScreen;
                return currentScreen;

            case 17:
            case 18:
                screen = new MenuScreen("");
                String msg = "";
                // Screens 17 and 18 differ only in their message, and both replace the default
                // labels with strings 46 and 45.
                if (id == 18) msg = text.getString(27);
                    else if (id == 17) msg = text.getString(26);
                        screen.showMessage(msg);

                lo = text.getString(46);
                ro = text.getString(45);
                
                drawList = true;
                textList = screen;
                currentScreen = screen;
                break;

            default:
                break;
        }
        
        // Every screen built here gets a BACK command of priority 99, which commandAction treats
        // as back. When drawList is set, a SCREEN command of priority 13 is added too, with string
        // 42 as its default label.
        if (lo == null) lo = text.getString(43);
        Command command = new Command(lo, Command.BACK, 99);
        currentScreen.addCommand(command);
        if (drawList)
        {
            if (ro == null) ro = text.getString(42);
            Command cmd = new Command(ro, Command.SCREEN, 13);
            currentScreen.addCommand(cmd);
        }
        
        // The listener is set last, so every command on the new screen is routed to commandAction.
        currentScreen.setCommandListener(this);
        return currentScreen;
    }
}
