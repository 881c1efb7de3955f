package unnamed;

/**
 * Rebuilds a contact store's index from its records: each contact's bare JID points at its
 * record, and new contacts go on into the last record.
 */
class ContactIndexBuilder implements ContactVisitor {
	private final RmsContactStore store;

	ContactIndexBuilder(RmsContactStore store) {
		this.store = store;
	}

	@Override
	public void visit(Long recordId, Contact contact) {
		try {
			store.index.insert(contact.getJid().getBareJid().getBytes("utf-8"), recordId);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new Error(e);
		}
		store.firstRecord = Math.max(store.firstRecord, recordId.intValue());
	}
}
