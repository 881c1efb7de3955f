/*
 * Renders a sent text message through TextMessageRenderer, changing only the layout resource to
 * the sent chat item layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import app.resources.AppResources;

public class SentChatItemView extends TextMessageRenderer
{

	protected SentChatItemView(Activity activityContext, ChatMessageModel chatMessageModel,
			Bitmap defaultAvatar)
	{
		super(activityContext, chatMessageModel, defaultAvatar);
	}

	@Override
	protected int getLayoutResource()
	{
		return AppResources.LayoutIds.sent_chat_item;
	}
}
