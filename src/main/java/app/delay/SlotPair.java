package app.delay;

public final class SlotPair {
	public int sum = -1;
	public final int mode;
	
	/*
	 * Mode 1 stores the arguments as start, step, count, end and sets
	 * sum to step + count. Any other mode stores them as start, end,
	 * step, count and leaves sum at -1.
	 */
	public final int start, end, step, count;
	
	public SlotPair(int start, int stepOrEnd, int countOrStep, int endOrCount, int mode) {
		this.mode = mode;
		switch (mode) {
		case 1:
			this.start = start;
			this.end = endOrCount;
			this.step = stepOrEnd;
			this.count = countOrStep;
			this.sum = stepOrEnd + countOrStep;
			break;
		default:
			this.start = start;
			this.end = stepOrEnd;
			this.step = countOrStep;
			this.count = endOrCount;
			break;
		}
	}

	public boolean matchesStep(int value) {
		// -1 never matches; otherwise step must equal the remainder times three, so value 7 needs
		// step 3.
		return value != -1 && step == (value % 3) * 3;
	}

	@Override
	public String toString() {
		switch (mode) {
		case 0:
			// Mode 0 never sets sum, so this always starts with -1.
			return sum + "|" + count;
		default:
			return super.toString();
		}
	}
}
