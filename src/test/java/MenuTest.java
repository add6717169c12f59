/*
 * Tests the menus around the game by pressing keys through the harness and checking which screen
 * owns the canvas, the list selection, rendered pixels, and the values kept in SaveData. The
 * methods run in name order. The settings test switches to German and then back to English before
 * it ends. The pause and help tests judge a change by comparing whole frames pixel by pixel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus around the game: start, main menu, help, about, settings, exit and the pause text. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @Test
    public void a_startShowsTheMainMenuWhoseSixEntriesWrap() throws Exception {
        // On start the canvas is owned by the main ListMenu at entry 0. UP from 0 wraps to 5,
        // which shows there are six entries. Two DOWNs from 5 go to 0 and then 1.
        ListMenu menu = (ListMenu) canvas.owner;
        assertEquals(0, menu.selectedIndex);
        press(UP);
        assertEquals(5, menu.selectedIndex);
        press(DOWN, DOWN);
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void b_helpScrollsAndAboutShowsItsTextAndBackReturns() throws Exception {
        // Entry 3 opens the help screen.
        choose(3);
        assertTrue(canvas.owner instanceof MenuScreen);
        // The first frame is kept so the frame after DOWN can be compared with it.
        int[] top = pixels(frame());
        press(DOWN);
        assertFalse("the long help text scrolls", java.util.Arrays.equals(top, pixels(frame())));
        // The right soft key goes back to the list, which still has entry 3 selected.
        press(SOFT_RIGHT);
        ListMenu menu = (ListMenu) canvas.owner;
        assertEquals(3, menu.selectedIndex);
        // DOWN moves to entry 4, and the left soft key opens that screen.
        press(DOWN, SOFT_LEFT);
        assertTrue(canvas.owner instanceof MenuScreen);
        press(SOFT_RIGHT);
        assertTrue(canvas.owner instanceof ListMenu);
    }

    @Test
    public void c_settingsSaveOnlyWithTheLeftKeyAndChangeTheLanguageAtOnce() throws Exception {
        // The text at index 16 is read before any change so it can be compared after leaving and
        // after reverting.
        String english = text().getString(16);
        choose(2);
        // Focus on the language, one step on, then leave without saving.
        press(DOWN, FIRE, SOFT_RIGHT);
        // Leaving with the right key keeps slot 1 at 0 and leaves the text unchanged.
        assertEquals(0, SaveData.getInstance().getSlot(1));
        assertEquals(english, text().getString(16));
        // Sound off, German, then save.
        press(FIRE, FIRE, DOWN, FIRE, SOFT_LEFT);
        assertTrue(canvas.owner instanceof ListMenu);
        assertEquals("Hauptmenü", text().getString(16));
        // After saving, slot 0 holds 1 for sound off and the text at index 16 reads in German.
        assertEquals(1, SaveData.getInstance().getSlot(0));
        // The store holds the choices for the next start.
        byte[] stored = SaveData.getInstance().readRecord(1);
        // Bytes 0 and 1 of record 1 hold the same values as slots 0 and 1.
        assertEquals(1, stored[0]);
        assertEquals(1, stored[1]);
        choose(2);
        // This key sequence steps the language round back to the first one, so slot 1 returns to 0
        // and the English text comes back.
        press(FIRE, DOWN, FIRE, FIRE, FIRE, FIRE, FIRE, SOFT_LEFT);
        assertEquals(0, SaveData.getInstance().getSlot(1));
        assertEquals(english, text().getString(16));
    }

    @Test
    public void d_pauseShowsItsTextUntilFire() throws Exception {
        int[] menu = pixels(frame());
        ((football) midlet()).pauseApp();
        settle();
        int[] paused = pixels(frame());
        assertFalse("the pause text replaces the menu", java.util.Arrays.equals(menu, paused));
        press(DOWN);
        // A key other than FIRE leaves the frame exactly as it was.
        assertTrue("keys other than fire leave the text", java.util.Arrays.equals(paused, pixels(frame())));
        press(FIRE);
        assertFalse(java.util.Arrays.equals(paused, pixels(frame())));
    }

    @Test
    public void e_exitPromptReturnsOnRightAndEndsTheMidletOnLeft() throws Exception {
        // On the main menu the right soft key opens the exit prompt.
        press(SOFT_RIGHT);
        MenuScreen prompt = (MenuScreen) canvas.owner;
        press(SOFT_RIGHT);
        assertTrue(canvas.owner instanceof ListMenu);
        choose(5);
        assertTrue(canvas.owner instanceof MenuScreen);
        // Entry 5 opens a MenuScreen that is a different object from the prompt opened by the
        // right key.
        assertNotSame(prompt, canvas.owner);
        // Worked here rather than on the game's thread, so a failure after the MIDlet ends shows.
        synchronized (canvas) {
            canvas.owner.handleEvent(SOFT_LEFT, 0);
        }
        // Once the MIDlet has ended, midlet() no longer returns the football instance.
        assertFalse(midlet() instanceof football);
    }

    static int[] pixels(Image image) {
        // The copy uses the image width as scan length, so pixel (x, y) sits at index y * width +
        // x.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }
}
