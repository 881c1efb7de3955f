package unnamed;

/**
 * A chat connection.
 */
public interface ChatConnection {
	/**
	 * Adds a handler.
	 */
	public abstract void addListener(StickerEventHandler handler);
	
	/**
	 * Removes a handler.
	 */
	public abstract void removeListener(StickerEventHandler handler);
	
	/**
	 * Returns the history repository of this connection.
	 */
	public abstract ChatHistoryRepository getSession();
	
	/**
	 * Returns the account of this connection.
	 */
	public abstract Account getAccount();
}
