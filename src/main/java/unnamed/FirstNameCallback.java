package unnamed;

import util.RedBlackTree;

/**
 * Collects the contacts of a first-name index scan: each key holds a contact, counted once even
 * when another index found it too; no more than size are kept.
 */
class FirstNameCallback implements KeyVisitor {
	private final ContactRepository owner;
	private final RedBlackTree results;
	private final int size;
	private final MatchCounter count;

	FirstNameCallback(ContactRepository owner, Query options, RedBlackTree results, int size, MatchCounter count) {
		this.owner = owner;
		this.results = results;
		this.size = size;
		this.count = count;
	}

	@Override
	public void visit(byte[] key) {
		Contact2 contact = owner.decodeRecord(key);
		if (count.get() < size) {
			try {
				results.add(contact);
			} catch (RedBlackTree.DuplicateKeyException found) {
				return;
			}
		}
		count.increment();
	}
}
