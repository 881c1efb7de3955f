package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Sticker row for received messages; only the layout differs from SentStickerItem.
 */
public class ReceivedStickerItem extends StickerItem {
	protected ReceivedStickerItem(Activity activity, MessageItem message, Bitmap ownerSmallPhoto) {
		super(activity, message, ownerSmallPhoto);
	}

	@Override
	protected int getLayoutResource() {
		return ResourceIds.AppResources.LayoutIds.received_sticker_item;
	}
}
