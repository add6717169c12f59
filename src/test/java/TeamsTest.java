/*
 * Tests choosing teams for a friendly through the harness: the team list, the opponent list, the
 * language of team names, and the formation form that starts the match. The methods run in name
 * order, and the language test leaves German selected. The opponent list leaves out the team
 * picked first, so its indexes shift past that pick.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The 32 teams and setting up a friendly: team list, opponent list, formation form. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamsTest extends GameHarness {

    @Test
    public void a_teamListHoldsThe32TeamsWithIconsAndTheOpponentListDropsThePick() throws Exception {
        choose(0);
        ListMenu teams = (ListMenu) canvas.owner;
        assertEquals("first team's icon", 0xF0D020, pixel(5, 29));
        // UP from 0 wraps to 31, which shows there are 32 teams.
        press(UP);
        assertEquals(31, teams.selectedIndex);
        // Choosing entry 5 picks that team and opens a new list of opponents.
        choose(5);
        ListMenu opponents = (ListMenu) canvas.owner;
        assertNotSame(teams, opponents);
        press(UP);
        // The opponent list wraps to 30, so it holds 31 entries and the picked team is left out.
        assertEquals(30, opponents.selectedIndex);
        press(SOFT_RIGHT);
        assertEquals(6, text().getStringArray(3).length);
    }

    @Test
    public void b_aNewLanguageRenamesTheTeams() throws Exception {
        choose(2);
        // One step on the language followed by the left key saves German, so team names are
        // rebuilt in German.
        press(DOWN, FIRE, SOFT_LEFT);
        choose(0);
        assertEquals("Brasilien", FormRegistry.getInstance().itemNames[0]);
        assertEquals("Frankreich", FormRegistry.getInstance().itemNames[3]);
        press(SOFT_RIGHT);
    }

    @Test
    public void c_theFormationFormOpensOnTheLastChoiceAndStartsTheMatchOfBothTeams() throws Exception {
        choose(0);
        // The first choice picks team 5. Index 5 in the opponent list, which lacks team 5, is team
        // 6.
        choose(5);
        choose(5);
        MenuScreen form = (MenuScreen) canvas.owner;
        ChoiceItem formation = (ChoiceItem) form.getItem(0);
        // The form starts on the formation kept in slot 4.
        assertEquals(SaveData.getInstance().getSlot(4), formation.selectedIndex);
        press(DOWN, SOFT_LEFT);
        assertEquals(4, SaveData.getInstance().getSlot(4));
        // The saved formation goes both to slot 4 and to byte 4 of record 1.
        assertEquals(4, SaveData.getInstance().readRecord(1)[4]);
        waitFor(GameScreen.class, 1000);
        // The formation chosen on the form is the one the match uses.
        assertEquals(4, PongGame.formation);
        // The scoreboard shows the two teams' icons: Italy (id 5) and England (id 6).
        assertEquals(0x2050D0, pixel(3, 3));
        assertEquals(0xE8E8E8, pixel(56, 4));
    }
}
