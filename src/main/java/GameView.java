/*
 * Renders one frame of an isometric football match from GameController state: tiled grass, edge
 * marks and glowing pitch lines, two goals, the ball and its ground image, both sides' players,
 * selection and pass-target markers, status banners and a score board. paint fixes the order: it
 * centres the camera first, then draws ground art, markers of layer 0 and the top goal, then
 * players, the bottom goal and the upper marker layer. The ball is drawn before the players or
 * after them, depending on its height and model.canContinue. Static images and field reference
 * tables are loaded once per class, and drawLines swaps the tables for screen offsets on its first
 * call. initForms reads the ids stored by setForm and sizes the stride counters from the model's
 * player count.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-instance state covers the team forms of the two slots and the animation counters; artwork
 * and field geometry are static and shared.
 */
public final class GameView {

	/**
	 * Team images per slot, taken from FormRegistry by setForm; drawScoreBoard reads both entries,
	 * so both slots need a form before painting.
	 */
	private Image[] images;
	/**
	 * Registry ids per slot; initForms turns them into sprite paths under "/form/".
	 */
	private int[] formIds;
	/**
	 * Movement accumulated per side and player index; drawPlayer turns it into an animation frame.
	 */
	private int[][] strides;
	/**
	 * Sprite sheet per side; the index matches the side number passed to drawPlayersOfSide.
	 */
	private Sprite2[] formSprites = new Sprite2[2];
	
	/**
	 * Drawn under every player sprite, 4 pixels left of and 2 below its projected point.
	 */
	private static Image playerImage;
	/**
	 * Drawn at the ball's ground projection (z 0), so it stays on the grass while the ball sprite
	 * rises with z.
	 */
	private static Image ballImage;
	private static Image fieldImage;
    private static Image homeMarkImage;
    private static Image boundaryMarkImage;
    private static Image panelImage;
    private static Image topGoalImage;
    private static Image bottomGoalImage;
	private Sprite2 ballSprite;
	/**
	 * Incremented by advanceTick and reset by drawStatus in any non-zero state; drawScoreBoard
	 * shows the board while bits 4 to 7 are zero.
	 */
	private int frameCounter;
	/**
	 * Drives the bobbing height of selection markers and the frame of the ground marker sprite.
	 */
	private int tick;
    /**
     * paint passes this same object as iso, so methods reading the field and those reading the
     * parameter see one camera.
     */
    private IsometricCamera camera = new IsometricCamera();
    private Sprite2 marks1Sprite;
    private Sprite2 marks2Sprite;
    private Sprite2 seSprite;
    
    /**
     * Indexed by target.kind; each row lists {column, row} sprite cells, where entry 0 is the
     * still pose and the later entries cycle while the player is animated.
     */
    private static int[][][] cellTable;
	/**
	 * The 22 reference points of the pitch markings, in world units until drawLines replaces them
	 * with projected offsets.
	 */
	private static int[] pointX = new int[22];
	private static int[] pointY = new int[22];
	/**
	 * Four points on the top edge and four on the bottom edge, each at height 0 or 1228; the goal
	 * drawers read entries 0 and 4 after projection.
	 */
	private static int[] dotX = new int[8];
	private static int[] dotY = new int[8];
	private static int[] dotZ = new int[8];

    private GameController model;

