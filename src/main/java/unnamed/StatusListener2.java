package unnamed;

/**
 * Alert object for {@link ChatHistory}
 */
public interface StatusListener2{

	/**
	 * Called when a new {@link ChatItem} is entered into the chat history
	 */
	public void onEnter(ChatHistory h, ChatItem item);

	/**
	 * Called when a {@link ChatItem} is removed from the chat history
	 */
	public void onExit(ChatHistory h, ChatItem item);
}
