/*
 * Renders a sent sticker message with the sent layout; all view binding and sticker loading are
 * inherited from StickerItem.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;

public class SentStickerItem extends StickerItem {
	protected SentStickerItem(Activity activity, MessageItem message, Bitmap ownerSmallPhoto) {
		super(activity, message, ownerSmallPhoto);
	}

	@Override
	protected int getLayoutResource() {
		return AppResources.LayoutIds.sent_sticker_item;
	}
}
