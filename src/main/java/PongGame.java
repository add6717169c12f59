public final class PongGame {
	public static int phase = 0;
	public static int state = -1;
	public static int activePaddle = 0;
	public static int gameState = 11;
	public static int turnIndex = -1;
	public static boolean bonusActive = false;
	public static boolean roundDone = false;
	public static int[][] levelTable = new int[][] { { 3, 4, 3 }, { 3, 5, 2 }, { 4, 3, 3 }, { 4, 4, 2 }, { 4, 5, 1 },
			{ 5, 3, 2 }, { 5, 4, 1 } };
	public static int maxRounds = 3;
	public int seconds = 0;
	private int frameCounter = 0;
	private long elapsedMs = 0L;
	private boolean started = false;
	public boolean paused = false;
	public static int pendingState = -1;
	public static PongGame instance;
	public static GameEngine controller;
	private long lastTickTime = 0L;
	public Ball ball;
	public TeamController[] paddles;
	public ScreenLayout board;
	public static int[] roundCounts = new int[1];
	public static int boardWidth;
	public static int boardHeight;
	public int countdown = -1;
	public boolean running = true;
	private static int spinA = 0;
	private static int spinB = 0;
	private static int spinLimit = 5;
	private int frameDelay = 1000;
	private int updateCount;
	private boolean firstFrame = true;
	private int bonusCounter = 0;
	public boolean allowSwap = true;
	public int mode = 0;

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
		// For example, 30 fps gives 333 ms per frame unit. Integer division truncates the result,
		// and a value of 0 would make the loop in tick never end.
		frameDelay = 1000 * fps / 90;
	}

	public final void reset() {
		spinA = 0;
		spinB = 0;
		spinLimit = 5;
		state = -1;
		gameState = 11;
		turnIndex = -1;
		bonusActive = false;
		roundDone = false;
		elapsedMs = 0L;
		seconds = 0;
		frameCounter = 0;
		board = new ScreenLayout(boardWidth, boardHeight);
		if (ball == null) {
			ball = new Ball();
		}
		paddles = new TeamController[2];
		paddles[0] = new TeamController(0, board, ball);
		controller.setLoadStep(24);
		paddles[0].setActive(true);
		paddles[1] = new TeamController(1, board, ball);
		controller.setLoadStep(30);
		paddles[1].setActive(false);
		paddles[0].opponent = paddles[1];
		paddles[1].opponent = paddles[0];
		Runtime.getRuntime().freeMemory();
		controller.setLoadStep(35);
		ball.hold();
		ball.setPosition(board.getScreenWidth() / 2 - ball.centerOffsetX,
				board.getScreenHeight() / 2 - ball.centerOffsetY);
		ball.stopMoving();
		paddles[0].reset(0);
		paddles[1].reset(1);
		// The links and active flags are set again after each team reset.
		paddles[0].opponent = paddles[1];
		paddles[1].opponent = paddles[0];
		paddles[0].setActive(true);
		paddles[1].setActive(false);
		switch (mode) {
			case 0:
				paddles[0].applyTactic(0);
				paddles[1].applyTactic(2);
				break;
			case 1:
				paddles[0].applyTactic(0);
				paddles[1].applyTactic(1);
				break;
			case 2:
				paddles[0].applyTactic(0);
				paddles[1].applyTactic(0);
				break;
			case 3:
				paddles[0].applyTactic(1);
				paddles[1].applyTactic(0);
				break;
			default:
				break;
		}
		Runtime.getRuntime().freeMemory();
		turnIndex = paddles[0].side;
		gameState = 11;
	}

	public final void start() {
		phase = 0;
		paused = false;
		pause();
		started = true;
	}

	public final void pause() {
		running = false;
	}

	public final void resume() {
		running = true;
	}

	public final void stop() {
		started = false;
		paused = true;
	}

	public final void handleKey(int action) {
		if (!started) {
			return;
		}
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
				if (gameState != 11 && gameState != 4) {
					bonusActive = true;
					paddles[activePaddle].handlePass();
					return;
				}
				break;
			case 10:
				paddles[activePaddle].handleTrick();
				return;
			case 11:
				paddles[activePaddle].handleLoosePlayer();
				break;
			default:
				break;
		}
	}

	private void updateTimer() {
		if (lastTickTime == 0L) {
			lastTickTime = System.currentTimeMillis();
		}
		// Counts time only while play is live and the running flag is false. update uses the same
		// flag as its pause condition, so the clock stops whenever updates stop.
		if (gameState == 0 && !running) {
			tick(lastTickTime);
		}
		lastTickTime = System.currentTimeMillis();
	}

	public final void update() {
		updateTimer();
		// Here running means the game is halted, not playing, so start leaves it set to false.
		if (paused || running) {
			return;
		}
		if (gameState == 8) {
			// Stays in state 8 for 22 frames and then returns to live play.
			if (bonusCounter++ > 20) {
				gameState = 0;
				bonusCounter = 0;
			}
		} else {
			bonusCounter = 0;
		}
		ball.step();
		updateCount++;
		if (gameState == 0 && phase == 4) {
			advanceTurn();
		}
		if (activePaddle != -1 && paddles[activePaddle].getActivePlayer() != null) {
			paddles[activePaddle].handleBallContact(state);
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
			if (firstFrame) {
				paddles[0].resetStates();
				paddles[1].resetStates();
			}
			firstFrame = false;
		}
		updatePaddles();
		paddles[0].updateTargets();
		paddles[1].updateTargets();
		int paddleIndex = findPaddleIndex(turnIndex);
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
				if (paddles[0].remaining + paddles[1].remaining > 0 && !bonusActive) {
					return;
				}
				paddles[0].resetStates();
				paddles[1].resetStates();
				paddles[0].remaining = paddles[0].formationSize;
				paddles[1].remaining = paddles[1].formationSize;
				// Phase 4 never reaches this branch through tick because tick skips phase 4.
				// Phases 0 and 2 always move to the next round. Phases 1 and 3 also move on when
				// swapping is off and both tick counts are equal, which allows a decider. In every
				// other case the match ends.
				if (phase != 0 && phase != 2 && ((phase != 1 && phase != 3) || allowSwap
						|| paddles[0].tick != paddles[1].tick)) {
					endRound();
					return;
				}
				nextRound();
				return;
			case 16:
				// A countdown of -1 means none is running. The first frame arms it at 32, and the
				// switch to pendingState happens 33 frames later.
				if (countdown == -1) {
					countdown = 32;
					return;
				}
				countdown--;
				if (countdown == -1) {
					// A fouled player whose timer reaches 2 is taken off. This shrinks both the
					// formation and the reserve counts.
					if (paddles[findPaddleIndex(turnIndex)].players[paddles[findPaddleIndex(turnIndex)].fouledSlot].timer >= 2) {
						paddles[findPaddleIndex(turnIndex)].players[paddles[findPaddleIndex(turnIndex)].fouledSlot] = null;
						paddles[findPaddleIndex(turnIndex)].formationSize--;
						paddles[findPaddleIndex(turnIndex)].reserve--;
						paddles[findPaddleIndex(turnIndex)].refreshFormation();
					}
					gameState = pendingState;
					switch (gameState) {
						case 6:
							paddles[paddleIndex].beginAttack();
							break;
						case 7:
							paddles[paddleIndex].beginCounter();
							return;
						case 9:
							paddles[paddleIndex].beginDefence();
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
		switch (phase) {
			case 0:
				phase = 1;
				seconds = 45;
				break;
			case 1:
				phase = 2;
				seconds = 90;
				break;
			case 2:
				phase = 3;
				seconds = 105;
				break;
			case 3:
				phase = 4;
				seconds = 120;
				break;
			default:
				break;
		}
		frameCounter = 0;
		ball.stopMoving();
		paddles[0].switchSide();
		paddles[1].switchSide();
		if (phase != 4) {
			gameState = 11;
			turnIndex = 0;
			ball.setPosition(board.getScreenWidth() / 2 - ball.centerOffsetX,
					board.getScreenHeight() / 2 - ball.centerOffsetY);
		} else {
			startBonus();
		}
		controller.onRoundStart();
	}

	private void startBonus() {
		gameState = 9;
		turnIndex = 1;
		paddles[0].setActivePlayer(-1);
		paddles[1].setActivePlayer(-1);
		paddles[0].resetStates();
		paddles[1].resetStates();
		paddles[0].focusSlot = -1;
		paddles[1].focusSlot = -1;
		paddles[0].switchSide();
		paddles[1].switchSide();
		ball.stopMoving();
		if (paddles[findPaddleIndex(turnIndex)].side == 0) {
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
		if (gameState != 15 && phase != 4) {
			elapsedMs += System.currentTimeMillis() - currentTime;
			// Turns real elapsed milliseconds into frame units and keeps the remainder. For
			// example, with a frameDelay of 1000, 2500 ms gives 2 frames and leaves 500 ms for the
			// next call.
			while (elapsedMs >= frameDelay) {
				elapsedMs -= (long) frameDelay;
				frameCounter++;
			}
			// Sixty frame units add one second. Phase 4 and state 15 freeze the clock.
			if (frameCounter >= 60) {
				seconds++;
				if (phase == 0 && seconds >= 45 || phase == 1 && seconds >= 90 || phase == 2 && seconds >= 105
						|| phase == 3 && seconds >= 120) {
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

	public final void updatePaddles() {
		paddles[0].updateHeight();
		paddles[1].updateHeight();
	}

	public final void checkBounce() {
		if (gameState == 0 || gameState == 8 || gameState == 17) {
			if (ball.x + ball.width < ScreenLayout.doubleUnitX && ball.velocityX <= 0
					|| ball.x > ScreenLayout.maxX && ball.velocityX >= 0) {
				// The ball went past the sideline. The side that did not last stop the ball gets
				// the next turn.
				turnIndex = 1 - ball.stopping;
				gameState = 1;
			} else if (ball.y + ball.height < ScreenLayout.fiveUnitY) {
				if (ball.stopping == 1) {
					turnIndex = 0;
					gameState = 3;
				} else {
					turnIndex = 1;
					gameState = 2;
				}
				// A ball that crosses the end line between the edges with short air time counts as
				// a bonus event and overrides the usual restart.
				if (ball.x > board.leftEdge && ball.x + ball.width < board.rightEdge && ball.isAirTimeBelow(130)) {
					turnIndex = 0;
					gameState = 4;
				}
				paddles[0].resetBench();
				paddles[1].resetBench();
				if (paddles[0].passTarget != -1) {
					paddles[0].players[paddles[0].passTarget].stopMoving();
				}
				if (paddles[1].passTarget != -1) {
					paddles[1].players[paddles[1].passTarget].stopMoving();
				}
			} else if (ball.y > ScreenLayout.maxY) {
				if (ball.stopping == 0) {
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
				paddles[0].resetBench();
				paddles[1].resetBench();
				if (paddles[0].passTarget != -1) {
					paddles[0].players[paddles[0].passTarget].stopMoving();
				}
				if (paddles[1].passTarget != -1) {
					paddles[1].players[paddles[1].passTarget].stopMoving();
				}
			} else if (ball.velocityY > 0 && ball.y + ball.height >= ScreenLayout.maxY
					|| ball.velocityY < 0 && ball.y <= ScreenLayout.fiveUnitY) {
				clampBall();
			}
			if (gameState != 0) {
				// Once play stops, the ball's stop point is saved before the teams release it and
				// the turn moves on.
				ball.yFactors = ball.x;
				ball.previousY = ball.y;
				paddles[0].releaseBall();
				paddles[1].releaseBall();
				paddles[0].resetStates();
				paddles[1].resetStates();
				if (activePaddle != -1) {
					paddles[activePaddle].setActivePlayer(-1);
				}
				if (turnIndex != -1) {
					paddles[findPaddleIndex(turnIndex)].waitTicks = 0;
				}
				if (gameState == 4) {
					controller.onBonusStart();
					// onBonusStart may change gameState, so the value is checked again here.
					if (gameState == 4) {
						clampBall();
						// The tick count goes up for the team whose side does not match turnIndex.
						if (paddles[0].side != turnIndex) {
							paddles[0].tick++;
						} else {
							paddles[1].tick++;
						}
					}
				}
				advanceTurn();
			}
		}
	}

	private void advanceTurn() {
		if (phase == 4 && gameState != 17) {
			// spinA toggles once per call, and spinB counts the completed pairs. The bonus ends
			// only after a full pair, at least spinLimit pairs, and unequal tick counts.
			if (spinA == 0) {
				spinA = 1;
			} else {
				spinA = 0;
				spinB++;
			}
			if (spinB >= spinLimit && paddles[0].tick != paddles[1].tick && spinA == 0) {
				gameState = 15;
				return;
			}
			gameState = 9;
			startBonus();
		}
	}

	private void clampBall() {
		if (!ball.bounceEnabled) {
			return;
		}
		// reverse and damp the velocity to 8% when the ball leaves the field
		if (ball.velocityX < 0 && ball.x < board.leftEdge || ball.velocityX > 0 && ball.x + ball.width > board.rightEdge) {
			// Integer math truncates toward zero. For example, a velocity of -30 becomes 2, and
			// any speed below 13 becomes 0.
			ball.velocityX = -ball.velocityX * 8 / 100;
		}
		if (ball.velocityY < 0 && ball.y < ScreenLayout.fiveUnitY - board.fourUnitX
				|| ball.velocityY > 0 && ball.y + ball.height > ScreenLayout.maxY + board.fourUnitX) {
			ball.velocityY = -ball.velocityY * 8 / 100;
		}
	}

	/**
	 * This returns 1 for any side that does not belong to paddle 0, and that includes -1.
	 */
	public final int findPaddleIndex(int side) {
		if (paddles[0].side == side) {
			return 0;
		}
		return 1;
	}
}
