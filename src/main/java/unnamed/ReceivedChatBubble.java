/*
 * Chat bubble for incoming messages; all behaviour comes from BurnableMessageView, which gets the
 * received-message layout from here.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;

public class ReceivedChatBubble extends BurnableMessageView {

    public ReceivedChatBubble(Activity activity, ChatItem item, Bitmap avatar) {
        super(activity, item, avatar);
    }

    @Override
    protected int getLayoutResource() {
        return AppResources.LayoutIds.received_chat_item;
    }
}
