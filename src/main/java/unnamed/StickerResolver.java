package unnamed;

/**
 * Finds the sticker a message's uri names; null when it is not known.
 */
public interface StickerResolver {
	Sticker getSticker(String uri);
}
