/*
 * Checks match rules through the game's own menus: the settings change the clock's speed and the
 * computer's pace, and a knockout tie still level after ninety minutes goes to extra time and then
 * a shoot-out. The tests reuse MatchTest's helpers to arrange play between frames, and CupTest.won
 * to reach a knockout round.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rules the match rests on: the clock's speed, the difficulty, and ties that must be decided. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRulesTest extends GameHarness {

    static int minutesIn(long millis) throws Exception {
        // With the ball out of everyone's reach, play stays live and the clock runs without
        // stoppages.
        MatchTest.ballOutOfReach();
        int start = MatchTest.game().minutes;
        Thread.sleep(millis);
        return MatchTest.game().minutes - start;
    }

    /**
     * The match menu's fifth entry quits and the left soft key confirms; waiting for the list
     * means the main menu is back.
     */
    static void quit() throws Exception {
        press(SOFT_RIGHT);
        choose(4);
        press(SOFT_LEFT);
        waitFor(ListMenu.class, 1000);
    }

    @Test
    public void a_theClockFollowsTheMatchSpeedAndTheDifficultySetsTheComputersPace() throws Exception {
        // Fast and easy.
        choose(2);
        press(DOWN, DOWN, DOWN, FIRE, FIRE, UP, FIRE, FIRE, FIRE, SOFT_LEFT);
        assertEquals(0, SaveData.getInstance().getSlot(3));
        assertEquals(0, SaveData.getInstance().getSlot(2));
        MatchTest.startFriendly();
        int fast = minutesIn(3000);
        int easy = MatchTest.computer().players[5].stepSize;
        // On the easy setting the computer's player takes steps 12 units shorter than the human's.
        assertEquals(MatchTest.human().players[5].stepSize, easy + 12 * ScreenLayout.unit);
        quit();
        // Slow and hard.
        choose(2);
        press(DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, SOFT_LEFT);
        assertEquals(2, SaveData.getInstance().getSlot(3));
        assertEquals(2, SaveData.getInstance().getSlot(2));
        MatchTest.startFriendly();
        int slow = minutesIn(3000);
        assertEquals(MatchTest.human().players[5].stepSize, MatchTest.computer().players[5].stepSize);
        assertTrue(MatchTest.computer().players[5].stepSize > easy);
        // The fast clock must pass at least twice the slow clock's minutes in the same three
        // seconds, and at least one minute.
        assertTrue(fast + " minutes fast, " + slow + " slow", fast >= 2 * slow && fast > 0);
        quit();
    }

    @Test
    public void b_aKnockoutTieLevelAfterNinetyMinutesGoesToExtraTimeAndPenalties() throws Exception {
        choose(1);
        press(SOFT_LEFT);
        choose(0);
        CupTest.won(3, 0, 2);
        CupTest.won(3, 0, 2);
        CupTest.won(3, 0, 2);
        CupGame cup = (CupGame) canvas.owner;
        assertFalse(cup.isPlayable());
        press(SOFT_LEFT, SOFT_LEFT);
        waitFor(GameScreen.class, 1000);
        // No goals are set, so ninety minutes end level and phase 2, extra time, follows.
        MatchTest.endPeriod(1, 89);
        press(FIRE);
        assertTrue(waitForState(11, 3000));
        assertEquals(2, PongGame.phase);
        MatchTest.endPeriod(3, 119);
        press(FIRE);
        assertTrue(waitForState(9, 5000));
        assertEquals(4, PongGame.phase);
        // The shoot-out: the player takes his kicks with fire, the computer its own.
        long end = System.currentTimeMillis() + 120000;
        // Fire is pressed only while the aim gauge runs, and the wait gives up after two minutes.
        while (!(canvas.owner instanceof CupGame) && System.currentTimeMillis() < end) {
            if (MatchTest.human().aimGauge.running) press(FIRE);
            else settle();
        }
        assertSame(cup, canvas.owner);
        // Suspending writes the save; a decided tie has two different goal counts.
        press(SOFT_RIGHT);
        int[] save = CupTest.saved();
        int tie = FormRegistry.getInstance().getDrawSlot(cup.team) >> 2;
        assertTrue(save[6 + 4 * tie] != save[7 + 4 * tie]);
    }
}
