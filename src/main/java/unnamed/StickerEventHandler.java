/*
 * Declares three callbacks, each receiving the ChatSession given as source.
 */
package unnamed;

public interface StickerEventHandler {
	void onEvent1(ChatSession source);
	void onEvent2(ChatSession source);
	void onEvent3(ChatSession source);
}
