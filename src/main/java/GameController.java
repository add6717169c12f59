/**
 * Wraps a PongGame core behind a three-stage lifecycle kept in state: 0 while settings are chosen,
 * 1 after start has configured and reset the core, and 2 after activate has started it. Draw rule
 * and speed can change only in stage 0 and are copied into the core by start, while the formation
 * lives in a static PongGame field and is pushed to team 0 whenever the controller is past stage
 * 0. Once active, the query methods copy positions, gauges, scores and flags out of the core into
 * caller-supplied arrays or holders, and the control methods forward keys, updates, pause and
 * resume to the core.
 */
public class GameController {
    /**
     * Lifecycle stage: 0 before start, 1 after start, 2 after activate; stop returns it to 0. Most
     * public methods throw IllegalStateException when called in the wrong stage.
     */
    private int state = 0;
    private boolean drawAllowed = true;
    public int difficulty = 0;
    private int speed = 3;
    private PongGame core;
    private int lastTurnTeam = -1;

    /**
     * Board size goes into static PongGame fields, so it is shared across every PongGame rather
     * than kept per controller.
     */
    public GameController(int boardWidth, int boardHeight) {
        if (core == null) {
            core = new PongGame();
        }
        PongGame.boardWidth = boardWidth;
        PongGame.boardHeight = boardHeight;
        this.state = 0;
    }

    /**
     * The formation is stored even in stage 0 and only reaches team 0 once start calls refresh; in
     * later stages it is applied at once.
     */
    public final void setFormation(int formation) {
        PongGame.formation = formation;
        refresh();
    }

    private void refresh() {
        if (this.state == 0) {
            return;
        }
        core.teams[0].setFormation(PongGame.formation);
    }

    public final void setDrawAllowed(boolean drawAllowed) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        this.drawAllowed = drawAllowed;
    }

    public final void setSpeed(int speed) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        this.speed = speed;
    }

    /**
     * The controller, draw rule, difficulty and frame rate are handed to the core before reset is
     * called, and the stage becomes 1 before refresh, which returns early in stage 0, so the
     * stored formation is applied.
     */
    public final void start(GameEngine gameEngine) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        core.setController(gameEngine);
        core.allowDraw = drawAllowed;
        core.difficulty = difficulty;
        core.setFrameRate(this.speed);
        core.reset();
        this.state = 1;
        refresh();
    }

    public final void activate() {
        if (this.state != 1) {
            throw new IllegalStateException();
        }
        this.state = 2;
        core.start();
    }

    /**
     * Sets the stage back to 0 before stopping the core, so settings can be changed and start
     * called again.
     */
    public void stop() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        this.state = 0;
        core.stop();
    }

    /**
     * Pause and resume leave the stage at 2, so the queries keep answering while the core is
     * halted.
     */
    public void pause() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.halt();
    }

    public void resume() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.play();
    }

    public final void handleAction(int action) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.handleKey(action);
    }

    public void step() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.update();
    }

    public final int getPlayerCount() {
        return 11;
    }

    /**
     * Fills aim with three values while team 0's aim gauge runs: x as the board's left edge plus
     * the gauge value, a y chosen by team 0's side, and the power gauge value. Otherwise it
     * returns false and leaves aim untouched; aim needs at least three elements.
     */
    public final boolean getAim(int[] aim) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        if (!core.teams[0].aimGauge.running) {
            return false;
        }
        aim[ 0 ] = core.board.leftEdge + core.teams[0].aimGauge.getValue();
        aim[ 1 ] = core.teams[0].side == 1 ? ScreenLayout.fiveUnitY : ScreenLayout.maxY;
        aim[ 2 ] = core.teams[0].powerGauge.getValue();
        return true;
    }

    /**
     * team and slot index the core's arrays directly; an empty slot gives false and leaves target
     * unchanged.
     */
    public final boolean getPlayerInfo(int team, int slot, Target target) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Player2 selected;
        if ((selected = core.teams[team].players[slot]) == null) {
            return false;
        }
        copyPlayerInfo(selected, target);
        return true;
    }

    /**
     * Copies centre position, animation kind and flag, and velocity into target; shared by the
     * three player queries.
     */
    private void copyPlayerInfo(Player2 selected, Target target) {
        target.x = selected.getCenterX();
        target.y = selected.getCenterY();
        target.kind = selected.animationKind;
        target.animated = selected.animated;
        target.dx = selected.velocityX;
        target.dy = selected.velocityY;
    }

    public final boolean getBallPosition(Location location) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Sprite ball;
        if ((ball = core.ball) == null) {
            return false;
        }
        location.x = ball.x;
        location.y = ball.y;
        // Height is air time scaled by eight with a left shift: an airTime of 5 gives z = 40.
        location.z = (ball.airTime << 3);
        return true;
    }

    public final boolean getSelectedPlayerInfo(Target target) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Player2 selected = null;
        // A selectedPlayer of -1 means the active team has no selection; a non-negative index can
        // still name an empty slot, which also gives false.
        if (core.teams[PongGame.activeTeam].selectedPlayer != -1) {
            selected = core.teams[PongGame.activeTeam].players[core.teams[PongGame.activeTeam].selectedPlayer];
        }
        if (selected == null) {
            return false;
        }
        copyPlayerInfo(selected, target);
        return true;
    }

    /**
     * Reports the player at the target index of the selected player's queue; false when nothing is
     * selected or that queue is empty.
     */
    public final boolean getPassTargetInfo(Target target) {
        Player2 selected;
        if (core.teams[PongGame.activeTeam].selectedPlayer == -1 || (selected = core.teams[PongGame.activeTeam].players[core.teams[PongGame.activeTeam].selectedPlayer]).isQueueEmpty()) {
            return false;
        }
        copyPlayerInfo(selected.queue[selected.getTargetIndex()], target);
        return true;
    }

    public final int getState() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return PongGame.gameState;
    }

    public final int[] getScores() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return new int[]{ core.teams[0].goals, core.teams[1].goals };
    }

    /**
     * Maps the current turn index to a team through the core and remembers the answer in
     * lastTurnTeam.
     */
    public final int getTurnTeam() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        this.lastTurnTeam = core.findTeamIndex(PongGame.turnIndex);
        return this.lastTurnTeam;
    }

    public final int getFouledSlot(int side) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return core.teams[side].fouledSlot;
    }

    /**
     * Otherwise returns the timer of the player in that slot.
     */
    public final int getCards(int team, int slot) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        if (core.teams[team].players[slot] != null) {
            return core.teams[team].players[slot].timer;
        }
        // 2 is returned for an empty player slot.
        return 2;
    }

    public final int getMinutes() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return core.minutes;
    }

    public final int getPhase() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return PongGame.phase;
    }

    /**
     * Returns false instead of throwing when not active; true only when the game state is 9, 7 or
     * 6 and the turn index is 0.
     */
    public final boolean canContinue() {
        if (this.state == 2) {
            if ((PongGame.gameState != 9 && PongGame.gameState != 7 && PongGame.gameState != 6) || PongGame.turnIndex != 0) {
                return false;
            }
            return true;
        }
        return false;
    }
}
