package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A sticker that can be drawn, as a square of the given size in pixels.
 */
public interface StickerSource extends Sticker {
	Drawable getDrawable(int size);
}
