/*
 * Loads a picture message's image bytes from the chat history on a background thread, decodes them
 * into a drawable, shows it in a list row's thumbnail and caches it by message id. The holder's
 * rowId is compared with the changeCounter captured at construction, both before loading and when
 * posting, so a row reused for another message is left untouched. Locks are always taken holder
 * first, then cache.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import app.task.BackgroundTask;

import java.util.concurrent.Executors;

public class ThumbnailLoadTask extends BackgroundTask
{
	private ChatMessageModel2 message;
	private ChatViewModel fileService;
	private final LruCache entityStore;
	private PictureMessageRenderer.PictureViewHolder holder;
	private long changeCounter;

	// Thumbnails are loaded one at a time on a dedicated thread.
	static
	{
		// Static assignment, so all instances share this one pool.
		executor = Executors.newFixedThreadPool(1, namedThreadFactory("thumbnail-load"));
	}

	public ThumbnailLoadTask(ChatMessageModel2 message2, ChatViewModel fileService,
			PictureMessageRenderer.PictureViewHolder holder, long changeCounter, LruCache thumbnails)
	{
		this.message = message2;
		this.fileService = fileService;
		this.entityStore = thumbnails;

		synchronized (holder)
		{
			this.holder = holder;
			this.changeCounter = changeCounter;
		}
	}

	public BitmapDrawable loadThumbnail(Void[] params)
	{
		synchronized (this.holder)
		{
			// A mismatch means the row now shows another message, so returning null skips both
			// loading and display.
			if (this.holder.rowId != this.changeCounter)
			{
				return null;
			}
			synchronized (this.entityStore)
			{
				BitmapDrawable bitmapDrawable = (BitmapDrawable)this.entityStore.get(this.message.getEntry().getId());
				if (bitmapDrawable != null)
				{
					return bitmapDrawable;
				}
			}
		}

		Message msg = this.message.getEntry();
		ChatKeyStore history = this.fileService.getHistory();
		Contact identifiableTypes = this.fileService.getContact();
		byte[] image = history.loadKey(identifiableTypes.getJid(), msg.getId());
		BitmapDrawable bitmapDrawable = null;
		if (image != null)
		{
			try
			{
				bitmapDrawable = new BitmapDrawable(Resources.getSystem(), BitmapFactory.decodeByteArray(image, 0, image.length));
			}
			catch (OutOfMemoryError e)
			{
				// Clearing the cache frees memory after a failed decode; the task then returns
				// null, so nothing is shown.
				entityStore.evictAll();
				Log2.debug("ThumbnailLoadTask",
						"Can't get high res picture - " + e);
			}
		}
		else
		{
			Log2.debug("ThumbnailLoadTask",
					"High Res Image for id : " + msg.getId()
							+ " is not found");
		}
		return bitmapDrawable;
	}

	public Object doInBackground(Object[] arg0)
	{
		return loadThumbnail((Void[])arg0);
	}

	protected void showThumbnail(BitmapDrawable result)
	{
		synchronized (this.holder)
		{
			synchronized (this.entityStore)
			{
				// Only a row still bound to this message gets the image, and null results are
				// neither shown nor cached.
				if (this.holder.rowId == this.changeCounter && result != null)
				{
					this.holder.thumbnail.setImageDrawable(result);
					this.entityStore.put(this.message.getEntry().getId(), result);
				}
			}
		}
	}

	protected void onPostExecute(Object result)
	{
		showThumbnail((BitmapDrawable)result);
	}
}
