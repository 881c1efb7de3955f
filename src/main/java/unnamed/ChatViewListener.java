package unnamed;

/**
 * Told by the chat view when the text being composed changes.
 */
public interface ChatViewListener {
	void onTextChanged(String text);
}
