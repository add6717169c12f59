/**
 * One queued input: a key code or timer value, and its type (0 key, 1 timer).
 */
public final class QueuedEvent {
    public int code;
    public int param;

    public QueuedEvent(int code, int param) {
        this.code = code;
        this.param = param;
    }
}
