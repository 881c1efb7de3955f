package unnamed;

/**
 * Told by a ChatHistoryRepository when a new history is opened and when the histories of its
 * account are being moved (account removed) or are ready again (account changed).
 */
public interface ChatHistoryListener {

	/**
	 * A history was created for the chat with this bare JID.
	 */
	default void onTextChanged(String chatId) {
	}

	void onAccountChanged(Account account);

	void onAccountRemoved(Account account);
}
