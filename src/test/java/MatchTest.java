import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A friendly match as a player plays it: keys on the game's canvas, frames from the game loop.
 * Where a job needs a moment of play (a loose ball, a shot), the test sets it up between two
 * frames, holding the canvas as the game loop does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends GameHarness {

    static PongGame game() {
        return PongGame.instance;
    }

    static TeamController human() {
        return game().teams[0];
    }

    static TeamController computer() {
        return game().teams[1];
    }

    static void startFriendly() throws Exception {
        choose(0);
        choose(0);
        choose(0);
        press(SOFT_LEFT);
        waitFor(GameScreen.class, 1000);
    }

    /** Takes the ball from both teams and lays it still at (x, y), or rolling toward (tx, ty). */
    static void looseBall(int x, int y, int tx, int ty, int speed, int side) {
        synchronized (canvas) {
            human().releaseBall();
            computer().releaseBall();
            Ball ball = game().ball;
            ball.hold();
            ball.setPosition(x - ball.centerOffsetX, y - ball.centerOffsetY);
            if (speed > 0) ball.kick(null, side, tx, ty, speed, 0);
            PongGame.gameState = 0;
        }
    }

    @Test
    public void a_kickOffFromTheFormationsThenPlayGoesLive() throws Exception {
        startFriendly();
        assertEquals(11, PongGame.gameState);
        int half = game().board.centerY;
        for (int i = 0; i < 11; i++) {
            assertTrue(human().players[i].homeY < half);
            assertTrue(computer().players[i].homeY > half);
        }
        assertArrayEquals(new int[]{0, 0}, new int[]{human().goals, computer().goals});
        assertTrue("the kick-off is taken", waitForState(8, 6000));
        assertTrue(waitForState(0, 3000));
    }

    @Test
    public void b_arrowsRunTheSelectedPlayerFirePassesAndTheSwitchKeyTakesTheNearest() throws Exception {
        Player2 runner = human().players[human().selectedPlayer];
        looseBall(5000, 5000, 0, 0, 0, 1);
        int x = runner.getCenterX();
        press(RIGHT);
        assertTrue(runner.getCenterX() > x);
        int y = runner.getCenterY();
        press('8');
        assertTrue(runner.getCenterY() > y);

        // The switch key hands control to the outfield player nearest a loose ball.
        Player2 near = human().players[2];
        synchronized (canvas) {
            looseBall(near.getCenterX(), near.getCenterY() - 4000, 0, 0, 0, 1);
            game().ball.airTime = 1000;
        }
        press('#');
        assertEquals(2, human().selectedPlayer);

        // With the ball, fire passes to the marked team-mate, who is then controlled.
        synchronized (canvas) {
            game().ball.airTime = 0;
            human().setActivePlayer(2);
        }
        settle();
        assertFalse(near.isQueueEmpty());
        int marked = -1;
        for (int i = 0; i < 11; i++) if (human().players[i] == near.queue[near.getTargetIndex()]) marked = i;
        press(FIRE);
        assertTrue(game().ball.moving);
        assertEquals(marked, human().passTarget);
        assertEquals(marked, human().selectedPlayer);

        // The trick key dashes.
        press('*');
        Player2 dasher = human().players[human().selectedPlayer];
        assertTrue(dasher.actionFrames > 0 || dasher.stepSize == 2 * dasher.size);
    }

    @Test
    public void c_theComputerChasesTheBallShootsNearGoalAndItsKeeperSaves() throws Exception {
        int bx = game().board.centerX;
        int by = game().board.centerY;
        looseBall(bx, by, 0, 0, 0, 1);
        int before = nearest(computer(), game().ball);
        press('#');
        assertTrue(nearest(computer(), game().ball) < before);

        // A computer player with the ball near the human's goal shoots at it.
        Player2 striker = computer().players[9];
        synchronized (canvas) {
            looseBall(bx, ScreenLayout.fiveUnitY + 9000, 0, 0, 0, 1);
            striker.setPosition(bx - striker.centerOffsetX, ScreenLayout.fiveUnitY + 8300 - striker.centerOffsetY);
            computer().setActivePlayer(9);
        }
        settle();
        assertTrue(game().ball.velocityY < 0 || PongGame.gameState != 0);

        // Shots straight at the computer's keeper: he catches some of them.
        Player2 keeper = computer().players[0];
        boolean caught = false;
        for (int i = 0; i < 20 && !caught; i++) {
            synchronized (canvas) {
                looseBall(keeper.getCenterX(), keeper.getCenterY() - 5000, 0, 0, 0, 0);
                game().ball.kick(human().players[9], 0, keeper.getCenterX(), ScreenLayout.maxY + 2000, 700, 0);
            }
            for (int j = 0; j < 20 && game().ball.moving && PongGame.gameState == 0; j++) Thread.sleep(20);
            caught = computer().getActivePlayer() == keeper;
        }
        assertTrue(caught);
    }

    @Test
    public void d_aBallOverTheLineBetweenThePostsIsAGoalAndTheOtherTeamKicksOff() throws Exception {
        int x = game().board.centerX + 2000;
        looseBall(x, ScreenLayout.fiveUnitY + 600, x, 0, 900, 1);
        assertTrue(waitForState(4, 2000));
        assertEquals(1, computer().goals);
        assertEquals(0, human().goals);
        assertTrue(waitForState(11, 5000));
        assertEquals(human().side, PongGame.turnIndex);
    }

    @Test
    public void e_outOfPlayGivesThrowInsGoalKicksAndCornersToTheRightTeam() throws Exception {
        int cx = game().board.centerX;
        // Over the touchline off the computer: the human throws in, with fire.
        looseBall(ScreenLayout.doubleUnitX + 800, 30000, 0, 30000, 900, computer().side);
        assertTrue(waitForState(1, 2000));
        assertEquals(human().side, PongGame.turnIndex);
        for (int i = 0; i < 40 && PongGame.gameState == 1; i++) press(FIRE);
        assertEquals(8, PongGame.gameState);
        // Over the human's goal line wide of the posts off the computer: goal kick for the human.
        looseBall(cx - 12000, ScreenLayout.fiveUnitY + 600, cx - 12000, 0, 900, computer().side);
        assertTrue(waitForState(3, 2000));
        assertEquals(human().side, PongGame.turnIndex);
        assertEquals(0, human().restartTaker);
        // The same line off the human: corner for the computer, which takes it itself.
        looseBall(cx - 12000, ScreenLayout.fiveUnitY + 600, cx - 12000, 0, 900, human().side);
        assertTrue(waitForState(2, 2000));
        assertEquals(computer().side, PongGame.turnIndex);
        assertTrue(waitForState(8, 8000));
    }

    @Test
    public void f_aFoulShowsTheBoxAndASecondYellowSendsThePlayerOff() throws Exception {
        waitForState(0, 8000);
        int slot = -1;
        for (int i = 0; i < 40 && PongGame.gameState != 16; i++) {
            synchronized (canvas) {
                slot = human().selectedPlayer;
                Player2 tackler = human().players[slot];
                Player2 holder = computer().players[5];
                looseBall(0, 0, 0, 0, 0, 1);
                holder.setPosition(tackler.x + 600, tackler.y);
                tackler.timer = 1;
                computer().setActivePlayer(5);
            }
            press(FIRE);
        }
        assertEquals(16, PongGame.gameState);
        assertEquals(human().side, PongGame.turnIndex);
        assertEquals(slot, human().fouledSlot);
        assertEquals(2, human().players[slot].timer);
        int pending = PongGame.pendingState;
        assertTrue(waitForState(pending, 4000));
        assertNull(human().players[slot]);
        assertEquals(10, human().formationSize);
        assertEquals(computer().side, PongGame.turnIndex);
        assertTrue(human().selectedPlayer != slot);
    }

    @Test
    public void g_aPenaltyIsAimedWithTheGaugeAndTakenWithFire() throws Exception {
        synchronized (canvas) {
            looseBall(0, 0, 0, 0, 0, 1);
            PongGame.gameState = 9;
            PongGame.turnIndex = human().side;
            human().restartTaker = -1;
        }
        long end = System.currentTimeMillis() + 6000;
        while (!human().aimGauge.running && System.currentTimeMillis() < end) settle();
        assertTrue("the aim gauge runs", human().aimGauge.running);
        assertEquals(human().restartTaker, human().selectedPlayer);
        press(FIRE);
        ScreenLayout board = game().board;
        assertTrue(game().ball.targetX >= board.leftEdge && game().ball.targetX <= board.rightEdge);
        assertTrue(game().ball.moving);
        assertFalse(human().aimGauge.running);
    }

    @Test
    public void h_theRightSoftKeyOpensTheMatchMenu() throws Exception {
        press(SOFT_RIGHT);
        ListMenu menu = (ListMenu) canvas.owner;
        assertTrue(game().halted);
        // Continue: the paused screen, and any key goes on.
        choose(0);
        assertTrue(canvas.owner instanceof GameScreen);
        assertTrue(game().halted);
        press(DOWN);
        assertFalse(game().halted);
        // Formation: chosen in the menu, applied when play goes on.
        press(SOFT_RIGHT);
        choose(1);
        ChoiceItem formation = (ChoiceItem) ((MenuScreen) canvas.owner).getItem(0);
        int next = (formation.selectedIndex + 1) % 7;
        press(DOWN, SOFT_LEFT);
        assertTrue(canvas.owner instanceof ListMenu);
        choose(0);
        press(FIRE);
        assertEquals(next, PongGame.formation);
        // Settings in the match have sound and language only.
        press(SOFT_RIGHT);
        choose(2);
        MenuScreen settings = (MenuScreen) canvas.owner;
        ((ChoiceItem) settings.getItem(1)).handleKey(2);
        press(SOFT_RIGHT);
        // Quit: no goes back to the menu.
        choose(4);
        press(SOFT_RIGHT);
        assertTrue(canvas.owner instanceof ListMenu);
        choose(0);
        press(FIRE);
        assertFalse(game().halted);
    }

    @Test
    public void i_atHalfTimeTheTeamsChangeEnds() throws Exception {
        endPeriod(0, 44);
        press(FIRE);
        assertTrue(waitForState(11, 3000));
        assertEquals(1, PongGame.phase);
        assertEquals(45, game().minutes);
        assertEquals(1, human().side);
        assertEquals(0, computer().side);
    }

    @Test
    public void j_atFullTimeAFriendlyReturnsToTheMainMenu() throws Exception {
        endPeriod(1, 89);
        waitFor(ListMenu.class, 8000);
        assertEquals(6, text().getStringArray(3).length);
        press(UP);
        assertEquals(5, ((ListMenu) canvas.owner).selectedIndex);
    }

    /** Waits for live play and puts the ball up out of everybody's reach, so play goes on. */
    static void ballOutOfReach() throws Exception {
        assertTrue(waitForState(0, 8000));
        synchronized (canvas) {
            looseBall(game().board.centerX, game().board.centerY, 0, 0, 0, 1);
            game().ball.airTime = 5000;
        }
    }

    /** Lets the clock reach the end of the period from its last minute. */
    static void endPeriod(int phase, int lastMinute) throws Exception {
        ballOutOfReach();
        synchronized (canvas) {
            PongGame.phase = phase;
            game().minutes = lastMinute;
        }
        assertTrue(waitForState(15, 8000));
    }

    static int nearest(TeamController team, Ball ball) {
        int best = Integer.MAX_VALUE;
        for (int i = 1; i < 11; i++) {
            if (team.players[i] != null) best = Math.min(best, TeamController.distanceBetween(team.players[i], ball));
        }
        return best;
    }
}
