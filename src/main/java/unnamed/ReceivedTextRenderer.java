/*
 * Text renderer chosen for unflagged text messages; it only supplies the received chat layout and
 * inherits all binding.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import app.resources.AppResources;

public class ReceivedTextRenderer extends TextMessageRenderer {
  protected ReceivedTextRenderer(Activity activity, ChatMessageModel message,
                                 Bitmap defaultAvatarBitmap) {
    super(activity, message, defaultAvatarBitmap);
  }

  @Override
  protected int getLayoutResource() {
    return AppResources.LayoutIds.received_chat_item;
  }
}
