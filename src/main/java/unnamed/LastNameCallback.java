package unnamed;

import util.RedBlackTree;

/**
 * Collects the contacts of a last-name index scan, like FirstNameCallback.
 */
class LastNameCallback extends FirstNameCallback {
	LastNameCallback(ContactRepository owner, Query options, RedBlackTree results, int size, MatchCounter count) {
		super(owner, options, results, size, count);
	}
}
