package xmpp.stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for queuing pending stanzas from the client that need confirmation that
 * they were delivered to the server using the XEP-0198 Stream Management
 * extension.
 */
public class StanzaQueue {
	private final Object lock;

	private ArrayList entries;

	/**
	 * Sequences start at 1 and increase by one per add, so entries stay in ascending sequence
	 * order.
	 */
	private int nextSequence;

	/**
	 * This is the index of the next entry poll returns. Entries before it have been handed out but
	 * not yet acknowledged.
	 */
	private int cursor;

	public StanzaQueue() {
		lock = new Object();
		entries = new ArrayList();
		nextSequence = 1;
		cursor = 0;
	}

	/**
	 * Add new pending stanza to the end of the queue, giving it the next
	 * sequence number.
	 */
	public void add(String fullJid, String body, boolean resumable) {
		synchronized (lock) {
			entries.add(new PendingStanza(fullJid, nextSequence++, body,
					resumable));
		}
	}

	/**
	 * Returns the next pending stanza in the queue. If a new stanza is added
	 * during iteration, it will be returned too.
	 * 
	 * @return Next pending stanza.
	 */
	public PendingStanza poll() {
		synchronized (lock) {
			if (entries.size() > cursor) {
				return (PendingStanza) entries.get(cursor++);
			} else
				return null;
		}
	}

	/**
	 * Remove all pending stanzas with sequence lower or equal to sequence, and
	 * optionally reset the iteration position of the collection.
	 * 
	 * @param sequence
	 *            Sequence to acknowledge.
	 * @param resetIteration
	 *            If true the poll() position will be reset to beginning.
	 * @return The stanzas that were removed.
	 */
	public List removeAcked(int sequence, boolean resetIteration) {
		synchronized (lock) {
			int removeCount = 0;
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				PendingStanza entry = (PendingStanza) it.next();
				// The scan may stop at the first larger sequence because entries are in ascending
				// order. Acking below the first sequence removes nothing and returns an empty
				// list.
				if (entry.sequence > sequence)
					break;
				removeCount++;
			}

			if (resetIteration) {
				cursor = 0;
			} else {
				// Shifting by the number removed keeps the cursor on the same next entry. For
				// example, with sequences 1 to 5 and cursor 3, acking 2 removes two entries,
				// cursor becomes 1 and points to sequence 4 again.
				cursor -= removeCount;
			}

			List acked = new LinkedList();
			for (; removeCount > 0; --removeCount) {
				acked.add(entries.remove(0));
			}
			return acked;
		}
	}

	/**
	 * Remove the pending stanzas up to and including the first one to target.
	 * Nothing is removed if there is no stanza to target.
	 */
	public List removeFrom(String to) {
		// The target must be non-null. The count includes the matching entry itself.
		int index = 0;
		List removed = new LinkedList();
		synchronized (lock) {
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				PendingStanza entry = (PendingStanza) it.next();
				index++;
				if (to.equals(entry.to)) {
					cursor = Math.max(0, cursor - index);
					while (index > 0) {
						removed.add(entries.remove(0));
						index--;
					}
					break;
				}
			}
		}
		return removed;
	}

	/**
	 * Reset pending stanza queue before try to resume stream. All non-resumable
	 * stanzas will be removed, and all resumable ones will have their sequence
	 * reallocated.
	 */
	public void reset() {
		synchronized (lock) {
			nextSequence = 1;
			// The index only advances when an entry is kept, because a removal shifts the next
			// entry into position i.
			for (int i = 0; i < entries.size();) {
				PendingStanza entry = (PendingStanza) entries.get(i);
				if (entry.resumable) {
					entry.sequence = nextSequence++;
					++i;
				} else {
					entries.remove(i);
				}
			}
			cursor = 0;
		}
	}
}
