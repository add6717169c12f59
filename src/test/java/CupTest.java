import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tournament as the player runs it from the main menu; its state is read from its save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CupTest extends GameHarness {

    /** The saved tournament: state, phase, team, then the stage's ints. */
    static int[] saved() throws Exception {
        byte[] bytes = SaveData.getInstance().readRecord(0);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int[] values = new int[bytes.length / 4];
        for (int i = 0; i < values.length; i++) values[i] = in.readInt();
        return values;
    }

    /** The saved tournament as continuing it after a restart draws it. */
    static int[] restored() {
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        CupGame.restore(navigation).paint(g);
        return MenuTest.pixels(image);
    }

    @Test
    public void a_aNewTournamentShowsTheDescriptionTheTeamsThenTheFirstMatchday() throws Exception {
        choose(1);
        assertTrue(canvas.owner instanceof MenuScreen);
        press(SOFT_LEFT);
        choose(3);
        CupGame cup = (CupGame) canvas.owner;
        assertTrue(CupGame.isSessionActive());
        int[] save = saved();
        assertEquals(1, save[0]);
        assertEquals(0, save[1]);
        assertEquals(3, save[2]);
        assertEquals(3, cup.team);
        int[] shown = MenuTest.pixels(frame());
        press(RIGHT);
        assertFalse("another group", java.util.Arrays.equals(shown, MenuTest.pixels(frame())));
        press(LEFT);
        assertTrue(java.util.Arrays.equals(shown, MenuTest.pixels(frame())));
    }

    @Test
    public void b_yourFixtureIsPlayedAndItsScoreShowsThenTheTableThenTheNextMatchday() throws Exception {
        CupGame cup = (CupGame) canvas.owner;
        int opponent = cup.getPartner(cup.team);
        press(SOFT_LEFT);
        assertTrue(canvas.owner instanceof MenuScreen);
        press(SOFT_LEFT);
        waitFor(GameScreen.class, 1000);
        // The match runs to its end with the player two goals up.
        MatchTest.human().goals = 2;
        MatchTest.endPeriod(1, 89);
        press(FIRE);
        assertSame(cup, waitFor(CupGame.class, 8000));
        assertEquals(opponent, cup.getPartner(cup.team));
        // Suspended and continued, the tournament keeps its results phase.
        press(SOFT_RIGHT);
        assertTrue(CupGame.isSessionActive());
        choose(1);
        choose(0);
        cup = (CupGame) canvas.owner;
        int[] save = saved();
        assertEquals(1, save[1]);
        // Position 0 against position 1 on the first matchday: byte 0 holds goals plus one.
        assertEquals(3, (save[4 + cup.team] >> 5) & 0xFF);
        press(SOFT_LEFT, SOFT_LEFT);
        save = saved();
        assertEquals(2, save[0]);
        assertEquals(0, save[1]);
    }

    /** Records the player's result as the game does after a match, then moves on as the player would. */
    static void won(int goalsFor, int goalsAgainst, int presses) throws Exception {
        CupGame cup = (CupGame) canvas.owner;
        synchronized (canvas) {
            cup.recordResult(cup.team, goalsFor, goalsAgainst);
        }
        for (int i = 0; i < presses; i++) press(SOFT_LEFT);
    }

    @Test
    public void c_knockoutTiesComeFromTheTablesAndARecordedResultStands() throws Exception {
        CupGame cup = (CupGame) canvas.owner;
        won(9, 0, 2);
        won(9, 0, 2);
        int[] save = saved();
        assertEquals(4, save[0]);
        assertEquals(8, save[3]);
        boolean[] seen = new boolean[32];
        for (int i = 0; i < 8; i++) {
            int left = save[4 + 4 * i];
            int right = save[5 + 4 * i];
            assertFalse(seen[left] || seen[right]);
            seen[left] = seen[right] = true;
            // A group winner meets the runner-up of the neighbouring group.
            assertEquals(i, FormRegistry.getInstance().getDrawSlot(left) >> 2);
            assertEquals(i ^ 1, FormRegistry.getInstance().getDrawSlot(right) >> 2);
        }
        // Three wins made the player's team group winner, on the left of its tie.
        assertEquals(cup.team, save[4 + 4 * (FormRegistry.getInstance().getDrawSlot(cup.team) >> 2)]);
        // A lost tie with no goals on the left stands through the simulation and a suspend.
        int tie = FormRegistry.getInstance().getDrawSlot(cup.team) >> 2;
        won(0, 2, 0);
        press(SOFT_RIGHT);
        save = saved();
        assertEquals(0, save[6 + 4 * tie]);
        assertEquals(2, save[7 + 4 * tie]);
        choose(1);
        choose(0);
        // The team is out, and the screen says so.
        int[] shown = MenuTest.pixels(frame());
        press(SOFT_LEFT);
        assertEquals(9, saved()[0]);
        assertFalse(java.util.Arrays.equals(shown, MenuTest.pixels(frame())));
        // Continued after a restart, the screen still names the round the team missed.
        assertArrayEquals(MenuTest.pixels(frame()), restored());
        press(SOFT_LEFT, '*');
        assertEquals(9, saved()[0]);
        press(SOFT_RIGHT);
        assertFalse(CupGame.isSessionActive());
        assertTrue(canvas.owner instanceof ListMenu);
    }

    @Test
    public void d_starPlaysOutTheMatchdayAndAChampionIsCrowned() throws Exception {
        choose(1);
        press(SOFT_LEFT);
        choose(0);
        won(5, 0, 2);
        won(5, 0, 2);
        // Two wins are enough to go through whatever the simulated last matchday brings.
        press('*');
        int[] save = saved();
        assertEquals(3, save[0]);
        assertEquals(1, save[1]);
        press(SOFT_LEFT, SOFT_LEFT);
        won(1, 0, 1);
        // The second knockout round starts with no goals on either side.
        save = saved();
        assertEquals(5, save[0]);
        assertEquals(4, save[3]);
        for (int i = 0; i < 4; i++) {
            assertEquals(0, save[6 + 4 * i]);
            assertEquals(0, save[7 + 4 * i]);
        }
        won(1, 0, 1);
        won(1, 0, 1);
        won(1, 0, 1);
        assertEquals(8, saved()[0]);
        assertArrayEquals(MenuTest.pixels(frame()), restored());
        press(SOFT_RIGHT);
        assertFalse(CupGame.isSessionActive());
    }

    @Test
    public void e_aNewTournamentDiscardsTheSuspendedOne() throws Exception {
        choose(1);
        press(SOFT_LEFT);
        choose(7);
        press(SOFT_RIGHT);
        assertTrue(CupGame.isSessionActive());
        choose(1);
        choose(1);
        assertFalse(CupGame.isSessionActive());
        assertTrue(canvas.owner instanceof MenuScreen);
    }


    @Test
    public void f_aSavedGroupTableComesBackAndHeadToHeadGoesBeforeGoalDifference() throws Exception {
        // Group A: 16 wins it; 0 and 8 have four points, 8 the better goal difference, but 0 beat 8.
        int[][] goals = {{0, 1, 0, 1}, {0, 0, 2, 0}, {1, 0, 0, 3}, {1, 0, 0, 0}};
        int[] record = new int[36];
        record[0] = 3;
        record[1] = 1;
        record[2] = 16;
        record[3] = 32;
        for (int id = 0; id < 32; id++) {
            int draw = FormRegistry.getInstance().getDrawSlot(id);
            int group = draw >> 2;
            int position = draw & 3;
            int packed = group + (position << 3);
            for (int k = 0; k < 3 && group == 0; k++) {
                int other = k + (k >= position ? 1 : 0);
                packed |= (goals[position][other] + 1) << (5 + 8 * k);
            }
            record[4 + id] = packed;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int i = 0; i < record.length; i++) out.writeInt(record[i]);
        SaveData.getInstance().writeRecord(0, bytes.toByteArray());
        SaveData.getInstance().setSlot(5, 1);
        SaveData.getInstance().save();
        press(SOFT_RIGHT);
        choose(1);
        choose(0);
        CupGame cup = (CupGame) canvas.owner;
        assertEquals(16, cup.team);
        press(SOFT_RIGHT);
        assertArrayEquals(record, saved());
        choose(1);
        choose(0);
        press(SOFT_LEFT, SOFT_LEFT);
        int[] save = saved();
        assertEquals(4, save[0]);
        assertEquals(16, save[4]);
        assertEquals(0, save[9]);
        for (int i = 0; i < 8; i++) {
            assertTrue(save[4 + 4 * i] != 8 && save[5 + 4 * i] != 8);
        }
    }
}
