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
	
	public SlotPair(int currentPrimaryNFH, int sum, int initialStateVectorNFH, int leftToNextPair, int mode) {
		this.mode = mode;
		switch (mode) {
		case 1:
			this.start = currentPrimaryNFH;
			this.end = leftToNextPair;
			this.step = sum;
			this.count = initialStateVectorNFH;
			this.sum = sum + initialStateVectorNFH;
			break;
		default:
			this.start = currentPrimaryNFH;
			this.end = sum;
			this.step = initialStateVectorNFH;
			this.count = leftToNextPair;
			break;
		}
	}

	public boolean matchesStep(int nfh) {
		// -1 never matches; otherwise step must equal the remainder times three, so nfh 7 needs
		// step 3.
		return nfh != -1 && step == (nfh % 3) * 3;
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