	static {
 		playerImage = ImageUtils.loadImage("/splayer.png");
		ballImage = ImageUtils.loadImage("/sball.png");
		fieldImage = ImageUtils.loadImage("/field.png");
        homeMarkImage = ImageUtils.loadImage("/bhm.png");
        boundaryMarkImage = ImageUtils.loadImage("/bvk.png");
        panelImage = ImageUtils.loadImage("/panel.png");
        topGoalImage = ImageUtils.loadImage("/tg.png");
        bottomGoalImage = ImageUtils.loadImage("/bg.png");
        
		// Every index from 0 to 33 is filled below, so any kind in that range finds a table.
		cellTable = new int[34][][];

		// Kinds 0 to 7 each use one sprite column (kind 0 column 0, kind 1 column 7, down to kind
		// 7 column 1) with a still cell plus six cycling cells in rows 1 to 6.
		cellTable[  0] = new int[][] {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}};
		cellTable[  1] = new int[][] {{7, 0}, {7, 1}, {7, 2}, {7, 3}, {7, 4}, {7, 5}, {7, 6}};
		cellTable[  2] = new int[][] {{6, 0}, {6, 1}, {6, 2}, {6, 3}, {6, 4}, {6, 5}, {6, 6}};
		cellTable[  3] = new int[][] {{5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {5, 5}, {5, 6}};
		cellTable[  4] = new int[][] {{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {4, 5}, {4, 6}};
		cellTable[  5] = new int[][] {{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 6}};
		cellTable[  6] = new int[][] {{2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {2, 5}, {2, 6}};
		cellTable[  7] = new int[][] {{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}};
        // The cycle of four here holds two cells, each repeated twice, so each shows for two
        // animation steps.
        cellTable[  8] = new int[][] {{0, 0}, {8, 0}, {8, 0}, {8, 1}, {8, 1}};
        cellTable[  9] = new int[][] {{4, 0}, {9, 0}, {9, 0}, {9, 1}, {9, 1}};
        // From kind 10 on, both entries are the same cell, so the pose does not change whether or
        // not the player is animated; cells in row 8 are shifted by drawPlayer.
        cellTable[ 10] = new int[][] {{8, 5}, {8, 5}};
        cellTable[ 11] = new int[][] {{8, 2}, {8, 2}};
        cellTable[ 12] = new int[][] {{9, 2}, {9, 2}};
        cellTable[ 13] = new int[][] {{9, 5}, {9, 5}};
        cellTable[ 16] = new int[][] {{8, 4}, {8, 4}};
        cellTable[ 17] = new int[][] {{8, 3}, {8, 3}};
        cellTable[ 15] = new int[][] {{9, 3}, {9, 3}};
        cellTable[ 14] = new int[][] {{9, 4}, {9, 4}};
        cellTable[ 30] = new int[][] {{4, 7}, {4, 7}};
        cellTable[ 31] = new int[][] {{3, 7}, {3, 7}};
        cellTable[ 32] = new int[][] {{2, 7}, {2, 7}};
        cellTable[ 33] = new int[][] {{1, 7}, {1, 7}};
        cellTable[ 26] = new int[][] {{0, 7}, {0, 7}};
        cellTable[ 27] = new int[][] {{7, 7}, {7, 7}};
        cellTable[ 28] = new int[][] {{6, 7}, {6, 7}};
        cellTable[ 29] = new int[][] {{5, 7}, {5, 7}};
        cellTable[ 22] = new int[][] {{4, 8}, {4, 8}};
        cellTable[ 23] = new int[][] {{3, 8}, {3, 8}};
        cellTable[ 24] = new int[][] {{2, 8}, {2, 8}};
        cellTable[ 25] = new int[][] {{1, 8}, {1, 8}};
        cellTable[ 18] = new int[][] {{0, 8}, {0, 8}};
        cellTable[ 19] = new int[][] {{7, 8}, {7, 8}};
        cellTable[ 20] = new int[][] {{6, 8}, {6, 8}};
        cellTable[ 21] = new int[][] {{5, 8}, {5, 8}};
		
		// right and bottom edges of the field in world units
		int right = (308 << 7) - 1024;
		// With 308 << 7 = 39424 the right edge is 38400, and 61440 - 2560 gives 58880 for the
		// bottom; the margins 1024 and 2560 equal pointX[0] and pointY[0].
		int bottom = (480 << 7) - 2560;

		// drawLines joins points 0 to 3 into the outline, 4 to 11 and 12 to 19 into three-sided
		// boxes off the top and bottom edges, and uses 20 and 21 as arc centres.
		pointX[0] = 1024; pointY[0] = 2560;
		pointX[1] = right; pointY[1] = 2560;
		pointX[2] = 1024; pointY[2] = bottom;
		pointX[3] = right; pointY[3] = bottom;
		pointX[4] = 9391; pointY[4] = 2560;
		pointX[5] = 30034; pointY[5] = 2560;
		pointX[6] = 9391; pointY[6] = 11008;
		pointX[7] = 30034; pointY[7] = 11008;
		pointX[10] = 9391; pointY[10] = bottom;
		pointX[11] = 30034; pointY[11] = bottom;
		// 8448 equals 11008 - 2560, so the bottom box reaches as far from its edge as the top box.
		pointX[8] = 9391; pointY[8] = bottom - 8448;
		pointX[9] = 30034; pointY[9] = bottom - 8448;
		pointX[12] = 15028; pointY[12] = 2560;
		pointX[13] = 24407; pointY[13] = 2560;
		pointX[14] = 15028; pointY[14] = 5376;
		pointX[15] = 24407; pointY[15] = 5376;
		pointX[18] = 15028; pointY[18] = bottom;
		pointX[19] = 24407; pointY[19] = bottom;
		// 2816 equals 5376 - 2560, mirroring the smaller top box in the same way.
		pointX[16] = 15028; pointY[16] = bottom - 2816;
		pointX[17] = 24407; pointY[17] = bottom - 2816;
		pointX[20] = 19712; pointY[20] = 8192;
		// 5632 equals 8192 - 2560, so point 21 sits as far from the bottom edge as point 20 sits
		// from the top.
		pointX[21] = 19712; pointY[21] = bottom - 5632;
		
		dotX[0] = 17843; dotY[0] = 2560; dotZ[0] = 0;
		dotX[1] = 17843; dotY[1] = 2560; dotZ[1] = 1228;
		dotX[2] = 21580; dotY[2] = 2560; dotZ[2] = 1228;
		dotX[3] = 21580; dotY[3] = 2560; dotZ[3] = 0;
		dotX[4] = 17843; dotY[4] = bottom; dotZ[4] = 0;
		dotX[5] = 17843; dotY[5] = bottom; dotZ[5] = 1228;
		dotX[6] = 21580; dotY[6] = bottom; dotZ[6] = 1228;
		dotX[7] = 21580; dotY[7] = bottom; dotZ[7] = 0;

		// Cleared here so that the first drawLines call projects the tables.
		initialized = false;
	}

    /**
     * Only sizes the slot arrays; sprites and stride counters are created later by initForms.
     */
    public GameView(GameController data) {
		images = new Image[2];
		formIds = new int[2];
        model = data;
	}

	public final void initForms() {
		try {
            String prefix = "/form/";
            formSprites[0] = new Sprite2(9, 10, prefix + formIds[0], 22);
            FormRegistry reg = FormRegistry.getInstance();
            // When both ids have the same kind, side 1 loads "r" plus the registry suffix of its
            // id instead of its plain id.
            String ext = reg.getKind(formIds[0]) != reg.getKind(formIds[1]) ? formIds[1] + "" : "r" + reg.getSuffix(formIds[1]);
            formSprites[1] = new Sprite2(9, 10, prefix + ext, 22);
            System.out.println("--------------cs     -" + reg.getKind(formIds[0]));
            System.out.println("--------------cs     -" + reg.getKind(formIds[1]));
   			ballSprite = new Sprite2("/ball.png", 7, 7);
			marks1Sprite = new Sprite2("/marks1.png", 8, 8);
			marks2Sprite = new Sprite2("/marks2.png", 8, 8);
			seSprite = new Sprite2("/se.png", 32, 23);
			// One stride counter per player per side; its length follows the model's player count,
			// which drawPlayersOfSide also uses.
			strides = new int[2][model.getPlayerCount()];
		} catch (Exception e) {
		}
	}

    /**
     * slot is 0 or 1; id indexes the registry's image array and is also kept for initForms.
     */
    public final void setForm(int slot, int id) {
		images[slot] = FormRegistry.getInstance().getImages()[id];
		formIds[slot] = id;
	}

	public final void advanceTick() {
		frameCounter ++;
		tick ++;
	}

	/**
	 * ballPos only decides where the ball goes in the draw order; drawBall fetches its own copy.
	 */
	public final void paint(Graphics g, int width, int height) {
		Location ballPos = new Location();
		model.getBallPosition(ballPos);
        updateTarget();
        drawPitch(g, width, height, camera);
        drawSelectionMarkers(g, width, height, camera, 0);
        drawTopGoal(g, width, height, camera);
		// Exactly one of this test and the later one holds, so the ball is drawn once: under the
		// players while grounded, over them while airborne or when canContinue is true.
		if(ballPos.z == 0 && !model.canContinue()) drawBall(g, width, height, camera);
        drawPlayers(g, width, height, camera);
        drawBottomGoal(g, width, height, camera);
		if(ballPos.z != 0 || model.canContinue()) drawBall(g, width, height, camera);
        // Layer 1 puts the arrows above players and goals.
        drawSelectionMarkers(g, width, height, camera, 1);
        drawStatus(g, width, height);
        drawScoreBoard(g, width, height);
	}

	/**
	 * The triangle has its apex at the selected player's ground point and a base 1280 units wide,
	 * spanning 640 either side of the aim point in x; fillTriangle takes the opaque ARGB colour
	 * directly.
	 */
	private void drawAimCone(Graphics g, int screenW, int screenH, Point tgtPt, IsometricCamera iso) {
		int[] status = new int[3];
		if(model.getAim(status)) {
			g.setColor(0x55ee55);
			Point left = new Point(0, 0);
			Point right = new Point(0, 0);
			camera.projectTo(new Point3D(status[0] + 640, status[1]), left, screenW, screenH);
			camera.projectTo(new Point3D(status[0] - 640, status[1]), right, screenW, screenH);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.fillTriangle(tgtPt.x, tgtPt.y, left.x, left.y, right.x, right.y, 0xff55ee55);
		}
	}

	/**
	 * In the listed states the camera follows the pass target if there is one, otherwise the
	 * selected player; in other states it follows the ball. If no query succeeds the camera keeps
	 * its last centre.
	 */
	private void updateTarget() {
		Location state = new Location();
		switch(model.getState()) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 14:
				Target player = new Target();
                if (model.getPassTargetInfo(player)) {
                    camera.centerOn(new Point3D(player.x, player.y));
                } else if (model.getSelectedPlayerInfo(player)) {
					camera.centerOn(new Point3D(player.x, player.y));
                }
				return;
			default:
				if(model.getBallPosition(state)) camera.centerOn(new Point3D(state.x, state.y));
				return;
		}
	}

    private void drawPitch(Graphics g, int width, int height, IsometricCamera iso) {
        g.setColor(0x007700);
        Point origin = new Point(0, 0);
        iso.projectTo(new Point3D(0, 0), origin, width, height);

        // Snaps the tile grid to the projected world origin: origin.x 250 gives 250 % 111 - 111 =
        // -83, and -50 gives -161, so tiles start left of the screen and step by 111.
        int ox = origin.x % 111 - 111;
        int oy = origin.y % 74 - 74;
        
        //рисуем травку
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 5; ++col) {
                int tx = 111 * col + ox - 9;
                int ty = 74 * row + oy + 2;
                // Tiles wholly off screen are skipped.
                if (tx < width && ty < height && tx + fieldImage.getWidth() > 0 && ty + fieldImage.getHeight() > 0) {
                    g.drawImage(fieldImage, tx, ty, 20);
                }
            }
        }

