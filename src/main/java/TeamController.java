import java.util.Random;

/**
 * One team in a match: its eleven players, the player's control of the human team and the
 * computer's play for both. Side 0 defends the top goal line (small y) and attacks the bottom;
 * switchSide swaps the ends. Player 0 is the goalkeeper; the others stand in three lines taken
 * from PongGame.formationTable. All lengths are world units (ScreenLayout: 512 to a metre).
 */
public final class TeamController {
    /** x and y steps of the eight directions, 0 up and then clockwise. */
    private static final int[] stepX = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] stepY = {-1, -1, 0, 1, 1, 1, 0, -1};
    /** Distances from the own goal line of the keeper, defence, midfield and attack. */
    private static final int[] lineDepth = {1000, 10000, 17500, 23000};
    /** By tactic (0 strongest): keeper save chance, tackle chance a frame, shot error. */
    private static final int[] saveChance = {75, 60, 45};
    private static final int[] tackleChance = {30, 20, 12};
    private static final int[] shotError = {400, 1200, 2000};
    private static Random random = new Random();

    public int side;
    public TeamController opponent;
    public Player2[] players = new Player2[11];
    /** The player the human controls (human team only), -1 for none. */
    public int selectedPlayer = -1;
    /** The player taking the current restart, -1 until one is chosen. */
    public int restartTaker = -1;
    /** The player a pass is played to, -1 for none. */
    public int passTarget = -1;
    /** The player shown in the foul box and booked. */
    public int fouledSlot = 0;
    /** Players still walking to their places when a period is over. */
    public int remaining;
    public int formationSize = 11;
    public int reserve = 11;
    /** Goals scored. */
    public int goals;
    public int waitTicks;
    /** Aim across the goal mouth and power, for the human's free kicks and penalties. */
    public ProgressGauge aimGauge;
    public ProgressGauge powerGauge;

    private ScreenLayout board;
    private Ball ball;
    private boolean human;
    private int formation = 3;
    private int tactic;
    private int carrier = -1;
    private boolean ready;
    private int savedKick = -1;

    public TeamController(int side, ScreenLayout board, Ball ball) {
        this.side = side;
        this.board = board;
        this.ball = ball;
        for (int i = 0; i < players.length; i++) {
            players[i] = new Player2();
        }
        players[0].kind = 3;
        aimGauge = new ProgressGauge(1, 0, 0);
        aimGauge.step = 160;
        aimGauge.setRange(board.rightEdge - board.leftEdge);
        powerGauge = new ProgressGauge(1, 0, 0);
        powerGauge.step = 3;
        powerGauge.setRange(99);
        setFormation(formation);
    }

    /** The human team is the one the keys control. */
    public final void setActive(boolean active) {
        human = active;
        if (active) {
            PongGame.activeTeam = PongGame.instance.teams[0] == this ? 0 : 1;
        }
    }

    /** Puts the team at its kick-off places, with no goals and no cards. */
    public final void reset(int side) {
        this.side = side;
        goals = 0;
        formationSize = 11;
        reserve = 11;
        carrier = -1;
        passTarget = -1;
        restartTaker = -1;
        for (int i = 0; i < players.length; i++) {
            players[i].timer = 0;
        }
        setFormation(formation);
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            p.stopMoving();
            p.setPosition(p.homeX - p.centerOffsetX, p.homeY - p.centerOffsetY);
            p.direction = forward();
        }
        selectedPlayer = human ? 10 : -1;
    }

    /** Strength: 0 full, 1 and 2 weaker (slower, fewer saves and tackles, wider shots). */
    public final void applyTactic(int tactic) {
        this.tactic = tactic;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) players[i].setSize((64 - 6 * tactic) * ScreenLayout.unit);
        }
    }

    /** Sets the formation, a row of PongGame.formationTable, and the players' places. */
    public final void setFormation(int formation) {
        this.formation = formation;
        int[] lines = PongGame.formationTable[formation];
        int slot = 1;
        place(players[0], board.centerX, lineDepth[0]);
        for (int line = 0; line < 3; line++) {
            int n = lines[line];
            for (int k = 0; k < n; k++, slot++) {
                int x = ScreenLayout.doubleUnitX + (k + 1) * (ScreenLayout.maxX - ScreenLayout.doubleUnitX) / (n + 1);
                place(players[slot], x, lineDepth[line + 1]);
            }
        }
    }

    private void place(Player2 p, int x, int depth) {
        if (p == null) return;
        p.homeX = x;
        p.homeY = toY(depth);
        p.spawnX = p.homeX;
        p.spawnY = p.homeY;
    }

    /** After a sending-off: the places stay, and the human controls somebody still on. */
    public final void refreshFormation() {
        setFormation(formation);
        if (selectedPlayer != -1 && players[selectedPlayer] == null) {
            selectedPlayer = nearestToBall(true);
        }
        if (carrier != -1 && players[carrier] == null) carrier = -1;
    }

    public final void switchSide() {
        side = 1 - side;
        setFormation(formation);
    }

    public final Player2 getActivePlayer() {
        return carrier == -1 ? null : players[carrier];
    }

    /** Gives the ball to player i, or takes it from the team with -1. */
    public final void setActivePlayer(int i) {
        carrier = i;
    }

    public final void releaseBall() {
        carrier = -1;
    }

    public final void clearRestartTaker() {
        restartTaker = -1;
    }

    /** Play has stopped: every move, pass and aim ends. */
    public final void resetStates() {
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null) continue;
            if (p.actionFrames > 0) endAction(p);
            p.stopMoving();
            p.clearQueue();
        }
        passTarget = -1;
        waitTicks = 0;
        ready = false;
        aimGauge.stop();
        powerGauge.stop();
    }

    /** Keeps the ball at the feet of the player who has it. */
    public final void keepBallAtFeet(int dir) {
        Player2 p = getActivePlayer();
        if (p == null) return;
        int d = facing(p);
        int reach = carrier == 0 ? 0 : (d & 1) == 0 ? 700 : 500;
        ball.stopMoving();
        ball.setPosition(p.getCenterX() + stepX[d] * reach - ball.centerOffsetX,
                p.getCenterY() + stepY[d] * reach - ball.centerOffsetY);
        ball.lastSide = side;
    }

    /** Fire: take the restart, pass or shoot with the ball, tackle without it. */
    public final void handlePass() {
        int state = PongGame.gameState;
        if (isRestart(state)) {
            if (human && PongGame.turnIndex == side && ready && restartTaker != -1) takeRestart(state);
            return;
        }
        if (!isLive(state) || selectedPlayer == -1) return;
        Player2 p = players[selectedPlayer];
        if (carrier == selectedPlayer) {
            int d = facing(p);
            int toGoal = Math.abs(attackY() - p.getCenterY());
            if (toGoal < 16000 && stepY[d] * dir() > 0) {
                int x = board.centerX + stepX[d] * ((board.rightEdge - board.leftEdge) / 2 - 700);
                shoot(p, x, 1150, 1);
            } else if (!p.isQueueEmpty()) {
                passTo(selectedPlayer, indexOf(p.queue[p.getTargetIndex()]), 0);
            } else {
                kickAhead(p);
            }
            return;
        }
        Player2 holder = opponent.getActivePlayer();
        if (holder != null && distanceBetween(p, holder) < 1400) {
            p.performSpecial();
            tackle(selectedPlayer, 20, 70);
        }
    }

    /** The trick: the selected player dashes. */
    public final void handleTrick() {
        if (selectedPlayer == -1 || !isLive(PongGame.gameState)) return;
        Player2 p = players[selectedPlayer];
        if (p.actionFrames == 0) p.performSpecial();
    }

    /** Switch: the human takes the outfield team-mate nearest the ball. */
    public final void switchPlayer() {
        if (!isLive(PongGame.gameState) || carrier != -1) return;
        int next = nearestToBall(true);
        if (next != -1) {
            selectedPlayer = next;
            PongGame.state = -1;
        }
    }

    /** Once a frame before the players move: poses, gauges and who picks up a loose ball. */
    public final void updatePlayers() {
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null) continue;
            if (p.actionFrames > 0 && --p.actionFrames == 0) endAction(p);
            p.animationKind = p.direction;
            p.animated = p.moving;
        }
        if (aimGauge.running) aimGauge.advance();
        if (powerGauge.running) powerGauge.advance();
        int state = PongGame.gameState;
        if (!isLive(state) || carrier != -1 || opponent.carrier != -1) return;
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null || (ball.cooldown > 0 && ball.lastKicker == p)) continue;
            // After a shoot-out kick only the keeper may touch the ball.
            if (state == 17 && i != 0) continue;
            boolean keeper = i == 0 && inOwnBox(ball.getCenterX(), ball.getCenterY());
            int reach = keeper ? 1300 : 800;
            if (distanceBetween(p, ball) >= reach || ball.airTime >= (keeper ? 700 : 160)) continue;
            if (keeper && ball.lastSide != side && ball.lastKicker != null) {
                // One roll a shot: a beaten keeper lets it pass.
                if (savedKick == ball.kicks) continue;
                savedKick = ball.kicks;
                if (random.nextInt(100) >= saveChance[tactic]) continue;
            }
            take(i);
            return;
        }
    }

    /** Once a frame: where every player goes in the current state. */
    public final void updateTargets() {
        int state = PongGame.gameState;
        boolean kicking = PongGame.turnIndex == side;
        if (isLive(state)) {
            live(state);
        } else if (isRestart(state) || state == 11) {
            for (int i = 0; i < players.length; i++) {
                Player2 p = players[i];
                if (p == null || (kicking && i == restartTaker)) continue;
                if (state == 11) goTo(p, p.spawnX, p.spawnY);
                else if (state == 9) penaltyPlace(p, i, kicking);
                else zone(p, true);
            }
            if (kicking) runRestart(state);
        } else if (state == 4 || state == 15) {
            remaining = 0;
            for (int i = 0; i < players.length; i++) {
                Player2 p = players[i];
                if (p == null) continue;
                int ty = state == 4 ? p.spawnY : board.centerY - dir() * 2500;
                goTo(p, p.homeX, ty);
                if (p.moving) remaining++;
            }
            waitTicks++;
            if (waitTicks > 150) remaining = 0;
            if (state == 4 && kicking && waitTicks > 50) {
                PongGame.gameState = 11;
                restartTaker = -1;
                opponent.restartTaker = -1;
                waitTicks = 0;
            }
        } else {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) players[i].stopMoving();
            }
        }
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null || !p.moving) continue;
            p.update();
            keepOnPitch(p);
        }
        if (carrier != -1 && !human) keepBallAtFeet(-1);
    }

    /** A free kick against this team: the other side shoots from the foul. */
    public final void beginAttack() {
        handOver();
    }

    /** A free kick against this team: the other side passes it on. */
    public final void beginCounter() {
        handOver();
    }

    /** A penalty against this team. */
    public final void beginDefence() {
        handOver();
    }

    private void handOver() {
        PongGame.turnIndex = opponent.side;
        opponent.restartTaker = -1;
        opponent.waitTicks = 0;
        restartTaker = -1;
    }

    /** Approximate distance between two centres: (dx + dy + max(dx, dy)) / 2. */
    public static final int distanceBetween(Sprite a, Sprite b) {
        int dx = Math.abs(a.getCenterX() - b.getCenterX());
        int dy = Math.abs(a.getCenterY() - b.getCenterY());
        return dx + dy + (dx > dy ? dx : dy) >> 1;
    }

    private void live(int state) {
        // A shoot-out kick is over once the keeper holds the ball or it stops.
        if (state == 17 && PongGame.turnIndex != side && (carrier == 0 || !ball.moving)) {
            PongGame.gameState = 0;
        }
        int chaser = carrier == -1 && !human ? nearestToBall(false) : -1;
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null || p.actionFrames > 0) continue;
            if (state == 17 && i != 0) {
                p.stopMoving();
            } else if (human && i == selectedPlayer) {
                control(p);
            } else if (i == carrier) {
                if (i == 0) keeperHolds(p);
                else runWithBall(p, i);
            } else if (i == 0) {
                keeper(p);
            } else if (i == passTarget || i == chaser) {
                Player2 holder = opponent.getActivePlayer();
                if (holder == null) goTo(p, ball.getCenterX(), ball.getCenterY());
                else goTo(p, holder.getCenterX(), holder.getCenterY());
                if (!human) tryTackle(i);
            } else {
                zone(p, false);
            }
        }
    }

    /** The human's player: runs the way of the last direction key. */
    private void control(Player2 p) {
        if (PongGame.state != -1) {
            p.turnAndMove(PongGame.state);
            PongGame.state = -1;
        }
        if (carrier == selectedPlayer) buildQueue(p, facing(p), true);
        else p.clearQueue();
    }

    /** The computer's player on the ball: shoot near goal, pass under pressure, else dribble. */
    private void runWithBall(Player2 p, int i) {
        int toGoal = Math.abs(attackY() - p.getCenterY());
        if (toGoal < 13000 && Math.abs(p.getCenterX() - board.centerX) < 11000) {
            int half = (board.rightEdge - board.leftEdge) / 2 - 500;
            shoot(p, board.centerX + random.nextInt(2 * half) - half
                    + random.nextInt(2 * shotError[tactic] + 1) - shotError[tactic], 1100, random.nextInt(4));
            return;
        }
        fillRoute(p);
        int ahead = forward();
        waitTicks++;
        if ((p.routeMap.getCount(ahead + 4) > 0 && random.nextInt(12) == 0) || waitTicks > 90) {
            buildQueue(p, ahead, false);
            if (!p.isQueueEmpty()) {
                passTo(i, indexOf(p.queue[0]), 0);
                return;
            }
        }
        // Octant counts sit four places from the directions (see Direction), hence the +4.
        int d = (p.computeBestDirection(ahead + 4, 1) + 4) & 7;
        goTo(p, p.getCenterX() + stepX[d] * 3000, p.getCenterY() + stepY[d] * 3000);
    }

    private void keeperHolds(Player2 p) {
        p.stopMoving();
        if (++waitTicks < 30) return;
        buildQueue(p, forward(), false);
        if (!p.isQueueEmpty()) passTo(0, indexOf(p.queue[0]), 6);
        else kickAhead(p);
    }

    /** Stays on the line between the posts, and dives at a shot coming at the goal. */
    private void keeper(Player2 p) {
        int bx = ball.getCenterX();
        int by = ball.getCenterY();
        int line = toY(lineDepth[0]);
        int x = Math.max(board.leftEdge + 300, Math.min(board.rightEdge - 300, bx));
        if (ball.moving && ball.velocityY * dir() < 0 && Math.abs(by - line) < 6000
                && Math.abs(bx - p.getCenterX()) > 700) {
            p.performKick(bx < p.getCenterX() ? (side == 0 ? 11 : 13) : (side == 0 ? 10 : 12));
            return;
        }
        if (inOwnBox(bx, by) && carrier == -1 && opponent.carrier == -1 && !ball.moving) {
            goTo(p, bx, by);
        } else {
            goTo(p, x, line);
        }
    }

    /** The formation place, moved with the ball; on a restart it keeps away from the ball. */
    private void zone(Player2 p, boolean restart) {
        int bx = ball.getCenterX();
        int by = ball.getCenterY();
        int ballDepth = depthOf(by);
        int shift = (ballDepth - (ScreenLayout.maxY - ScreenLayout.fiveUnitY) / 2) / 2;
        if (carrier != -1) shift += 3000;
        int tx = p.homeX + (bx - board.centerX) / 3;
        int ty = p.homeY + dir() * shift;
        if (p.kind == 3) {
            tx = board.centerX;
            ty = toY(lineDepth[0]);
        } else if (restart && Math.abs(tx - bx) < 3500 && Math.abs(ty - by) < 3500) {
            ty = by - dir() * 3500;
        }
        goTo(p, tx, ty);
    }

    /** Penalty: the kicker's keeper on his line, everybody else round the centre. */
    private void penaltyPlace(Player2 p, int i, boolean kicking) {
        if (i == 0 && !kicking) goTo(p, board.centerX, toY(lineDepth[0]));
        else goTo(p, p.homeX, board.centerY - dir() * 2000);
    }

    /** Brings the kicker to the ball; the computer kicks after a pause, the human with fire. */
    private void runRestart(int state) {
        int[] spot = restartSpot(state);
        ball.stopMoving();
        ball.setPosition(spot[0] - ball.centerOffsetX, spot[1] - ball.centerOffsetY);
        if (restartTaker == -1 || players[restartTaker] == null) {
            restartTaker = chooseKicker(state, spot);
            ready = false;
            waitTicks = 0;
            if (human) selectedPlayer = restartTaker;
        }
        Player2 k = players[restartTaker];
        k.stopX = spot[0];
        k.stopY = spot[1] - dir() * 700;
        if (!ready) {
            if (Math.abs(k.getCenterX() - k.stopX) > k.stepSize || Math.abs(k.getCenterY() - k.stopY) > k.stepSize) {
                k.moveToStopOffset(0);
                return;
            }
            k.stopMoving();
            k.direction = forward();
            ready = true;
        }
        if (human && state != 11) {
            if (PongGame.state != -1) {
                k.direction = PongGame.state;
                PongGame.state = -1;
            }
            buildQueue(k, facing(k), true);
            if ((state == 6 || state == 9) && !aimGauge.running) {
                aimGauge.start();
                powerGauge.start();
            }
            return;
        }
        if (++waitTicks > (state == 11 ? 45 : 30)) takeRestart(state);
    }

    private void takeRestart(int state) {
        Player2 k = players[restartTaker];
        int half = (board.rightEdge - board.leftEdge) / 2 - 500;
        if (state == 6 || state == 9) {
            if (human) {
                shoot(k, board.leftEdge + aimGauge.getValue(), 1000 + powerGauge.getValue() * 3, powerGauge.getValue() / 25);
            } else {
                shoot(k, board.centerX + random.nextInt(2 * half) - half, 1100, random.nextInt(3));
            }
        } else {
            if (human) buildQueue(k, facing(k), true);
            else buildQueue(k, forward(), false);
            if (k.isQueueEmpty()) kickAhead(k);
            else passTo(restartTaker, indexOf(k.queue[human ? k.getTargetIndex() : 0]), state == 2 || state == 3 ? 6 : 0);
        }
        PongGame.gameState = PongGame.phase == 4 ? 17 : 8;
        restartTaker = -1;
        ready = false;
        waitTicks = 0;
        aimGauge.stop();
        powerGauge.stop();
    }

    /** Where the ball is put for a restart, from where play stopped (Ball.stopX, stopY). */
    private int[] restartSpot(int state) {
        int ex = ball.stopX + ball.centerOffsetX;
        int ey = ball.stopY + ball.centerOffsetY;
        int left = ScreenLayout.doubleUnitX + 300;
        int right = ScreenLayout.maxX - 300;
        int top = ScreenLayout.fiveUnitY + 300;
        int bottom = ScreenLayout.maxY - 300;
        int endY = ey < board.centerY ? top : bottom;
        switch (state) {
            case 11:
                return new int[]{board.centerX, board.centerY};
            case 1:
                return new int[]{ex < board.centerX ? left : right, Math.max(top, Math.min(bottom, ey))};
            case 2:
                return new int[]{ex < board.centerX ? left : right, endY};
            case 3:
                return new int[]{board.centerX, ey < board.centerY ? ScreenLayout.fiveUnitY + board.smallHeight
                        : ScreenLayout.maxY - board.smallHeight};
            case 9:
                return new int[]{board.centerX, attackY() - dir() * board.bottomBarHeight};
            default:
                return new int[]{Math.max(left, Math.min(right, ex)), Math.max(top, Math.min(bottom, ey))};
        }
    }

    private int chooseKicker(int state, int[] spot) {
        if (state == 3) return 0;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = players.length - 1; i > 0; i--) {
            Player2 p = players[i];
            if (p == null) continue;
            // The kick-off goes to the most advanced player, the rest to the nearest.
            if (state == 11) return i;
            int d = Math.abs(p.getCenterX() - spot[0]) + Math.abs(p.getCenterY() - spot[1]);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** The computer tries to win the ball from the human's player near one of its chasers. */
    private void tryTackle(int i) {
        Player2 p = players[i];
        Player2 holder = opponent.getActivePlayer();
        if (holder == null || distanceBetween(p, holder) > 1200 || !p.tickWait()) return;
        p.waitFrames = 12;
        if (random.nextInt(100) < tackleChance[tactic]) tackle(i, 12, 65);
    }

    /** Below foul: a foul; below win: the ball is won; else a miss. */
    private void tackle(int i, int foul, int win) {
        Player2 holder = opponent.getActivePlayer();
        if (holder == null) return;
        int roll = random.nextInt(100);
        if (roll < foul) {
            foul(i, holder);
        } else if (roll < win) {
            opponent.carrier = -1;
            take(i);
        }
    }

    /** A booking (a second yellow or one straight red in eight sends off), then a restart. */
    private void foul(int i, Player2 victim) {
        Player2 p = players[i];
        p.timer = (p.timer >= 1 || random.nextInt(8) == 0) ? 2 : 1;
        fouledSlot = i;
        opponent.carrier = -1;
        ball.hold();
        ball.stopX = ball.x;
        ball.stopY = ball.y;
        int vx = victim.getCenterX();
        int vy = victim.getCenterY();
        int depth = depthOf(vy);
        PongGame.pendingState = inOwnBox(vx, vy) ? 9 : depth < 20000 ? 6 : 7;
        PongGame.turnIndex = side;
        PongGame.gameState = 16;
    }

    private void take(int i) {
        carrier = i;
        ball.hold();
        ball.lastSide = side;
        passTarget = -1;
        opponent.passTarget = -1;
        waitTicks = 0;
        if (human && i != 0) selectedPlayer = i;
        if (PongGame.gameState == 17) PongGame.gameState = 0;
    }

    private void passTo(int from, int to, int lift) {
        Player2 p = players[from];
        Player2 r = players[to];
        int tx = r.getCenterX() + r.velocityX * 8;
        int ty = r.getCenterY() + r.velocityY * 8;
        int speed = Math.max(350, Math.min(1100, distanceBetween(p, r) / 13));
        kick(p, tx, ty, speed, lift);
        passTarget = to;
        if (human) selectedPlayer = to;
    }

    private void shoot(Player2 p, int x, int speed, int lift) {
        kick(p, x, attackY() + dir() * 1500, speed, lift);
    }

    private void kickAhead(Player2 p) {
        int d = facing(p);
        kick(p, p.getCenterX() + stepX[d] * 8000, p.getCenterY() + stepY[d] * 8000, 600, 2);
    }

    private void kick(Player2 p, int tx, int ty, int speed, int lift) {
        carrier = -1;
        p.clearQueue();
        ball.kick(p, side, tx, ty, speed, lift);
        // Kinds 8 and 9 of GameView.cellTable are the kick, facing up or down.
        p.changeDirection(stepY[facing(p)] > 0 ? 9 : 8);
        p.actionFrames = 6;
    }

    /** Ends a dash, kick or dive: back to the plain direction and step. */
    private void endAction(Player2 p) {
        p.actionFrames = 0;
        p.direction = facing(p);
        p.setSize(p.size);
    }

    /** The plain direction 0..7 behind a special pose (see GameView.cellTable). */
    private int facing(Player2 p) {
        int d = p.direction;
        if (d >= 26) return d - 26;
        if (d >= 18) return d - 18;
        if (d >= 8) return forward();
        return d;
    }

    /** Pass targets: team-mates ahead of the given direction (all when none is), freest or nearest first. */
    private void buildQueue(Player2 p, int d, boolean nearest) {
        p.clearQueue();
        for (int pass = 0; pass < 2 && p.isQueueEmpty(); pass++) {
            for (int i = 1; i < players.length; i++) {
                Player2 t = players[i];
                if (t == null || t == p) continue;
                int along = stepX[d] * (t.getCenterX() - p.getCenterX()) + stepY[d] * (t.getCenterY() - p.getCenterY());
                if (pass == 0 && along <= 0) continue;
                if (nearest) {
                    p.addToQueue(t);
                } else {
                    fillRoute(t);
                    p.addToQueueByRank(t);
                }
            }
        }
    }

    /** Fills a player's table of opponents within reach. */
    private void fillRoute(Player2 p) {
        p.routeMap.clear();
        for (int i = 0; i < opponent.players.length; i++) {
            Player2 o = opponent.players[i];
            if (o != null && p.isReachable(o.getCenterX(), o.getCenterY())) p.routeMap.add(p, o);
        }
    }

    private int nearestToBall(boolean outfieldOnly) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = outfieldOnly ? 1 : 0; i < players.length; i++) {
            Player2 p = players[i];
            if (p == null || p.kind == 3) continue;
            int d = distanceBetween(p, ball);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private int indexOf(Player2 p) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == p) return i;
        }
        return -1;
    }

    private void goTo(Player2 p, int x, int y) {
        if (p.isWithinBounds(x, y, 400, 400)) p.stopMoving();
        else p.moveTowards(x, y);
    }

    /** A run that leaves the pitch ends at its edge. */
    private void keepOnPitch(Player2 p) {
        int cx = Math.max(ScreenLayout.doubleUnitX - 1000, Math.min(ScreenLayout.maxX + 1000, p.getCenterX()));
        int cy = Math.max(ScreenLayout.fiveUnitY - 1500, Math.min(ScreenLayout.maxY + 1500, p.getCenterY()));
        if (cx != p.getCenterX() || cy != p.getCenterY()) {
            p.stopMoving();
            p.setPosition(cx - p.centerOffsetX, cy - p.centerOffsetY);
        }
    }

    private boolean inOwnBox(int x, int y) {
        int depth = depthOf(y);
        return depth < board.outerHeight && Math.abs(x - board.centerX) < board.farWidth / 2;
    }

    private static boolean isLive(int state) {
        return state == 0 || state == 8 || state == 17;
    }

    private static boolean isRestart(int state) {
        return state == 1 || state == 2 || state == 3 || state == 6 || state == 7 || state == 9;
    }

    /** 1 when this team attacks toward larger y. */
    private int dir() {
        return side == 0 ? 1 : -1;
    }

    private int forward() {
        return side == 0 ? 4 : 0;
    }

    private int attackY() {
        return side == 0 ? ScreenLayout.maxY : ScreenLayout.fiveUnitY;
    }

    private int toY(int depth) {
        return side == 0 ? ScreenLayout.fiveUnitY + depth : ScreenLayout.maxY - depth;
    }

    /** The distance of y from the own goal line, the reverse of toY. */
    private int depthOf(int y) {
        return side == 0 ? y - ScreenLayout.fiveUnitY : ScreenLayout.maxY - y;
    }
}
