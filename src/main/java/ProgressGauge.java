/**
 * Moves a value back and forth between 0 and range in steps of step on each advance, while offset
 * tracks the same fraction of length minus origin in fixed point scaled by 128. At each end both
 * values snap exactly before the direction flips, and getValue mirrors the value when reversed is
 * set.
 */
public final class ProgressGauge {
	private int origin;
	public int length;
	public int position;
	private int offset;
	private int progress;
	public int step = 1;
	private boolean forward = true;
	private int range = 99;
	public boolean running = false;
	public boolean looping = false;
	public boolean reversed = false;
	private int speedDelta;

	public ProgressGauge(int width, int xPos, int startVal) {
		length = width;
		position = xPos;
		origin = startVal;
		offset = 0;
		progress = 0;
		// The offset change per step: with length 100, origin 20 and range 99 it is (80 << 7) / 99
		// = 103.
		speedDelta = ((length - origin) << 7) / range;
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
		if (reversed) {
			progress = range;
		}
	}

	public final void start() {
		running = true;
		looping = true;
	}

	public final void stop() {
		running = false;
		looping = false;
	}

	public final void setRange(int max) {
		range = max;
		speedDelta = ((length - origin) << 7) / (range / step);
	}

	public final void advance() {
		if (forward) {
			if (progress < range - step) {
				progress += step;
				offset += speedDelta;
				return;
			}
			forward = false;
			progress = range;
			offset = (length - origin) << 7;
		} else if (progress > step) {
			progress -= step;
			offset -= speedDelta;
		} else {
			forward = true;
			progress = 0;
			offset = 0;
		}
	}

	public final int getValue() {
		if (reversed) {
			return range - progress;
		}
		return progress;
	}
}
