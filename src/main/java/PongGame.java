/**
 * Runs one match: reset builds the board, ball and two linked TeamControllers while reporting load
 * steps, start enables input, and update, called once per frame, advances the clock, ball, teams
 * and the static gameState machine. checkBounce turns the ball crossing field lines into restart
 * states and goal counts. nextRound and advanceTurn step through four timed periods ending at
 * minutes 45, 90, 105 and 120, then a phase-4 shoot-out. Much state is static, with instance
 * pointing at the newest object. setController, boardWidth and boardHeight must be set before
 * reset, and reset must come before update.
 */
public final class PongGame {
	public static int phase = 0;
	/**
	 * Direction code 0 to 7 chosen by handleKey and passed to keepBallAtFeet; -1 until a key
	 * arrives.
	 */
	public static int state = -1;
	public static int activeTeam = 0;
	public static int gameState = 11;
	/**
	 * Holds a side value, not a team index; findTeamIndex maps it to a team.
	 */
	public static int turnIndex = -1;
	public static boolean bonusActive = false;
	public static boolean roundDone = false;
	/**
	 * Every row sums to 10; formation 3 selects {4, 4, 2}.
	 */
	public static int[][] formationTable = new int[][] { { 3, 4, 3 }, { 3, 5, 2 }, { 4, 3, 3 }, { 4, 4, 2 }, { 4, 5, 1 },
			{ 5, 3, 2 }, { 5, 4, 1 } };
	public static int formation = 3;
	public int minutes = 0;
	private int frameCounter = 0;
	private long elapsedMs = 0L;
	private boolean started = false;
	public boolean stopped = false;
	public static int pendingState = -1;
	public static PongGame instance;
	public static GameEngine controller;
	private long lastTickTime = 0L;
	public Ball ball;
	public TeamController[] teams;
	public ScreenLayout board;
	public static int[] roundCounts = new int[1];
	public static int boardWidth;
	public static int boardHeight;
	/**
	 * -1 means no countdown is running in gameState 16.
	 */
	public int countdown = -1;
	public boolean halted = true;
	private static int halfRound = 0;
	private static int shootoutRounds = 0;
	private static int minShootoutRounds = 5;
	/**
	 * Milliseconds per clock count; 60 counts make one match minute.
	 */
	private int frameDelay = 1000;
	private int updateCount;
	private boolean firstFrame = true;
	private int bonusCounter = 0;
	public boolean allowDraw = true;
	public int difficulty = 0;

	static {
		for (int index = 0; index < roundCounts.length; index++) {
			roundCounts[index] = 0;
		}
	}

	public PongGame() {
		instance = this;
	}

	public final void setController(GameEngine controller) {
		PongGame.controller = controller;
	}

	public final void setFrameRate(int fps) {
		// Example: 30 gives 1000 * 30 / 90 = 333 ms per count, so a match minute lasts about 20
		// seconds.
		frameDelay = 1000 * fps / 90;
	}

	public final void reset() {
		halfRound = 0;
		shootoutRounds = 0;
		minShootoutRounds = 5;
		state = -1;
		gameState = 11;
		turnIndex = -1;
		bonusActive = false;
		roundDone = false;
		elapsedMs = 0L;
		minutes = 0;
		frameCounter = 0;
		board = new ScreenLayout(boardWidth, boardHeight);
		if (ball == null) {
			ball = new Ball();
		}
		teams = new TeamController[2];
		teams[0] = new TeamController(0, board, ball);
		// Load steps 24, 30 and 35 go to the controller as each part is built, so it must already
		// be set.
		controller.setLoadStep(24);
		teams[0].setActive(true);
		teams[1] = new TeamController(1, board, ball);
		controller.setLoadStep(30);
		teams[1].setActive(false);
		teams[0].opponent = teams[1];
		teams[1].opponent = teams[0];
		Runtime.getRuntime().freeMemory();
		controller.setLoadStep(35);
		ball.hold();
		ball.setPosition(board.getScreenWidth() / 2 - ball.centerOffsetX,
				board.getScreenHeight() / 2 - ball.centerOffsetY);
		ball.stopMoving();
		teams[0].reset(0);
		teams[1].reset(1);
		teams[0].opponent = teams[1];
		teams[1].opponent = teams[0];
		teams[0].setActive(true);
		teams[1].setActive(false);
		// Difficulty pairs tactics for the two teams; values outside 0 to 3 keep the tactics the
		// teams were built with.
		switch (difficulty) {
			case 0:
				teams[0].applyTactic(0);
				teams[1].applyTactic(2);
				break;
			case 1:
				teams[0].applyTactic(0);
				teams[1].applyTactic(1);
				break;
			case 2:
				teams[0].applyTactic(0);
				teams[1].applyTactic(0);
				break;
			case 3:
				teams[0].applyTactic(1);
				teams[1].applyTactic(0);
				break;
			default:
				break;
		}
		Runtime.getRuntime().freeMemory();
		// Team 0's side takes the first turn, and state 11 starts play from the centre.
		turnIndex = teams[0].side;
		gameState = 11;
	}

