public class GameController {
    /**
     * state: 0 idle, 1 started, 2 active. Most queries require 2, while setup calls require 0.
     */
    private int state = 0;
    private boolean enabled = true;
    public int level = 0;
    private int speed = 3;
    private PongGame core;
    private int lastAction = -1;

    public GameController(int boardWidth, int boardHeight) {
        // core is always null here, so a new game is built for each controller.
        if (core == null) {
            core = new PongGame();
        }
        // Board size is static and shared by every PongGame.
        PongGame.boardWidth = boardWidth;
        PongGame.boardHeight = boardHeight;
        this.state = 0;
    }

    public final void setVolume(int volume) {
        PongGame.maxRounds = volume;
        // Before start() this only stores the value; it is applied after start.
        refresh();
    }

    private void refresh() {
        if (this.state == 0) {
            return;
        }
        core.paddles[0].setDirection(PongGame.maxRounds);
    }

    public final void setEnabled(boolean enabled) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        this.enabled = enabled;
    }

    public final void setSpeed(int speed) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        this.speed = speed;
    }

    public final void start(GameEngine gameEngine) {
        if (this.state != 0) {
            throw new IllegalStateException();
        }
        core.setController(gameEngine);
        core.allowSwap = enabled;
        core.mode = level;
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

    public void stop() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        this.state = 0;
        core.stop();
    }

    public void update() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.resume();
    }

    public void draw() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.pause();
    }

    public final void keyPressed(int input) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.handleKey(input);
    }

    public void keyReleased() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        core.update();
    }

    public final int getVersion() {
        return 11;
    }

    public final boolean getStatus(int[] statusArray) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        if (!core.paddles[0].controller.running) {
            return false;
        }
        statusArray[ 0 ] = core.board.leftEdge + core.paddles[0].controller.getValue();
        statusArray[ 1 ] = core.paddles[0].side == 1 ? ScreenLayout.fiveUnitY : ScreenLayout.maxY;
        statusArray[ 2 ] = core.paddles[0].sensor.getValue();
        return true;
    }

    public final boolean getTileInfo(int paddle, int tile, Target target) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Player2 selected;
        if ((selected = core.paddles[paddle].players[tile]) == null) {
            return false;
        }
        copyTileInfo(selected, target);
        return true;
    }

    private void copyTileInfo(Player2 selected, Target target) {
        target.x = selected.getCenterX();
        target.y = selected.getCenterY();
        target.kind = selected.tileX;
        target.animated = selected.tileY;
        target.dx = selected.velocityX;
        target.dy = selected.velocityY;
    }

    public final boolean getPosition(Location location) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Sprite ball;
        if ((ball = core.ball) == null) {
            return false;
        }
        location.x = ball.x;
        location.y = ball.y;
        // Air time is scaled by 8 to give z.
        location.z = (ball.airTime << 3);
        return true;
    }

    public final boolean getSelectedTileInfo(Target target) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        Player2 selected = null;
        if (core.paddles[PongGame.activePaddle].selectedPiece != -1) {
            selected = core.paddles[PongGame.activePaddle].players[core.paddles[PongGame.activePaddle].selectedPiece];
        }
        if (selected == null) {
            return false;
        }
        copyTileInfo(selected, target);
        return true;
    }

    /**
     * Unlike the other getters, this one does not check the state.
     */
    public final boolean getNextTileInfo(Target target) {
        Player2 selected;
        if (core.paddles[PongGame.activePaddle].selectedPiece == -1 || (selected = core.paddles[PongGame.activePaddle].players[core.paddles[PongGame.activePaddle].selectedPiece]).isQueueEmpty()) {
            return false;
        }
        copyTileInfo(selected.queue[selected.getTargetIndex()], target);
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
        return new int[]{ core.paddles[0].tick, core.paddles[1].tick };
    }

    public final int getAction() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        this.lastAction = core.findPaddleIndex(PongGame.turnIndex);
        return this.lastAction;
    }

    public final int getPlayerX(int side) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return core.paddles[side].fouledSlot;
    }

    public final int getItemState(int paddle, int tile) {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        if (core.paddles[paddle].players[tile] != null) {
            return core.paddles[paddle].players[tile].timer;
        }
        // 2 is returned for an empty tile slot.
        return 2;
    }

    public final int getCount() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return core.seconds;
    }

    public final int getLevel() {
        if (this.state != 2) {
            throw new IllegalStateException();
        }
        return PongGame.phase;
    }

    public final boolean canContinue() {
        if (this.state == 2) {
            // Continue is allowed only in game states 6, 7 or 9, and only on turn 0.
            if ((PongGame.gameState != 9 && PongGame.gameState != 7 && PongGame.gameState != 6) || PongGame.turnIndex != 0) {
                return false;
            }
            return true;
        }
        return false;
    }
}