        //рисуем верхний и нижний край
        for (int step = 0; step < 6; ++step) {
            Image mark = homeMarkImage;
            // Successive marks step 111 across and 74/3 down, following the slanted top edge; the
            // multiply runs before the divide, so step 0 gives ty = 3 - 74 + origin.y.
            int tx = -3 + 111 * (step - 1) + origin.x;
            int ty = 3 + 74 * (step - 3) / 3 + origin.y;
            if (tx < width && ty < height && tx + mark.getWidth() > 0 && ty + mark.getHeight() > 0) {
                g.drawImage(mark, tx, ty, 20);
            }
            
            // The difference of points 2 and 0 moves the second row of marks to the bottom edge.
            tx = 3 + 111 * step + origin.x + pointX[2] - pointX[0];
            ty = -1 + 74 * (step + 2) / 3 + origin.y + pointY[2] - pointY[0];
            if (tx < width && ty < height && tx + mark.getWidth() > 0 && ty + mark.getHeight() > 0) {
                g.drawImage(mark, tx, ty, 20);
            }
        }

        //рисуем боковые края
        for (int step = -1; step < 8; ++step) {
            Image mark = boundaryMarkImage;

            // Each step moves 74 down and 37 left, the slope of the side edges.
            int tx = (-step - 3) * 37 + origin.x;
            int ty = 74 * step + origin.y;
            if (tx < width && ty < height && tx + mark.getWidth() > 0 && ty + mark.getHeight() > 0) {
                g.drawImage(mark, tx, ty, 20);
            }
            
            tx = -step * 37 + origin.x + pointX[1] - pointX[0];
            ty = 74 * step + origin.y + pointY[1] - pointY[0];
            g.drawImage(mark, tx, ty, 20);
        }

