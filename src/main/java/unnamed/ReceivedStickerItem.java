/*
 * Renders a received sticker message with the received layout; all view binding and sticker
 * loading are inherited from StickerItem.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;

public class ReceivedStickerItem extends StickerItem {
	protected ReceivedStickerItem(Activity activity, MessageItem message, Bitmap ownerSmallPhoto) {
		super(activity, message, ownerSmallPhoto);
	}

	@Override
	protected int getLayoutResource() {
		return AppResources.LayoutIds.received_sticker_item;
	}
}
