package unnamed;

/**
 * Stickers grouped in named categories, for the sticker picker.
 */
public interface StickerCollection {
	String[] getCategories();

	Sticker[] getStickers(String category);
}
