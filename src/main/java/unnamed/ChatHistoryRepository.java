package unnamed;

import java.util.Enumeration;
import xmpp.stream.Jid;

/**
 * The {@code ChatHistoryRepository} interface gives access to the
 * chat histories of all the contacts.
 *
 * ChatHistoryRepository is a repository of ChatHistory objects. There is one
 * ChatHistory for each contact.
 *
 */
public interface ChatHistoryRepository {
    /**
     * Permits access to the chat history for a contact.
     *
     * @param jid The contact whose chat history is required.
     * @param createIfMissing Creates an entry if none exists
     * @returns The chat history for the contact.
     */
	public ChatHistory borrowChatHistory(Jid jid,boolean createIfMissing);

	
    /**
     * Tell the repository that the history is no longer in use (no one
     * is displaying it etc). The repository can choose to store the history in
     * persistent storage at this point. The object referenced by history should
     * no longer be used once this method is called.
     *
     * @param history The contact history.
     * @precondition history != null and history has been obtained from
     *            the same repository using borrowChatHistory.
     * @postcondition The chat history for the contact has been released.
     */
	public void returnChatHistory(ChatHistory history);

	/**
	 * Add a listener.
     *
	 * @param listener A non null history listener. The repository
	 *            keeps only a weak reference to this listener. Hence the
	 *            user should keep the listener object alive whilst it
	 *            still wants to listen.
	 * @precondition listener != null
	 */
	public void addListener(ChatHistoryListener listener);
	  /**
     * Tell the repository that a borrowed history has changed so that
     * it can be stored.
     *
     * @param history The history that has changed.
     * @precondition history != null and history has been obtained from
     *            the same repository using borrowChatHistory.
     */
	public void commitChange(ChatHistory history);
	
	/**
	 * Enumerates the stored histories. In the RMS implementation each call scans the index and
	 * calls onAccountChanged on every live listener. The first call also rebuilds the index, which may
	 * be slow.
	 */
	public Enumeration elements();
}
