/*
 * Resolves a sticker drawable in a background task and applies it to a StickerItem view holder.
 * The drawable is applied only if the holder still carries the tag it had when the task was
 * created. That tag is checked under the holder's lock both before loading and before showing.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.concurrent.Executors;

public class StickerLoadTask extends app.task.BackgroundTask {
	static {
		// A pool of one thread, so tasks submitted to it run one at a time.
		executor = Executors.newFixedThreadPool(1, namedThreadFactory("sticker-load"));
	}

	private StickerResolver resolver;
	private String stickerKey;
	private StickerItem.ViewHolder holder;
	private long requestTag;
	
	@Override
	public Object doInBackground(Object[] params) {
		return loadDrawable((Void[])params);
	}

	@Override
	protected void onPostExecute(Object drawable) {
		showDrawable((Drawable)drawable);
	}
	
	public StickerLoadTask(StickerResolver resolver, String stickerKey, StickerItem.ViewHolder holder, long requestTag) {
		this.resolver = resolver;
		this.stickerKey = stickerKey;
		this.holder = holder;
		this.requestTag = requestTag;
	}

	public Drawable loadDrawable(Void... params) {
		synchronized(holder) {
			if(holder.tag != requestTag) {
				return null;
			}
		}
		
		if(resolver != null) {
			Sticker sticker = resolver.getSticker(stickerKey);
			if(sticker instanceof StickerSource) {
				return ((StickerSource)sticker).getDrawable(app.emoticon.EmoticonManager.largeWidth * 2);
			}
		}
		
		return null;
	}
	
	/**
	 * A null drawable leaves the loading image and progress bar as they are. It comes from a stale
	 * tag, a missing resolver or a sticker that is not a source.
	 */
	protected void showDrawable(Drawable drawable) {
		if(drawable != null) {
			synchronized(holder) {
				if(holder.tag == requestTag) {
					if(drawable != null) {
						holder.stickerImage.setImageDrawable(drawable);
						holder.progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
