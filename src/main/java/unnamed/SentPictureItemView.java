/*
 * Renders a sent picture message through PictureMessageRenderer, passing the chat view model and
 * message cache on unchanged and supplying only the sent picture item layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import app.resources.AppResources;

public class SentPictureItemView extends PictureMessageRenderer
{

	protected SentPictureItemView(Activity activityContext,
			ChatMessageModel2 chatMessageModel, Bitmap defaultAvatar,
			ChatViewModel chatViewModel, LruCache messageCache)
	{
		super(activityContext, chatMessageModel, defaultAvatar, chatViewModel, messageCache);
	}

	@Override
	protected int getLayoutResource()
	{
		return AppResources.LayoutIds.sent_picture_item;
	}

}
