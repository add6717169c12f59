/*
 * Runs a 32-team tournament for one chosen team: three group matchdays in eight groups of four,
 * then four knockout rounds, then a closing screen. The rounds are simulated from team ratings,
 * and the whole state is saved to a session record after each step. Each team's packed int holds
 * its group, its position in the group and three result bytes. buildTable unpacks these into a
 * per-group results table, and packTable folds them back before saving. Each stage is two phases:
 * fixtures first (phase 0), then results (phase 1). Key handling moves through the phases,
 * advanceStage builds the next round's ties from the standings, and paint draws whichever screen
 * the state and phase select.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CupGame extends BaseScreen {
    /**
     * Receives commands whose type number tells the owner to leave (0), to suspend after saving
     * (1) or to open play for the current fixture (2).
     */
    private CommandListener listener;

    /**
     * Team id of the player's team, used as an index into packedCups, the team names, icons and
     * labels, and compared with every drawn team to pick the highlight colour.
     */
    public int team = 0;
    private int playerGroup = 0;
    /**
     * Group index (0..7) shown on the group-stage screens; left and right wrap it around eight
     * groups.
     */
    private int shownGroup = 0;
    private static final int[] palette = new int[]{
            0x88BF8E85,
            0x88BFAEA5,
            0xFF0000FF,
            0xFF000000,
    };
    /**
     * Set by the first confirm press in a group-stage results phase so the standings table is
     * drawn; the next press advances. advanceStage clears it.
     */
    private boolean pendingConfirm = false;
    /**
     * Loaded once at class initialisation and drawn at the centre of the champion screen.
     */
    private static Image cupImage = ImageUtils.loadImage("/cup.png");

    /**
     * Rebuilds a game from session record 0. The record must have been written by save, which
     * startTournament does at once.
     */
    public static final CupGame restore(CommandListener listener) {
        CupGame g = new CupGame(listener);
        g.load();
        return g;
    }

    /**
     * Sets session byte 5 to mark a tournament as in progress, starts it for the given team at the
     * first group matchday, and saves it so restore can find it.
     */
    public static final CupGame startTournament(CommandListener listener, int team) {
        SaveData.getInstance().setSlot(5, 1);
        CupGame g = new CupGame(listener);
        g.init(team);
        g.save();
        return g;
    }

    /**
     * Clears the in-progress mark and commits, so isSessionActive reports false afterwards.
     */
    public static final void finishSession() {
        SaveData.getInstance().setSlot(5, 0);
        SaveData.getInstance().save();
    }

    public static final boolean isSessionActive() {
        return SaveData.getInstance().getSlot(5) != 0;
    }

    private CupGame(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Width, height and colour arguments are not used by the labels; both strings are drawn in
     * black.
     */
    private void drawLabels(Graphics g, int w, int h, String a, String b) {
        g.setColor(0x000000);
        drawLeftLabel(g, a);
        drawRightLabel(g, b);
    }

    /**
     * Chooses between the help text, the fixtures screen (phase 0) and the results screen (phase
     * 1). The soft labels are drawn last so they sit on top.
     */
    public final void paint(Graphics g) {
        // Uses the bold small system font; the anchor value 17 is HCENTER|TOP, so each wrapped
        // line is centred on the screen width.
        if (helpVisible) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            drawFrame(g, getWidth(), getHeight());
            g.setColor(0x000000);
            g.drawString(LocalizedText.getInstance().getString(30),
                    getWidth() >> 1, getHeight() >> 1, 17);
            String[] text = TextWrapper.wrap(LocalizedText
                            .getInstance().getString(41),
                    g.getFont(), getWidth() - 10);
            for (int j = 0; j < text.length; j++) {
                g.drawString(text[j], getWidth() >> 1, (getHeight() >> 1) + 30 + 25 * j, 17);
            }
            return;
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // shownGroup is only read by the group-stage screens; knockout and closing screens ignore
        // it.
        if (phase == 1) {
            drawAnswer(g, getWidth(), getHeight(), shownGroup);
        } else if (phase == 0) {
            drawRound(g, getWidth(), getHeight(), shownGroup);
        }

        // On the closing screens (states 8 and 9) the left label is blank, because that key does
        // nothing there.
        boolean allowLeft = true;
        switch (state) {
            case 8:
            case 9:
            case 10:
                allowLeft = false;
                break;
        }
        LocalizedText t = LocalizedText.getInstance();
        drawLabels(g, getWidth(), getHeight(), allowLeft ? t.getString(48) : "", t.getString(44));
    }

    /**
     * Reacts only to event 0. Key codes are tested before game actions, so a key that also maps to
     * a game action does not fall through to the movement checks.
     */
    public final void handleEvent(int key, int event) {
        if (event != 0) return;

        // A key with no game action leaves keyCode at 0, which matches none of the action tests
        // below.
        int keyCode = 0;
        try {
            keyCode = gameAction(key);
        } catch (Exception ignored) {
        }
        if (helpVisible && keyCode == Canvas.FIRE) {
            hideHelp();
            return;
        }
        // On the closing screens this key ends the tournament without saving; otherwise the state
        // is saved before the listener is told to suspend.
        if (key == -7) {
            if (isFinalStage()) {
                listener.commandAction(new Command("", Command.SCREEN, 0), null);
            } else {
                save();
                listener.commandAction(new Command("", Command.SCREEN, 1), null);
            }
            return;
        }
        // On the closing screens, every key except the two above is ignored.
        if (isFinalStage()) {
            return;
        }

        // In phase 0 this asks the listener to play the player's fixture, and a result is expected
        // back through recordResult. In phase 1 it moves to the next stage and then checks whether
        // the player's team is out.
        if (key == -6) {
            if (phase == 0) {
                listener.commandAction(new Command("", Command.SCREEN, 2), null);
            }
            if (phase == 1) {
                // in the group stages the table is shown once before moving on
                if (isGroupStage() && !pendingConfirm) {
                    pendingConfirm = true;
                    return;
                }
                advanceStage();
                checkEliminated();
                save();
            }
            return;
        }

        // Adding 7 and masking with 0x7 steps back one group with wrap-around, e.g. from 0 to
        // (0+7)&7 = 7; adding 1 steps forward, e.g. from 7 to 0.
        if (keyCode == Canvas.LEFT) {
            shownGroup = (shownGroup + 7) & 0x7;
        } else if (keyCode == Canvas.RIGHT) {
            shownGroup = (shownGroup + 1) & 0x7;
        } else if (key == '*' && phase == 0) {
            beginRound();
            save();
        }
    }

    /**
     * Tells the simulation whether a draw may stand: group matches may end level, knockout ties
     * may not. Any other state throws, so it must not be called on the closing screens.
     */
    public final boolean isPlayable() {
        if (isGroupStage()) return true;
        if (isPairStage()) return false;
        throw new IllegalStateException();
    }

    private boolean isFinalStage() {
        if (state == 8 || state == 9) return true;
        return false;
    }

    private boolean isGroupStage() {
        if (state == 1 || state == 2 || state == 3) return true;
        return false;
    }

    private boolean isPairStage() {
        if (state == 4 || state == 5 || state == 6 || state == 7) return true;
        return false;
    }

    /**
     * Returns the opponent's team id in the current stage, or -1 if the team has no match, which
     * in knockout rounds means it is out. On the closing screens every team gets -1.
     */
    public final int getPartner(int cup) {
        if (isGroupStage()) {
            int offset = packedCups[cup];
            int form = offset & 0x7;
            int slot = (offset >> 3) & 0x3;
            int partnerSlot = 0;
            // Each matchday pairs group positions differently: day 1 pairs 0-1 and 2-3, day 2
            // pairs 0-2 and 1-3, day 3 pairs 0-3 and 1-2. For example, position 2 on day 1 gives
            // 5-2 = 3.
            switch (state) {
                case 1:
                    if (slot == 0 || slot == 1) {
                        partnerSlot = 1 - slot;
                    } else {
                        partnerSlot = 5 - slot;
                    }
                    break;
                case 2:
                    if (slot == 0 || slot == 2) {
                        partnerSlot = 2 - slot;
                    } else {
                        partnerSlot = 4 - slot;
                    }
                    break;
                case 3:
                    if (slot == 0 || slot == 3) {
                        partnerSlot = 3 - slot;
                    } else {
                        partnerSlot = 3 - slot;
                    }
                    break;
            }
            // Column 0 of the results table holds the team id standing at that group position.
            return groupTable[form][partnerSlot][0];
        }
        // Ties are searched from the last to the first; a team appears in at most one tie of a
        // round.
        if (isPairStage()) {
            for (int i = pairLeft.length - 1; i >= 0; --i) {
                if (pairLeft[i] == cup) return pairRight[i];
                if (pairRight[i] == cup) return pairLeft[i];
            }
        }
        return -1;
    }

    /**
     * Stores the player's own result and then simulates the rest of the round. Stored results are
     * not overwritten, so the random results do not replace it. Allowed only in phase 0.
     */
    public final void recordResult(int cup, int goalsFor, int goalsAgainst) {
        if (phase != 0) throw new IllegalStateException();
        setResult(cup, goalsFor, goalsAgainst);
        beginRound();
    }

    /**
     * Runs after a stage change. If the player's team is not the champion and has no match in the
     * new stage, the state before the jump is kept for the elimination text and the screen moves
     * to state 9. During group matchdays getPartner always finds an opponent, so only knockout
     * rounds and the champion stage can trigger it.
     */
    private void checkEliminated() {
        if (champion != team) {
            if (getPartner(team) == -1) {
                previousState = state;
                state = 9;
            }
        }
    }

    /**
     * Fills in every unplayed match of the current stage and switches to the results phase;
     * allowed only in phase 0.
     */
    public final void beginRound() {
        if (phase != 0) throw new IllegalStateException();
        simulateRound();
        phase = 1;
    }

    /**
     * Moves from results to the next stage's fixtures. Entering state 4 seeds eight ties from the
     * group standings; states 5 to 7 pair the winners of consecutive ties; state 8 takes the
     * winner of the single final tie as champion.
     */
    public final void advanceStage() {
        if (phase != 1) throw new IllegalStateException();
        if (state == 8) throw new IllegalStateException();
        if (state == 9) {
            throw new IllegalStateException();
        }
        phase = 0;
        pendingConfirm = false;
        state++;
        // The state has already been incremented, so each case builds the round that is about to
        // be played.
        switch (state) {
            // Uses the final group standings. Each linkPair call sets the winner of one group
            // against the runner-up of the other, in both directions, so slots 0..7 are filled
            // once each.
            case 4:
                pairLeft = new int[8];
                pairRight = new int[8];
                pairLeftHits = new int[8];
                pairRightHits = new int[8];
                linkPair(0, 1);
                linkPair(2, 3);
                linkPair(4, 5);
                linkPair(6, 7);
                break;
            // Winners of ties 0 and 1 meet in tie 0, winners of 2 and 3 in tie 1, and so on,
            // keeping the bracket halves apart.
            case 5: {
                int[] left = new int[4];
                int[] right = new int[4];
                left[0] = pickWinner(0);
                right[0] = pickWinner(1);
                left[1] = pickWinner(2);
                right[1] = pickWinner(3);
                left[2] = pickWinner(4);
                right[2] = pickWinner(5);
                left[3] = pickWinner(6);
                right[3] = pickWinner(7);
                pairLeft = left;
                pairRight = right;
                pairLeftHits = new int[4];
                pairRightHits = new int[4];
                break;
            }
            case 6: {
                int[] left = new int[2];
                int[] right = new int[2];
                left[0] = pickWinner(0);
                right[0] = pickWinner(1);
                left[1] = pickWinner(2);
                right[1] = pickWinner(3);
                pairLeft = left;
                pairRight = right;
                pairLeftHits = new int[2];
                pairRightHits = new int[2];
                break;
            }
            case 7: {
                int[] left = new int[1];
                int[] right = new int[1];
                left[0] = pickWinner(0);
                right[0] = pickWinner(1);
                pairLeft = left;
                pairRight = right;
                pairLeftHits = new int[1];
                pairRightHits = new int[1];
            }
            // no break: falls through to case 8
            case 8:
                // Champion for the closing screen, read by drawRound and checkEliminated.
                champion = pickWinner(0);
                break;
        }
    }

    /**
     * The left side goes through only with strictly more goals; a level tie goes to the right
     * side. Knockout simulation redraws until the counts differ.
     */
    private int pickWinner(int index) {
        if (pairLeftHits[index] > pairRightHits[index]) {
            return pairLeft[index];
        } else {
            return pairRight[index];
        }
    }

    /**
     * Arguments are group indices, and they double as tie slots. Element 0 of a permutation is the
     * group winner's position and element 1 the runner-up's, and column 0 of the table converts
     * the position into a team id.
     */
    private void linkPair(int leftCup, int rightCup) {
        int[] leftOrder = permute(leftCup);
        int[] rightOrder = permute(rightCup);
        pairLeft[leftCup] = groupTable[leftCup][leftOrder[0]][0];
        pairRight[leftCup] = groupTable[rightCup][rightOrder[1]][0];
        pairLeft[rightCup] = groupTable[rightCup][rightOrder[0]][0];
        pairRight[rightCup] = groupTable[leftCup][leftOrder[1]][0];
    }

    /**
     * Returns the score of the team's current match as {own goals, opponent goals}. Each entry is
     * -1 while unplayed, because the table stores goals plus one with 0 meaning not played. Group
     * stages only.
     */
    private int[] getNeighbours(int cup) {
        if (!isGroupStage()) throw new IllegalStateException();
        int leftOffset = packedCups[cup];
        int leftSlot = (leftOffset >> 3) & 0x3;
        int rightOffset = packedCups[getPartner(cup)];
        int rightSlot = (rightOffset >> 3) & 0x3;
        int form = leftOffset & 0x7;
        return new int[]{
                groupTable[form][leftSlot][rightSlot + 1] - 1,
                groupTable[form][rightSlot][leftSlot + 1] - 1
        };
    }

    /**
     * In group stages it writes both directions of the result cell, each as goals plus one, and
     * only while the cell is still 0. A match reached once from each side is therefore recorded
     * once. In knockout rounds it fills the tie containing the team, oriented to the tie's sides,
     * while both counts are still equal: a played tie is never level.
     */
    private void setResult(int cup, int goalsFor, int goalsAgainst) {
        if (isGroupStage()) {
            int offsetA = packedCups[cup];
            int slotA = (offsetA >> 3) & 0x3;
            int offsetB = packedCups[getPartner(cup)];
            int slotB = (offsetB >> 3) & 0x3;
            int form = offsetA & 0x7;
            if (groupTable[form][slotA][slotB + 1] == 0) {
                groupTable[form][slotA][slotB + 1] = goalsFor + 1;
                groupTable[form][slotB][slotA + 1] = goalsAgainst + 1;
            }
            return;
        }
        if (isPairStage()) {
            for (int i = pairLeft.length - 1; i >= 0; --i) {
                if (pairLeftHits[i] == pairRightHits[i]) {
                    if (pairLeft[i] == cup) {
                        pairLeftHits[i] = goalsFor;
                        pairRightHits[i] = goalsAgainst;
                    }
                    if (pairRight[i] == cup) {
                        pairRightHits[i] = goalsFor;
                        pairLeftHits[i] = goalsAgainst;
                    }
                }
            }
        }
    }

    /**
     * Each match is reached from both teams, so the second visit finds the cell already filled.
     * Team 31 is never a starting team, but its match is reached from its opponent.
     */
    private void simulateRound() {
        // 32 goal adjustments indexed by the low five bits of a random int, so every entry is
        // reachable; most are 0 and the spread runs from -3 to +4.
        final int[] weight = new int[]{
                -3, -2, -2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 4,
        };
        Random rand = new Random();
        // Only the higher-rated side gets a head start; on equal ratings both start at 0.
        for (int cupA = 0; cupA < 31; cupA++) {
            int cupB = getPartner(cupA);
            if (cupB == -1) continue;

            int scoreA = FormRegistry.getInstance().getRating(cupA);
            int scoreB = FormRegistry.getInstance().getRating(cupB);
            int dif = Math.abs(scoreA - scoreB);
            // Gaps above 3 grow more slowly: a gap of 8 gives 3 + 7/3 = 5, and a gap of 4 gives 3
            // + 3/3 = 4.
            if (dif > 3) {
                dif = 3 + (dif - 1) / 3;
            }
            int offsetA = 0, offsetB = 0;
            if (scoreA > scoreB) {
                offsetA = dif;
            } else {
                offsetB = dif;
            }
            int handA, handB;
            // Goals never drop below 0. In knockout rounds the draw is repeated until the scores
            // differ, so pickWinner always has a strict winner.
            do {
                handA = Math.max(0, offsetA + weight[rand.nextInt() & 0x1F]);
                handB = Math.max(0, offsetB + weight[rand.nextInt() & 0x1F]);
            } while (!isPlayable() && handA == handB);
            setResult(cupA, handA, handB);
        }
    }

    /**
     * Builds each team's packed int from its draw slot, with nothing played. Bits 2-4 of the draw
     * value land in bits 0-2 (read elsewhere as the group) and bits 0-1 land in bits 3-4 (read as
     * the position). For example, draw value 22 gives 5 + (2<<3) = 21, which is group 5, position
     * 2.
     */
    private void init(int team) {
        this.team = team;
        state = 1;
        phase = 0;
        packedCups = new int[32];
        FormRegistry registry = FormRegistry.getInstance();
        for (int i = 0; i < 32; i++) {
            int offset = registry.getDrawSlot(i);
            int group = (offset >> 2) & 0x7;
            int position = offset & 0x3;
            packedCups[i] = group + (position << 3);
        }
        buildTable();
    }

    /**
     * Record 0 holds whatever save last wrote; champion and pendingConfirm are not part of it.
     */
    private void load() {
        readState(SaveData.getInstance().readRecord(0));
    }

    /**
     * Writes record 0 and commits it at once, so a restore after suspension sees the latest stage
     * and phase.
     */
    private void save() {
        SaveData.getInstance().writeRecord(0, writeState());
        SaveData.getInstance().save();
    }

    /**
     * The layout is three ints (state, phase, team), then, depending on the stage, either the
     * packed team ints, four ints per tie or the elimination screen's missed round. A short or
     * malformed record stops reading where it fails and leaves the fields read so far in place.
     */
    private void readState(byte[] bytes) {
        ByteArrayInputStream b = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(b);
        try {
            state = in.readInt();
            phase = in.readInt();
            team = in.readInt();
            // Only the player's own team stays on the champion screen (checkEliminated sends any
            // other end to state 9), so the champion is the team. The elimination screen
            // stores the round the team missed after the three header ints.
            if (state == 8) champion = team;
            if (state == 9) previousState = in.readInt();
            if (isGroupStage()) {
                int len = in.readInt();
                packedCups = new int[len];
                for (int i = 0; i < len; i++) {
                    packedCups[i] = in.readInt();
                }
                buildTable();
            } else if (isPairStage()) {
                int len = in.readInt();
                pairLeft = new int[len];
                pairRight = new int[len];
                pairLeftHits = new int[len];
                pairRightHits = new int[len];
                for (int i = 0; i < len; i++) {
                    pairLeft[i] = in.readInt();
                    pairRight[i] = in.readInt();
                    pairLeftHits[i] = in.readInt();
                    pairRightHits[i] = in.readInt();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors readState field for field; the two must change together or saved games will be
     * misread.
     */
    private byte[] writeState() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeInt(state);
            out.writeInt(phase);
            out.writeInt(team);
            if (state == 9) out.writeInt(previousState);
            if (isGroupStage()) {
                // Copies the results table back into the packed ints before writing them, because
                // the table is what setResult updates.
                packTable();
                out.writeInt(packedCups.length);
                for (int i = 0; i < packedCups.length; i++) {
                    out.writeInt(packedCups[i]);
                }
            } else if (isPairStage()) {
                out.writeInt(pairLeft.length);
                for (int i = 0; i < pairLeft.length; i++) {
                    out.writeInt(pairLeft[i]);
                    out.writeInt(pairRight[i]);
                    out.writeInt(pairLeftHits[i]);
                    out.writeInt(pairRightHits[i]);
                }
            }
        } catch (Exception ignored) {
        }
        return b.toByteArray();
    }

    /**
     * Unpacks the packed ints into groupTable[group][position][col]. Column 0 is the team id, and
     * columns 1..4 hold the result against position col-1 as goals plus one. It also starts the
     * group view on the player's group.
     */
    private void buildTable() {
        playerGroup = packedCups[team] & 0x7;
        shownGroup = playerGroup;
        // 8 groups by 4 positions by 5 columns. Every entry starts at 0, meaning not played, until
        // a byte from a packed int fills it.
        groupTable = new int[8][4][5];
        for (int i = 0; i < 32; i++) {
            int offset = packedCups[i];
            int slot = (offset >> 3) & 0x3;
            groupTable[offset & 0x7][slot][0] = i;
            // A team never plays its own position, so the three result bytes map onto the other
            // three columns. For position 1, bytes 0, 1 and 2 go to columns 1, 3 and 4.
            for (int k = 0; k < 3; k++) {
                groupTable[offset & 0x7][(offset >> 3) & 0x3][1 + k + (k >= slot ? 1 : 0)] =
                        (offset >> (5 + k * 8)) & 0xFF;
            }
        }
    }

    /**
     * Packs result bytes at bits 5, 13 and 21, the same places buildTable reads. It ORs into the
     * existing value without clearing it, which relies on a stored result never changing once it
     * is non-zero.
     */
    private void packTable() {
        for (int cup = 0; cup < 32; cup++) {
            int offset = packedCups[cup];
            int slot = (offset >> 3) & 0x3;
            for (int k = 0; k < 3; k++) {
                int value = groupTable[offset & 0x7][(offset >> 3) & 0x3][1 + k + (k >= slot ? 1 : 0)];
                packedCups[cup] |= (value << (5 + k * 8));
            }
        }
    }

    /**
     * Returns the four group positions of the given group ordered from first to last by the
     * tie-break chain in permuteGroup.
     */
    private int[] permute(int cup) {
        int[] permute = new int[]{0, 1, 2, 3};
        permuteGroup(cup, permute, 0);
        return permute;
    }

    /**
     * Orders group in place. Teams are first scored by the current criterion, then sorted
     * descending, then split into runs of equal score. Each run of two or more is re-ordered by
     * the next criterion. Ordering 0 uses points over the whole group. Orderings 1 to 3 compare
     * only the tied teams with each other. Orderings 4 and 5 go back to the whole group. From 6
     * on, a fixed seeded order settles anything left.
     */
    private void permuteGroup(int cup, int[] group, int ordering) {
        int[] permA;
        int[] permB;
        int mode;
        int len = group.length;
        int[] id = new int[]{0, 1, 2, 3};
        // scoring modes: 0 points, 1 goals scored, 2 goal difference, 3 fixed pseudo-random order
        if (ordering == 0) {
            mode = 0;
            permA = id;
        } else if (ordering == 1) {
            mode = 0;
            permA = group;
        } else if (ordering == 2) {
            mode = 2;
            permA = group;
        } else if (ordering == 3) {
            mode = 1;
            permA = group;
        } else if (ordering == 4) {
            mode = 2;
            permA = id;
        } else if (ordering == 5) {
            mode = 1;
            permA = id;
        } else {
            mode = 3;
            permA = group;
        }

        // With permA as the identity, scores come out indexed by group position, so value[i] =
        // permB[group[i]] lines them up with group's order. With a subset, scores are already in
        // subset order.
        int[] value = new int[len];
        permB = scoreCandidates(mode, cup, permA);
        if (permA != group) {
            for (int i = 0; i < len; i++) value[i] = permB[group[i]];
        } else {
            value = permB;
        }
        // value and group are swapped together, so each team keeps its score while sorting
        // descending.
        sortPairs(value, group);
        int[][] sections = new int[4][4];
        int[] sectionLens = new int[4];

        // Splits the sorted list into runs of equal score. For example, points 6, 4, 4, 1 give
        // runs {first}, {second, third} and {fourth}, and only the middle run recurses.
        int section = 0;
        int last = value[0];
        for (int i = 0; i < len; i++) {
            if (last != value[i]) {
                last = value[i];
                section++;
            }
            sections[section][sectionLens[section]] = group[i];
            sectionLens[section]++;
        }
        int j = 0;
        for (int i = 0; i <= section; i++) {
            int numMatched;
            if ((numMatched = sectionLens[i]) == 1) {
                group[j++] = sections[i][0];
            } else if (numMatched > 1) {
                int[] sub = new int[numMatched];
                for (int k = 0; k < numMatched; k++) sub[k] = sections[i][k];
                // Recursion ends because the seeded order gives distinct values, so every run at
                // that level has length one.
                permuteGroup(cup, sub, ordering + 1);
                for (int k = 0; k < numMatched; k++) group[j++] = sub[k];
            }
        }
    }

    /**
     * Sorts ranks in descending order and applies every swap to values too; equal ranks are never
     * swapped with each other.
     */
    private void sortPairs(int[] ranks, int[] values) {
        for (int i = 0; i < ranks.length; ++i)
            for (int j = i + 1; j < ranks.length; ++j) {
                if (ranks[i] < ranks[j]) {
                    int temp = ranks[i];
                    ranks[i] = ranks[j];
                    ranks[j] = temp;
                    temp = values[i];
                    values[i] = values[j];
                    values[j] = temp;
                }
            }
    }

    /**
     * Returns one score per entry of group, indexed like group. Mode 0 gives points (3 for a win,
     * 1 each for a draw), mode 1 goals scored and mode 2 goal difference, counted only over
     * matches among the listed positions that have been played.
     */
    private int[] scoreCandidates(int mode, int cup, int[] group) {
        boolean dupe;
        int pscoreA;
        int pscoreB;
        int len = group.length;
        int[] score = new int[len];
        // The seed is fixed, so for a given size the values, and the order they impose, are the
        // same on every call; duplicates are skipped so the values are distinct.
        if (mode == 3) {
            Random rand = new Random(123);
            int index = 0;
            do {
                int rval = rand.nextInt();
                dupe = false;
                for (int i = 0; i < index; ++i) {
                    if (score[i] == rval) {
                        dupe = true;
                        break;
                    }
                }
                if (!dupe) score[index++] = rval;
            } while (index < len);
            return score;
        }
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                pscoreA = groupTable[cup][group[i]][group[j] + 1] - 1;
                pscoreB = groupTable[cup][group[j]][group[i] + 1] - 1;
                // A stored 0 becomes -1 here, marking an unplayed match that is left out of every
                // total.
                if (pscoreA >= 0) {
                    switch (mode) {
                        case 0:
                            if (pscoreA > pscoreB) {
                                score[i] += 3;
                            } else if (pscoreA < pscoreB) {
                                score[j] += 3;
                            } else {
                                score[i]++;
                                score[j]++;
                            }
                            break;
                        case 1:
                            score[i] += pscoreA;
                            score[j] += pscoreB;
                            break;
                        case 2:
                            score[i] += pscoreA - pscoreB;
                            score[j] += pscoreB - pscoreA;
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                }
            }
        }
        return score;
    }

    /**
     * Draws the shared background and border and leaves palette[3] as the colour for text drawn
     * next.
     */
    private void drawFrame(Graphics g, int w, int h) {
        g.drawImage(GameScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(palette[0]);
        g.drawRect(1, 1, w - 2, h - 2);
        g.setColor(palette[3]);
    }

    /**
     * Draws the fixtures phase, or one of the two closing screens, which have no results phase.
     */
    private void drawRound(Graphics g, int w, int h, int cup) {
        LocalizedText t = LocalizedText.getInstance();
        String[] formName = FormRegistry.getInstance().itemNames;
        drawFrame(g, w, h);
        if (state == 8) {
            Image cupImage = FormRegistry.getInstance().getImages()[champion];
            // Icons are drawn in mirrored pairs 20 pixels apart, with the centre pair lowest. With
            // a screen width of 240 and an icon width of 24, maxI is 5, so the centre is offset by
            // 50 pixels and the outermost pair by 0.
            int maxI = w / cupImage.getWidth() / 2;
            for (int i = 0; i >= -maxI; --i) {
                g.drawImage(cupImage, w / 2 + 20 * i, h * 2 / 5 + (maxI * maxI - i * i) * 2 - 15, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(cupImage, w / 2 - 20 * i, h * 2 / 5 + (maxI * maxI - i * i) * 2 - 15, Graphics.HCENTER | Graphics.TOP);
            }
            int cupY = h * 2 / 5 - CupGame.cupImage.getHeight() / 2;
            g.drawImage(CupGame.cupImage, w >> 1, cupY, Graphics.HCENTER | Graphics.TOP);
            g.drawString(formName[champion] + " " + t.getString(32), getWidth() >> 1,
                    cupY + CupGame.cupImage.getHeight() + 15, 17);
        } else if (state == 9) {
            // previousState is the state checkEliminated saw after advancing, so it names the round
            // the player's team failed to reach.
            String nameB = null;
            switch (previousState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                    nameB = "strange";
                    break;
                case 4:
                    nameB = t.getString(34);
                    break;
                case 5:
                    nameB = t.getString(35) + " 1";
                    break;
                case 6:
                    nameB = t.getString(35) + " 2";
                    break;
                case 7:
                    nameB = t.getString(35) + " 3";
                    break;
                case 8:
                    nameB = t.getString(36);
            }

            g.drawString(formName[team] + " " + t.getString(33), getWidth() >> 1,
                    (getHeight() >> 1) - 10, 17);
            g.drawString(nameB, getWidth() >> 1,
                    (getHeight() >> 1) + 10, 17);
        } else if (isGroupStage()) {
            drawPair(g, w, h, cup, false);
        } else if (isPairStage()) {
            drawGrid(g, w, h, pairLeft, pairRight, null, null, t.getString(38));
        }
    }

    /**
     * Draws the results phase. In group stages the first view shows the matchday's two scores, and
     * after a confirm press it shows the standings table; in knockout rounds it shows the ties
     * with their scores.
     */
    private void drawAnswer(Graphics g, int w, int h, int cup) {
        LocalizedText s = LocalizedText.getInstance();
        drawFrame(g, w, h);
        if (isGroupStage()) {
            if (!pendingConfirm) {
                drawPair(g, w, h, cup, true);
                return;
            }
            // Column widths in percent: 40 for the team, then 20 each for three number columns.
            // With a width of 240 they become 96, 48, 48 and 48, and columnX becomes 0, 96, 144,
            // 192, 240.
            int[] columns = new int[]{
                    600 / 15,
                    300 / 15,
                    300 / 15,
                    300 / 15
            };
            for (int i = 0; i < columns.length; ++i) {
                columns[i] = columns[i] * w / 100;
            }
            int[] columnX = new int[columns.length + 1];
            for (int i = 0; i < columns.length; ++i) {
                columnX[i + 1] = columns[i] + columnX[i];
            }

            // Row height is 5/36 of the screen; the title and the header take the first two rows
            // and the four teams follow.
            int scoreY = h * 5 / 36;
            g.setColor(palette[0]);
            ImageUtils.fillRectPixels(g, w, h, 2, 0, w - 4, scoreY - 2, palette[0]);
            for (int i = 0; i < columnX.length - 1; ++i) {
                ImageUtils.fillRectPixels(g, w, h, columnX[i] + 1, scoreY, columns[i] - 2, scoreY, palette[0]);
            }
            g.setColor(palette[3]);
            g.drawString(s.getString(37) + " " + CupGame.cupLetters[cup], getWidth() >> 1,
                    scoreY - 2 - (scoreY >> 2), 33);

            String[] text = LocalizedText.getInstance().getStringArray(10);
            for (int i = 0; i < text.length; ++i) {
                g.drawString(text[i], (columnX[i] + columnX[i + 1]) >> 1,
                        scoreY + scoreY - 2 - (scoreY >> 2), 33);
            }
            // The number columns show points, goals scored and goal difference over the whole
            // group, looked up by position, while rows follow the full tie-break order.
            int[] id = new int[]{0, 1, 2, 3};
            int[][] values = new int[3][];
            values[0] = scoreCandidates(0, cup, id);
            values[1] = scoreCandidates(1, cup, id);
            values[2] = scoreCandidates(2, cup, id);
            int[] perm = permute(cup);
            for (int i = 0; i < 4; i++) {
                int y = scoreY * (i + 2);
                if ((i & 1) == 1) {
                    ImageUtils.fillRectPixels(g, w, h, 2, y, w - 4, scoreY, palette[1]);
                }
                int pCup = perm[i];
                // The player's team is drawn in red, others in 0xAA.
                if (groupTable[cup][pCup][0] == team)
                    g.setColor(0xFF0000);
                else {
                    g.setColor(0xAA);
                }
                drawCupLabel(g, w, h, columnX[0] + 4, y + scoreY / 2, groupTable[cup][pCup][0]);

                for (int j = 0; j < values.length; ++j) {
                    g.drawString("" + values[j][pCup],
                            (columnX[j + 1] + columnX[j + 2]) >> 1,
                            y + scoreY - (scoreY >> 2), 33);
                }
            }
        } else if (isPairStage()) {
            LocalizedText t = LocalizedText.getInstance();
            drawGrid(g, w, h, pairLeft, pairRight, pairLeftHits, pairRightHits, t.getString(38));
        }
    }

    /**
     * cupA is a group index here. The first match is position 0 against its opponent this
     * matchday, and the second starts from whichever of positions 1 and 2 is free.
     */
    private void drawPair(Graphics g, int w, int h, int cupA, boolean showScore) {
        int[] home = new int[2];
        int[] away = new int[2];
        home[0] = groupTable[cupA][0][0];
        away[0] = getPartner(home[0]);
        // On the first matchday position 0 plays position 1, so the second match starts from
        // position 2.
        if (away[0] == groupTable[cupA][1][0]) {
            home[1] = groupTable[cupA][2][0];
        } else {
            home[1] = groupTable[cupA][1][0];
        }
        away[1] = getPartner(home[1]);

        int[] scoreA = null, scoreB = null;
        if (showScore) {
            scoreA = new int[2];
            scoreB = new int[2];
            int[] hitScore = getNeighbours(home[0]);
            scoreA[0] = hitScore[0];
            scoreB[0] = hitScore[1];
            hitScore = getNeighbours(home[1]);
            scoreA[1] = hitScore[0];
            scoreB[1] = hitScore[1];
        }
        LocalizedText t = LocalizedText.getInstance();
        drawGrid(g, w, h, home, away, scoreA, scoreB,
                t.getString(37) + " " + CupGame.cupLetters[cupA]);
    }

    /**
     * Draws a title row and one row per pair of teams, a[i] against b[i], with the score column
     * starting at three quarters of the width. Scores are drawn only when scoreA is given, and
     * scoreB must then be given too.
     */
    private void drawGrid(Graphics g, int w, int h,
                          int[] a, int[] b, int[] scoreA, int[] scoreB,
                          String title) {
        int scoreY;
        // Row height leaves room for the title row and is capped at 30. With a height of 200 and 8
        // rows it is 2200/108 = 20; with a height of 320 and 2 rows it would be 97, capped to 30.
        if ((scoreY = h * 11 / (12 * (a.length + 1))) > 30) {
            scoreY = 30;
        }
        g.setColor(palette[0]);
        ImageUtils.fillRectPixels(g, w, h, 2, 0, w - 4, scoreY, palette[0]);
        int pivotX = w * 3 / 4;
        g.setColor(palette[3]);
        g.drawString(title, getWidth() >> 1, scoreY -
                        ((scoreY - g.getFont().getHeight()) >> 1), 33);
        // Alternate rows are shaded, and any row containing the player's team is drawn in red.
        for (int i = 0; i < a.length; i++) {
            int y = scoreY * (i + 1);
            if ((i & 1) == 1) {
                ImageUtils.fillRectPixels(g, w, h, 2, y, pivotX - 2, scoreY, palette[1]);
            }
            g.setColor(palette[0]);
            ImageUtils.fillRectPixels(g, w, h, pivotX, y + (scoreA == null ? 0 : 1),
                    w - pivotX - 2, scoreY - (scoreA == null ? 0 : 1), palette[1]);
            if (a[i] == team || b[i] == team) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xAA);
            }

            drawMatchLine(g, w, h, 4, y + (scoreY / 2), a[i], b[i]);
            int fontHeight = g.getFont().getHeight();
            if (scoreA != null) {
                g.drawString("" + scoreA[i] + ":" + scoreB[i],
                        (pivotX + w) >> 1, y + (scoreY / 2) - (fontHeight / 2), 17);
            }
        }
    }

    /**
     * Draws "icon label - icon label" centred vertically on y, placing the second team after the
     * first label's returned width.
     */
    private void drawMatchLine(Graphics g, int w, int h, int x, int y, int cupA, int cupB) {
        int fontHeight = g.getFont().getHeight();
        int offset = drawCupLabel(g, w, h, x, y, cupA);
        String text = " - ";
        g.drawString(text, x + offset, y - (fontHeight / 2), Graphics.LEFT | Graphics.TOP);
        drawCupLabel(g, w, h, x + offset + g.getFont().stringWidth(text), y, cupB);
    }

    /**
     * Returns the horizontal space used (icon width, 3-pixel gap, label width) so callers can
     * place the next item.
     */
    private int drawCupLabel(Graphics g, int w, int h, int x, int y, int cup) {
        Image[] icons = FormRegistry.getInstance().getImages();
        String[] text = FormRegistry.getInstance().itemNames;
        int fontHeight = g.getFont().getHeight();
        // Only the first three characters are shown; a label shorter than three characters makes
        // substring throw.
        String label = text[cup].substring(0, 3);
        g.drawImage(icons[cup], x, y - (icons[cup].getHeight() / 2), Graphics.LEFT | Graphics.TOP);
        g.drawString(label, x + icons[cup].getWidth() + 3, y - (fontHeight / 2),
                Graphics.LEFT | Graphics.TOP);
        return g.getFont().stringWidth(label) + icons[cup].getWidth() + 3;
    }

    public final void showHelp() {
        helpVisible = true;
    }

    /**
     * Besides hiding the text, it sets the application state to 3 and applies it.
     */
    public final void hideHelp() {
        helpVisible = false;
        AppState.getInstance().setState(3);
        AppState.getInstance().resume();
    }

    private boolean helpVisible = false;
    /**
     * 1..3 are the group matchdays, 4..7 the knockout rounds from eight ties down to one, 8 the
     * champion screen and 9 the elimination screen.
     */
    private int state = 0;// stage
    private int previousState = state;
    /**
     * 0 while the fixtures of the current stage are shown and unplayed, 1 once results exist.
     */
    private int phase = 0;

    /**
     * One int per team id, holding its group, its position and three result bytes. In group stages
     * it is rebuilt from the results table only on save.
     */
    private int[] packedCups;
    /**
     * The live group results table built by buildTable; permuteGroup, setResult and the
     * drawing code read it by group and position.
     */
    private int[][][] groupTable;
    private static final char[] cupLetters = new char[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
    };
    /**
     * Tie i is pairLeft[i] against pairRight[i], both as team ids; the arrays shrink 8, 4, 2, 1
     * through the knockout rounds.
     */
    private int[] pairLeft;
    private int[] pairRight;

    /**
     * Goals for each side of tie i; pickWinner compares them to decide who goes through.
     */
    private int[] pairLeftHits;
    private int[] pairRightHits;
    /**
     * -1 until a champion is picked; checkEliminated compares it with team.
     */
    private int champion = -1;

    public final void onEnter() {
    }

    /**
     * Pauses the application and switches this view to its help text.
     */
    public final void update() {
        AppState.getInstance().pause();
        showHelp();
    }
}