        drawLines(g, width, height, iso);
    }

    /**
     * Called after drawPitch, so dotX and dotY hold projected offsets by then; like drawLines it
     * adds the origin projection minus half the screen. Anchor 36 is BOTTOM|LEFT.
     */
    private void drawTopGoal(Graphics g, int screenW, int screenH, IsometricCamera iso) {
		Point playerPt = new Point(0, 0);
		iso.projectTo(new Point3D(0, 0), playerPt, screenW, screenH);
		g.drawImage(topGoalImage, dotX[0] - 17 + playerPt.x - (screenW >> 1), dotY[0] + 13 + playerPt.y - (screenH >> 1), 36);
    }
    
    private void drawBottomGoal(Graphics g, int screenW, int screenH, IsometricCamera iso) {
		Point playerPt = new Point(0, 0);
		iso.projectTo(new Point3D(0, 0), playerPt, screenW, screenH);
		g.drawImage(bottomGoalImage, dotX[4] - 22 + playerPt.x - (screenW >> 1), dotY[4] + 33 + playerPt.y - (screenH >> 1), 36);
	}
    
	/**
	 * Four copies offset by one pixel in darker green, then the centre line in bright green, give
	 * a line about three pixels thick.
	 */
	private void drawSegmentGlow(Graphics graphics, int width, int height, int x1, int y1, int x2, int y2) {
		graphics.setColor(0x57bb57);
		graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
		graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
		graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
		graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
		graphics.setColor(0x89f789);
		graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Rings one pixel outside and inside in darker green frame the bright arc.
	 */
	private void drawArcGlow(Graphics graphics, int width, int height, int x, int y, int w, int h, int startAngle, int arcAngle) {
		graphics.setColor(0x61cf61);
		graphics.drawArc(x - 1, y - 1, w + 2, h + 2, startAngle, arcAngle);
		graphics.drawArc(x + 1, y + 1, w - 2, h - 2, startAngle, arcAngle);
		graphics.setColor(0x89f789);
		graphics.drawArc(x, y, w, h, startAngle, arcAngle);
	}

	/**
	 * Static, so the projection below runs once per class load, with the screen size of the first
	 * call.
	 */
	private static boolean initialized;
    private void drawLines(Graphics g, int screenWidth, int screenHeight, IsometricCamera iso) {
		// project the field's reference points to screen space once
		if(!initialized) {
			int[] projX = new int[pointX.length];
			int[] projY = new int[pointX.length];
			initialized = true;
			int[] z = new int[pointX.length];
			// A fresh camera makes the stored values independent of where the shared camera is
			// centred; the loop below adds the current offset.
			IsometricCamera cam = new IsometricCamera();
			cam.projectAll(pointX, pointY, z, projX, projY, screenWidth, screenHeight);
			// Swapping the arrays means the world coordinates are lost; drawPitch reads pointX and
			// pointY differences after this, so it only gets screen-space offsets once drawLines
			// has run at least once.
			pointX = projX;
			pointY = projY;
			int[] dotX2 = new int[dotX.length];
			int[] dotY2 = new int[dotX.length];
			// dotZ is passed as the z input here, so the values 0 and 1228 act as
			// heights when projecting these dots.
			cam.projectAll(dotX, dotY, dotZ, dotX2, dotY2, screenWidth, screenHeight);
			dotX = dotX2;
			dotY = dotY2;
		}
		
		// Each point is shifted by the projected world origin minus half the screen: stored x 100,
		// origin.x 40 and width 240 give 100 + 40 - 120 = 20.
		int[] pXs = new int[pointX.length];
		int[] pYs = new int[pointX.length];
		Point origin = new Point(0, 0);
		iso.projectTo(new Point3D(0, 0), origin, screenWidth, screenHeight);

		for(int i = 0; i < pointX.length; i++) {
			pXs[i] = pointX[i] + origin.x - (screenWidth >> 1);
			pYs[i] = pointY[i] + origin.y - (screenHeight >> 1);
		}

		// + binds tighter than >>, so this is the midpoint of corners 0 and 3.
		int centerX = pXs[0] + pXs[3] >> 1;
		int centerY = pYs[0] + pYs[3] >> 1;

		// A 120 by 80 ellipse and a 4 by 2 spot at the pitch centre.
		drawArcGlow(g, screenWidth, screenHeight, centerX - 60, centerY - 40, 120, 80, 0, 360);
		drawArcGlow(g, screenWidth, screenHeight, centerX - 2, centerY - 1, 4, 2, 0, 360);
		drawArcGlow(g, screenWidth, screenHeight, pXs[20] - 2, pYs[20] - 1, 4, 2, 0, 360);
		// The top arc spans 198 to 310 degrees and the bottom one 18 to 130; the sweeps differ by
		// 180 degrees, so they mirror each other.
		drawArcGlow(g, screenWidth, screenHeight, pXs[20] - 60, pYs[20] - 45, 120, 90, 198, 112);
		drawArcGlow(g, screenWidth, screenHeight, pXs[21] - 2, pYs[21] - 1, 4, 2, 0, 360);
		drawArcGlow(g, screenWidth, screenHeight, pXs[21] - 60, pYs[21] - 45, 120, 90, 18, 112);

		// The outline runs 0, 1, 3, 2 and back to 0, and the next line joins the midpoints of the
		// left and right edges.
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[0], pYs[0], pXs[1], pYs[1]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[1], pYs[1], pXs[3], pYs[3]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[3], pYs[3], pXs[2], pYs[2]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[2], pYs[2], pXs[0], pYs[0]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[2] + pXs[0] >> 1, pYs[2] + pYs[0] >> 1, pXs[3] + pXs[1] >> 1, pYs[3] + pYs[1] >> 1);
		// Only three sides are drawn per box; the fourth lies on the outline.
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[5], pYs[5], pXs[7], pYs[7]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[7], pYs[7], pXs[6], pYs[6]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[6], pYs[6], pXs[4], pYs[4]);
        
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[8], pYs[8], pXs[9], pYs[9]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[9], pYs[9], pXs[11], pYs[11]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[10], pYs[10], pXs[8], pYs[8]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[13], pYs[13], pXs[15], pYs[15]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[15], pYs[15], pXs[14], pYs[14]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[14], pYs[14], pXs[12], pYs[12]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[16], pYs[16], pXs[17], pYs[17]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[17], pYs[17], pXs[19], pYs[19]);
		drawSegmentGlow(g, screenWidth, screenHeight, pXs[18], pYs[18], pXs[16], pYs[16]);
	}

	private void drawBall(Graphics g, int screenW, int screenH, IsometricCamera iso) {
		Location ballState = new Location();
		if(model.getBallPosition(ballState)) {
            Point point;
            int shadowZ = 0;
            if (ballImage != null) {
                point = new Point(0, 0);
                camera.projectTo(new Point3D(ballState.x, ballState.y, shadowZ), point, screenW, screenH);
                g.drawImage(ballImage, point.x + 1, point.y + 4, 20);
            }
			point = new Point(0, 0);
			camera.projectTo(new Point3D(ballState.x, ballState.y, ballState.z), point, screenW, screenH);
			// The cell follows the ball's position, so moving the ball changes its frame: at x 96,
			// y 0 the column is (3 + 0) & 3 = 3 and the row (0 - 0) & 3 = 0; & 3 keeps negative
			// sums in 0 to 3.
			int sprIndex = (ballState.x >> 5) + (ballState.y >> 7);
			int sprOff = (ballState.y >> 5) - (ballState.x >> 7);
			int px = point.x;
			int py = point.y;
			byte drawOffset = 2;
			ballSprite.paintFrame(sprIndex & 3, sprOff & 3, px, py + drawOffset, g);
		}
	}

	/**
	 * Side 1 is drawn first, so side 0 overlaps it where the players meet.
	 */
	private void drawPlayers(Graphics g, int screenWidth, int screenHeight, IsometricCamera iso) {
		drawPlayersOfSide(g, screenWidth, screenHeight, 1, iso);
		drawPlayersOfSide(g, screenWidth, screenHeight,  0, iso);
	}

	/**
	 * layer 0 runs before players are drawn and layer 1 after them.
	 */
	private void drawSelectionMarkers(Graphics g, int screenWidth, int screenHeight, IsometricCamera iso, int layer) {
		Target target = new Target();
        if (model.getSelectedPlayerInfo(target)) {
			this.drawSelectionMarker(g, screenWidth, screenHeight, target, iso, 0, layer);
        }
        if (model.getPassTargetInfo(target)) {
			this.drawSelectionMarker(g, screenWidth, screenHeight, target, iso, 1, layer);
        }
	}

	private void drawSelectionMarker(Graphics graphics, int width, int height, Target target, IsometricCamera iso, int side, int layer) {
		// (tick & 7) - 3 taken absolute runs 3, 2, 1, 0, 1, 2, 3, 4, so the marker bobs between
		// heights 1100 and 1420.
		Point3D highPt = new Point3D(target.x, target.y, 1100 + Math.abs((this.tick & 0x07) - 3) * 80);
		Point3D groundPt = new Point3D(target.x, target.y, 0);
		Point elevated = new Point(0, 0);
		Point ground = new Point(0, 0);
		camera.projectTo(highPt, elevated, width, height);
		camera.projectTo(groundPt, ground, width, height);
        int ex = elevated.x;
        int ey = elevated.y;
        int px = ex;
        int py = ey;
		// direction of the off-screen arrow, clamped to the screen edge
		int dir = -1;
		if(ex < 0) {
			px = 0;
			dir = 6;
		}

		if(ex > width) {
			px = width - 10;
			dir = 2;
		}

		if(ey < 0) {
			py = 0;
			if(dir != -1) {
				if(dir == 2) {
					if(-ey > ex - width) dir = 0;
				} else if(-ey > -ex) dir = 0;
			} else dir = 0;
		}

		if(ey > height) {
			py = PongGame.boardHeight - 10;
			if(dir != -1) {
				if(dir == 2) {
					if(ey > ex - width) dir = 4;
				} else if(ey > -ex) dir = 4;
			} else dir = 4;
		}

		// On-screen targets use the downward marker at the elevated point.
		if(dir == -1) dir = 4;

		// The pass target (side 1) gets a marks2 arrow in layer 1 only; the selected player gets
		// the aim cone and ground sprite in layer 0 and a marks1 arrow in layer 1. The -16 offset
		// centres the 32 pixel wide sprite.
		if(side == 1) {
			if(layer == 1) marks2Sprite.paintFrame(0, dir / 2, px, py, graphics);
				
		} else if(layer == 0) {
			drawAimCone(graphics, width, height, ground, iso);
			seSprite.paintFrame(0, tick & 7, ground.x - 16, ground.y - 4, graphics);
		} else marks1Sprite.paintFrame(0, dir / 2, px, py, graphics);

	}

	private void drawPlayersOfSide(Graphics graphics, int width, int height, int side, IsometricCamera iso) {
		Target target = new Target();

        // Players are visited from the highest index down, so lower indices end up on top.
        for (int idx = model.getPlayerCount() - 1; idx >= 0; --idx) {
			if (model.getPlayerInfo(side, idx, target)) {
                int dx = Math.abs(target.dx);
                int dy = Math.abs(target.dy);
				// The step added is an approximate distance: with dx 30 and dy 40 it adds (30 + 40
				// + 40) >> 1 = 55. Scores accumulate every frame and drive the animation cycle in
				// drawPlayer.
				strides[side][idx] += dx + dy + (dx > dy ? dx : dy) >> 1;
				drawPlayer(graphics, width, height, target, iso, formSprites[side], strides[side][idx]);
			}
		}
	}

	private void drawPlayer(Graphics graphics, int width, int height, Target target, IsometricCamera iso, Sprite2 sprite, int frameIndex) {
		Point3D pos = new Point3D(target.x, target.y);
		Point screen = new Point(0, 0);
		camera.projectTo(pos, screen, width, height);
		int sx = screen.x;
		int sy = screen.y;
		graphics.drawImage(playerImage, sx - 4, sy + 2, 20);
		int[][] frames = cellTable[target.kind];
		// A moving player cycles entries 1 onward, one step per 1024 / 3 stride units: stride 1024
		// gives 3072 >> 10 = 3, which in a seven-entry table picks 3 % 6 + 1 = 4.
		int[] cell = frames[target.animated ? (frameIndex * 3 >> 10) % (frames.length - 1) + 1 : 0];
		byte yOffset = 0;
		// Row 8 cells are drawn 5 pixels right and 10 lower, since sx - (-10 >> 1) = sx + 5 and sy
		// - (-10) = sy + 10.
		if(cell[1] == 8) yOffset -= 10;

		sprite.paintFrame(cell[0], cell[1], sx - (yOffset >> 1), sy - yOffset, graphics);
	}

	/**
	 * A non-zero state shows the banner for that state and keeps frameCounter at 0, which holds
	 * the score board visible.
	 */
	private void drawStatus(Graphics g, int screenW, int screenH) {
		LocalizedText lang = LocalizedText.getInstance();
		g.setColor(255, 255, 255);
		if(model.getState() != 0) {
			frameCounter = 0;
			switch(model.getState()) {
				case 1:
					drawInfoText(g, lang.getString(0), screenW, screenH);
					break;
				case 2:
					drawInfoText(g, lang.getString(1), screenW, screenH);
					break;
				case 3:
				case 14:
					drawInfoText(g, lang.getString(6), screenW, screenH);
					break;
				case 4:
					drawInfoText(g, lang.getString(2), screenW, screenH);
					break;
				case 6:
				case 7:
					drawInfoText(g, lang.getString(3), screenW, screenH);
					break;
				case 9:
					drawInfoText(g, lang.getString(4), screenW, screenH);
					break;
				case 10:
					drawInfoText(g, lang.getString(5), screenW, screenH);
					break;
				case 11:
					if(model.getPhase() == 2) {
						drawInfoText(g, lang.getString(8), screenW, screenH);
					} else {
						drawInfoText(g, lang.getString(7), screenW, screenH);
					}
					break;
				case 12:
					drawInfoText(g, lang.getString(9), screenW, screenH);
					break;
				case 15:
					if(model.getPhase() == 0) {
						drawInfoText(g, lang.getString(10), screenW, screenH);
					} else if(model.getPhase() == 2) {
						drawInfoText(g, lang.getString(12), screenW, screenH);
					} else {
						// Side 0 ahead picks string 13, side 1 ahead string 14, a tie string 15.
						String result = "";
						int[] score = model.getScores();
						if(score[0] > score[1]) result = lang.getString(13);
						else if(score[0] < score[1]) result = lang.getString(14);
						else if(model.getPhase() != 2) result = lang.getString(15);

						if(model.getPhase() == 1) {
							drawInfoText(g, result, screenW, screenH);
						} else {
							drawInfoText(g, result, screenW, screenH);
						}
					}
					break;
				default:
					break;
			}
		}

		// Free-kick style prompt: string 40, the turn team's image, then string 39 with the fouled
		// slot number, plus the card bar.
		if(model.getState() == 16) {
			String label = " " + lang.getString(39);
			String suffix = label + " " + model.getFouledSlot(model.getTurnTeam());
			drawInfoBox(g, lang.getString(40), images[model.getTurnTeam()], suffix, screenW, screenH);
			drawCardBar(g, screenW, screenH);
		}

	}

	/**
	 * The panel is anchored BOTTOM|LEFT at the screen's bottom; text starts at x 63 and wraps to
	 * the width minus 70. If it needs more than one line, g switches to the small bold system
	 * font, which stays set afterwards, and the text is wrapped again.
	 */
	private void drawInfoBox(Graphics g, String message, Image image, String suffix, int screenW, int screenH) {
		g.drawImage(panelImage, 0, screenH, 36);
        int offsetX = 0;
        String lines[] = TextWrapper.wrap(message, g.getFont(), screenW - 70);
        if (lines.length > 1) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            lines = TextWrapper.wrap(message, g.getFont(), screenW - 70);
        }
        int lineHeight = g.getFont().getHeight() - 2;
        int len = lines.length;
        for (int i = 0; i < len; i++) {
            // Lines are centred on screenH - 16 + lineHeight / 2: with lineHeight 12 and two lines
            // the baselines are screenH - 16 and screenH - 4. Anchor 0x44 is BASELINE|LEFT.
            g.drawString(lines[i], 63, screenH - 16 + lineHeight / 2 - ((len - 1) * lineHeight / 2) + i * lineHeight, 0x44);
        }
        if (image != null) {
            // The image follows the full unwrapped message width and the suffix follows the image,
            // both on the first line's baseline.
            offsetX += g.getFont().stringWidth(message) + 4;
            g.drawImage(image, 63 + offsetX, screenH - 12 + lineHeight / 2, 36);
            offsetX += image.getWidth() + 4;
            g.drawString(suffix, 63 + offsetX, screenH - 16 + lineHeight / 2, 0x44);
        }
	}

	private void drawInfoText(Graphics g, String message, int screenW, int screenH) {
		drawInfoBox(g, message, null, null, screenW, screenH);
	}

	private void drawCardBar(Graphics g, int screenW, int screenH) {
		int statusH = 0;
		int statusY = 0;
		// Card count of the fouled player in the turn team; 1 gives yellow, 2 red.
		int cards = model.getCards(model.getTurnTeam(), model.getFouledSlot(model.getTurnTeam()));
		g.setColor(0xffffff);
		switch(cards) {
			case 1:
				g.setColor(250, 250, 0);
				break;
			case 2:
				g.setColor(250, 0, 0);
				break;
			default:
				break;
		}

		// The bar is a 20 by 40 box centred on screen; its colour shows the cards, white for
		// any value other than 1 or 2.
		g.fillRect(screenW - 20 >> 1, screenH - 40 >> 1, 20, 40);
	}

	private void drawScoreBoard(Graphics g, int screenW, int screenH) {
		// While frameCounter keeps rising the board shows for 16 ticks of every 256, at counts 0
		// to 15, 256 to 271 and so on.
		if((frameCounter >> 4 & 15) == 0) {
			int iconWidth = images[0].getWidth();
			g.setColor(0x555555);
			g.drawRect(1, 1, images[0].getWidth() + 1, images[0].getHeight() + 1);
			// The second image sits iconWidth + 36 to the right, leaving room for the score, which
			// anchor 17 (TOP|HCENTER) centres at iconWidth + 17.
			g.drawRect(iconWidth + 36 + 1, 1, images[1].getWidth() + 1, images[1].getHeight() + 1);
			g.setColor(255, 255, 255);
			g.drawImage(images[0], 2, 2, 20);
			g.drawImage(images[1], iconWidth + 36 + 2, 2, 20);
			int[] scores = model.getScores();
			g.drawString(" " + scores[0] + ":" + scores[1], 2 + iconWidth + 15, 3, 17);
			// Anchor 24 is TOP|RIGHT, so the minutes end 4 pixels from the right edge.
			g.drawString(formatMinutes(), screenW - 4, 3, 24);
		}

	}

	/**
	 * Pads with a zero to two digits: 7 becomes "07", 12 stays "12".
	 */
	private String formatMinutes() {
		int minutes = model.getMinutes();
		return minutes < 10 ? "0" + minutes : minutes + "";
	}

}
