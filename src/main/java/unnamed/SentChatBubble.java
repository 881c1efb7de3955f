/*
 * Chat bubble for outgoing messages; all behaviour comes from BurnableMessageView, which gets the
 * sent-message layout from here.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;

public class SentChatBubble extends BurnableMessageView {

    public SentChatBubble(Activity activity, ChatItem item, Bitmap avatar) {
        super(activity, item, avatar);
    }

    @Override
    protected int getLayoutResource() {
        return AppResources.LayoutIds.sent_chat_item;
    }
}
