package unnamed;

/**
 * Counts the contacts a repository search matched.
 */
class MatchCounter {
	private int count;

	int get() {
		return count;
	}

	void increment() {
		count++;
	}
}