	public final void start() {
		phase = 0;
		stopped = false;
		play();
		started = true;
	}

	public final void play() {
		halted = false;
	}

	public final void halt() {
		halted = true;
	}

	public final void stop() {
		started = false;
		stopped = true;
	}

	public final void handleKey(int action) {
		if (!started) {
			return;
		}
		// Codes 0, 2, 4 and 6 are the four axis directions from actions 1, 4, 2 and 3. Pressing a
		// second axis forms the diagonal between them: 1 joins 0 and 2, 3 joins 2 and 4, 5 joins 4
		// and 6, and 7 joins 6 and 0. Actions 5 to 8 set a diagonal directly.
		switch (action) {
			case 1:
				if (state == 6) {
					state = 7;
					return;
				}
				if (state == 2) {
					state = 1;
					return;
				}
				state = 0;
				return;
			case 2:
				if (state == 6) {
					state = 5;
					return;
				}
				if (state == 2) {
					state = 3;
					return;
				}
				state = 4;
				return;
			case 3:
				if (state == 0) {
					state = 7;
					return;
				}
				if (state == 4) {
					state = 5;
					return;
				}
				state = 6;
				return;
			case 4:
				if (state == 0) {
					state = 1;
					return;
				}
				if (state == 4) {
					state = 3;
					return;
				}
				state = 2;
				return;
			case 5:
				state = 7;
				return;
			case 6:
				state = 5;
				return;
			case 7:
				state = 1;
				return;
			case 8:
				state = 3;
				return;
			case 9:
				// A pass is only taken outside states 11 and 4, and sets bonusActive.
				if (gameState != 11 && gameState != 4) {
					bonusActive = true;
					teams[activeTeam].handlePass();
					return;
				}
				break;
			case 10:
				teams[activeTeam].handleTrick();
				return;
			case 11:
				teams[activeTeam].switchPlayer();
				break;
			default:
				break;
		}
	}

	private void updateTimer() {
		if (lastTickTime == 0L) {
			lastTickTime = System.currentTimeMillis();
		}
		// Counts time only while play is live and not halted. update uses the same flag as its
		// pause condition, so the clock stops whenever updates stop.
		if (gameState == 0 && !halted) {
			tick(lastTickTime);
		}
		lastTickTime = System.currentTimeMillis();
	}

