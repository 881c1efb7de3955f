/*
 * Picture renderer used for unflagged messages; it only supplies the received-picture layout and
 * inherits all binding, thumbnail loading and click handling.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import app.resources.AppResources;

public class ReceivedPictureRenderer extends PictureMessageRenderer {
  protected ReceivedPictureRenderer(Activity activity, ChatMessageModel2 message,
                                 Bitmap defaultAvatarBitmap, ChatViewModel viewModel,
                                 LruCache cache) {
    super(activity, message, defaultAvatarBitmap, viewModel, cache);
  }

  @Override
  protected int getLayoutResource() {
    return AppResources.LayoutIds.received_picture_item;
  }
}
