import javax.microedition.lcdui.Graphics;

/**
 * Joins the match model (GameController over PongGame) to its view (GameView) and maps the
 * phone's keys to the model's actions.
 */
public final class GameEngine {
    private GameController controller;
    private GameView view;
    public boolean finished;
    public int loadStep;

    public GameEngine(int width, int height) {
        controller = new GameController(width, height);
        view = new GameView(controller);
    }

    /** true: a draw may stand; false: extra time and penalties decide. */
    public final void setDrawAllowed(boolean allowed) {
        controller.setDrawAllowed(allowed);
    }

    public final void setTeam(int id) {
        view.setForm(0, id);
    }

    public final void setOpponent(int id) {
        view.setForm(1, id);
    }

    public final void begin() {
        SaveData data = SaveData.getInstance();
        controller.difficulty = data.getSlot(2);
        // Speed 0 would stall the clock, so the option index counts from 1.
        controller.setSpeed(data.getSlot(3) + 1);
        controller.setFormation(data.getSlot(4));
        controller.start(this);
        view.initForms();
        controller.activate();
        finished = false;
    }

    /** One frame. */
    public final void tick() {
        controller.step();
        view.advanceTick();
    }

    public final void draw(Graphics g, int width, int height) {
        view.paint(g, width, height);
    }

    /**
     * Actions: 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 down-left, 7 up-right, 8 down-right,
     * 9 pass or shoot, 10 trick, 11 switch player. Returns false for a key with no action.
     */
    public final boolean handleKey(int keyCode, int gameAction, int type) {
        int action = 0;
        switch (keyCode) {
            case '2': action = 1; break;
            case '8': action = 2; break;
            case '4': action = 3; break;
            case '6': action = 4; break;
            case '1': action = 5; break;
            case '7': action = 6; break;
            case '3': action = 7; break;
            case '9': action = 8; break;
            case '5': action = 9; break;
            case '*': action = 10; break;
            case '#': action = 11; break;
            default:
                switch (gameAction) {
                    case 1: action = 1; break;
                    case 6: action = 2; break;
                    case 2: action = 3; break;
                    case 5: action = 4; break;
                    case 8: action = 9; break;
                    default: return false;
                }
        }
        controller.handleAction(action);
        return true;
    }

    /** Halts play. */
    public final void pause() {
        controller.pause();
    }

    /** Goes on, with the formation chosen in the meantime. */
    public final void resume() {
        controller.resume();
        controller.setFormation(SaveData.getInstance().getSlot(4));
    }

    public final void release() {
        controller.stop();
    }

    /** {own goals, opponent goals}. */
    public final int[] getResult() {
        return controller.getScores();
    }

    public final void setLoadStep(int step) {
        loadStep = step;
    }

    public final void onRoundStart() {
    }

    public final void onTimeUp() {
    }

    public final void onGoal() {
    }

    public final void onRoundEnd() {
        finished = true;
    }
}