	public final void update() {
		// The timer runs before the halt check, so lastTickTime keeps moving while halted and a
		// paused span is not counted once play resumes.
		updateTimer();
		if (stopped || halted) {
			return;
		}
		if (gameState == 8) {
			// State 8 holds for 22 calls: the post-increment test fails for values 0 to 20.
			if (bonusCounter++ > 20) {
				gameState = 0;
				bonusCounter = 0;
			}
		} else {
			bonusCounter = 0;
		}
		ball.step();
		updateCount++;
		// During the shoot-out, live play hands straight to the next kick.
		if (gameState == 0 && phase == 4) {
			advanceTurn();
		}
		if (activeTeam != -1 && teams[activeTeam].getActivePlayer() != null) {
			teams[activeTeam].keepBallAtFeet(state);
		}
		if (ball.moving) {
			ball.update();
			if (gameState == 4) {
				clampBall();
			}
		}
		checkBounce();
		if (gameState == 0) {
			firstFrame = true;
		} else {
			// On the first frame after leaving state 0, both teams' states are reset once.
			if (firstFrame) {
				teams[0].resetStates();
				teams[1].resetStates();
			}
			firstFrame = false;
		}
		updateTeams();
		teams[0].updateTargets();
		teams[1].updateTargets();
		// Taken before the switch, so case 16 uses the team that held the turn when this update
		// began.
		int teamIndex = findTeamIndex(turnIndex);
		switch (gameState) {
			case 0:
			case 5:
			case 7:
			case 8:
			case 11:
			case 12:
				return;
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 14:
				return;
			case 4:
				bonusActive = false;
				return;
			case 15:
				// Waits until both teams' remaining counts reach zero or a bonus is active, then
				// restores them to formation size.
				if (teams[0].remaining + teams[1].remaining > 0 && !bonusActive) {
					return;
				}
				teams[0].resetStates();
				teams[1].resetStates();
				teams[0].remaining = teams[0].formationSize;
				teams[1].remaining = teams[1].formationSize;
				// Phase 4 never reaches this branch through tick because tick skips phase 4.
				// Phases 0 and 2 always move to the next round. Phases 1 and 3 also move on when
				// a draw may not stand and both goal counts are equal, which allows a decider. In every
				// other case the match ends.
				if (phase != 0 && phase != 2 && ((phase != 1 && phase != 3) || allowDraw
						|| teams[0].goals != teams[1].goals)) {
					endRound();
					return;
				}
				nextRound();
				return;
			case 16:
				// The first call sets 32, and 33 more calls bring it back to -1, when the pending
				// restart runs.
				if (countdown == -1) {
					countdown = 32;
					return;
				}
				countdown--;
				if (countdown == -1) {
					// A fouled player whose timer reached 2 is removed, shrinking the formation
					// and the reserve.
					if (teams[findTeamIndex(turnIndex)].players[teams[findTeamIndex(turnIndex)].fouledSlot].timer >= 2) {
						teams[findTeamIndex(turnIndex)].players[teams[findTeamIndex(turnIndex)].fouledSlot] = null;
						teams[findTeamIndex(turnIndex)].formationSize--;
						teams[findTeamIndex(turnIndex)].reserve--;
						teams[findTeamIndex(turnIndex)].refreshFormation();
					}
					// The pending restart becomes the state, and the team that held the turn
					// begins it.
					gameState = pendingState;
					switch (gameState) {
						case 6:
							teams[teamIndex].beginAttack();
							break;
						case 7:
							teams[teamIndex].beginCounter();
							return;
						case 9:
							teams[teamIndex].beginDefence();
							return;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	private void nextRound() {
		// Each period sets minutes to its start so tick's next threshold applies: 45, 90, 105,
		// then 120 for the shoot-out.
		switch (phase) {
			case 0:
				phase = 1;
				minutes = 45;
				break;
			case 1:
				phase = 2;
				minutes = 90;
				break;
			case 2:
				phase = 3;
				minutes = 105;
				break;
			case 3:
				phase = 4;
				minutes = 120;
				break;
			default:
				break;
		}
		frameCounter = 0;
		ball.stopMoving();
		teams[0].switchSide();
		teams[1].switchSide();
		// Periods 1 to 3 restart with a centre kick for side 0; phase 4 sets up the first penalty.
		if (phase != 4) {
			gameState = 11;
			turnIndex = 0;
			ball.setPosition(board.getScreenWidth() / 2 - ball.centerOffsetX,
					board.getScreenHeight() / 2 - ball.centerOffsetY);
		} else {
			startPenalty();
		}
		controller.onRoundStart();
	}

	private void startPenalty() {
		// Every kick clears active players and restart takers and swaps sides, then places the
		// ball near one end according to the side of the team found for turnIndex.
		gameState = 9;
		turnIndex = 1;
		teams[0].setActivePlayer(-1);
		teams[1].setActivePlayer(-1);
		teams[0].resetStates();
		teams[1].resetStates();
		teams[0].restartTaker = -1;
		teams[1].restartTaker = -1;
		teams[0].switchSide();
		teams[1].switchSide();
		ball.stopMoving();
		if (teams[findTeamIndex(turnIndex)].side == 0) {
			ball.setPosition(board.centerX - ball.centerOffsetX,
					ScreenLayout.maxY - board.bottomBarHeight - ball.centerOffsetY);
			return;
		}
		ball.setPosition(board.centerX - ball.centerOffsetX,
				ScreenLayout.fiveUnitY + board.bottomBarHeight - ball.centerOffsetY);
	}

	private void endRound() {
		stop();
		controller.onRoundEnd();
	}

	private void tick(long currentTime) {
		// Clock time stops after full time (state 15) and throughout the shoot-out.
		if (gameState != 15 && phase != 4) {
			elapsedMs += System.currentTimeMillis() - currentTime;
			// The elapsed time is turned into whole counts, keeping the remainder for the next
			// tick.
			while (elapsedMs >= frameDelay) {
				elapsedMs -= (long) frameDelay;
				frameCounter++;
			}
			if (frameCounter >= 60) {
				minutes++;
				if (phase == 0 && minutes >= 45 || phase == 1 && minutes >= 90 || phase == 2 && minutes >= 105
						|| phase == 3 && minutes >= 120) {
					bonusActive = false;
					if (phase == 1) {
						controller.onTimeUp();
					} else {
						controller.onTimeUp();
					}
					gameState = 15;
				}
				frameCounter -= 60;
			}
		}
	}

	public final void updateTeams() {
		teams[0].updatePlayers();
		teams[1].updatePlayers();
	}

	public final void checkBounce() {
		// Lines are checked only in live play states 0, 8 and 17.
		if (gameState == 0 || gameState == 8 || gameState == 17) {
			// Leaving past a side line gives state 1 to the other side of the last toucher:
			// lastSide 0 gives turnIndex 1.
			if (ball.x + ball.width < ScreenLayout.doubleUnitX && ball.velocityX <= 0
					|| ball.x > ScreenLayout.maxX && ball.velocityX >= 0) {
				turnIndex = 1 - ball.lastSide;
				gameState = 1;
			} else if (ball.y + ball.height < ScreenLayout.fiveUnitY) {
				if (ball.lastSide == 1) {
					turnIndex = 0;
					gameState = 3;
				} else {
					turnIndex = 1;
					gameState = 2;
				}
				if (ball.x > board.leftEdge && ball.x + ball.width < board.rightEdge && ball.isAirTimeBelow(130)) {
					turnIndex = 0;
					gameState = 4;
				}
				teams[0].clearRestartTaker();
				teams[1].clearRestartTaker();
				if (teams[0].passTarget != -1) {
					teams[0].players[teams[0].passTarget].stopMoving();
				}
				if (teams[1].passTarget != -1) {
					teams[1].players[teams[1].passTarget].stopMoving();
				}
			} else if (ball.y > ScreenLayout.maxY) {
				if (ball.lastSide == 0) {
					turnIndex = 1;
					gameState = 3;
				} else {
					turnIndex = 0;
					gameState = 2;
				}
				if (ball.x > board.leftEdge && ball.x + ball.width < board.rightEdge && ball.isAirTimeBelow(130)) {
					turnIndex = 1;
					gameState = 4;
				}
				teams[0].clearRestartTaker();
				teams[1].clearRestartTaker();
				if (teams[0].passTarget != -1) {
					teams[0].players[teams[0].passTarget].stopMoving();
				}
				if (teams[1].passTarget != -1) {
					teams[1].players[teams[1].passTarget].stopMoving();
				}
			} else if (ball.velocityY > 0 && ball.y + ball.height >= ScreenLayout.maxY
					|| ball.velocityY < 0 && ball.y <= ScreenLayout.fiveUnitY) {
				clampBall();
			}
			// Any state change freezes the ball's stop point, releases it from both teams and
			// resets them before the turn moves on.
			if (gameState != 0) {
				ball.stopX = ball.x;
				ball.stopY = ball.y;
				teams[0].releaseBall();
				teams[1].releaseBall();
				teams[0].resetStates();
				teams[1].resetStates();
				if (activeTeam != -1) {
					teams[activeTeam].setActivePlayer(-1);
				}
				if (turnIndex != -1) {
					teams[findTeamIndex(turnIndex)].waitTicks = 0;
				}
				if (gameState == 4) {
					controller.onGoal();
					// onGoal may change gameState, so the value is checked again here.
					if (gameState == 4) {
						clampBall();
						// The goal count goes up for the team whose side does not match turnIndex.
						if (teams[0].side != turnIndex) {
							teams[0].goals++;
						} else {
							teams[1].goals++;
						}
					}
				}
				advanceTurn();
			}
		}
	}

	private void advanceTurn() {
		if (phase == 4 && gameState != 17) {
			// halfRound toggles once per kick, and shootoutRounds counts the completed pairs. The
			// shoot-out ends only after a full pair, at least minShootoutRounds pairs, and unequal
			// goal counts.
			if (halfRound == 0) {
				halfRound = 1;
			} else {
				halfRound = 0;
				shootoutRounds++;
			}
			// With the minimum of 5, the earliest end is after 10 kicks, when shootoutRounds
			// reaches 5 with halfRound back at 0 and goals unequal.
			if (shootoutRounds >= minShootoutRounds && teams[0].goals != teams[1].goals && halfRound == 0) {
				gameState = 15;
				return;
			}
			gameState = 9;
			startPenalty();
		}
	}

	private void clampBall() {
		if (!ball.bounceEnabled) {
			return;
		}
		// reverse and damp the velocity to 8% when the ball leaves the field
		if (ball.velocityX < 0 && ball.x < board.leftEdge || ball.velocityX > 0 && ball.x + ball.width > board.rightEdge) {
			// Integer math: a velocity of 50 becomes -50 * 8 / 100 = -4.
			ball.velocityX = -ball.velocityX * 8 / 100;
		}
		// Vertically, the ball may travel fourUnitX past the lines before bouncing.
		if (ball.velocityY < 0 && ball.y < ScreenLayout.fiveUnitY - board.fourUnitX
				|| ball.velocityY > 0 && ball.y + ball.height > ScreenLayout.maxY + board.fourUnitX) {
			ball.velocityY = -ball.velocityY * 8 / 100;
		}
	}

	/**
	 * This returns 1 for any side that does not belong to team 0, and that includes -1.
	 */
	public final int findTeamIndex(int side) {
		if (teams[0].side == side) {
			return 0;
		}
		return 1;
	}
}
