/*
 * Moves chat histories, one visited key at a time, out of the serializer's storage into the
 * history store. The first key marks the repository as migrating and notifies its listeners.
 */
package unnamed;

import java.io.IOException;

class ContactRecordListener implements KeyVisitor {

	boolean started;
	final RmsChatHistoryRepository owner;
	
	ContactRecordListener(RmsChatHistoryRepository owner) {
		this.owner = owner;
	}
	
	@Override
    public void visit(byte[] key) {
		if (!started) {
			owner.migrating = true;
			started = true;
			
			owner.notifyListenersOwnerSet(owner.owner);
		}

		Long recordId = owner.migrator.find(key);

		try {
			ChatHistory chatHistory = owner.serializer.loadHistory(recordId.intValue());
			
			owner.historyStore.add(chatHistory);
			
			// Deletion comes after the add, so an IOException while loading leaves the old record
			// in place.
			owner.serializer.deleteHistory(recordId.intValue());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
}
