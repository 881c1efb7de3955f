/*
 * Base renderer for sticker chat messages. Subclasses choose the layout, and this class inflates
 * or reuses a view holder, stamps it with the message id and binds the sticker image. The message
 * value is the sticker key looked up in the resolver. When no drawable source is available yet, a
 * StickerLoadTask fetches it in the background, and the stamp lets that task drop a result whose
 * view has since been rebound to another message.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tellevel.mangga.AndroidApplication;

public abstract class StickerItem extends ChatItemRenderer {
	public static class ViewHolder extends ChatItemRenderer.ViewHolder {
		public ImageView stickerImage;
		public ProgressBar progressBar;
		public long tag;
	}
	
	private StickerResolver stickerResolver;
	
	protected StickerItem(Activity activity, MessageItem message, Bitmap ownerSmallPhoto) {
		super(activity, message, ownerSmallPhoto);
	}

	/**
	 * Must be called before bindData runs, since bindData calls the resolver with no null check.
	 */
	public void setStickerResolver(StickerCatalog resolver) {
		this.stickerResolver = resolver;
	}
	
	@Override
	protected void bindViews(ChatItemRenderer.ViewHolder vh1, View view) {
		super.bindViews(vh1, view);
		
		ViewHolder vh = (ViewHolder)vh1;
		vh.stickerImage = (ImageView)view.findViewById(AppResources.ViewIds.sticker);
		vh.progressBar = (ProgressBar)view.findViewById(AppResources.ViewIds.loading);
	}
	
	@Override
	protected void bindData(ChatItemRenderer.ViewHolder vh1) {
		super.bindData(vh1);
		ViewHolder vh = (ViewHolder)vh1;
		
		String stickerKey = (String)((MessageItem)message).getValue();
		Sticker sticker = stickerResolver.getSticker(stickerKey);
		
		if(AndroidApplication.isEncrypted()) {
			vh.stickerImage.setImageResource(AppResources.DrawableIds.sticker_encrypted);
			vh.progressBar.setVisibility(View.GONE);
		} else if(sticker instanceof StickerSource == false) {
			// This branch is also taken when the lookup returns null, because instanceof is false
			// for null.
			showLoading(vh);
		} else {
			vh.stickerImage.setImageDrawable(((StickerSource)sticker).getDrawable(app.emoticon.EmoticonManager.largeWidth * 2));
			vh.progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView(View convertView) {
		View retval = convertView;
		ViewHolder vh = null;
		
		if(convertView == null) {
			vh = new ViewHolder();
			retval = inflater.inflate(getLayoutResource(), null);
			bindViews(vh, retval);
			retval.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The tag is written under the holder's lock, which StickerLoadTask also takes to compare
		// its request tag before loading and again before showing.
		synchronized(vh) {
			vh.tag = id;
		}
		
		bindData(vh);
		
		return retval;
	}

	private void showLoading(ViewHolder vh) {
		vh.stickerImage.setImageResource(AppResources.DrawableIds.sticker_loading);
		vh.progressBar.setVisibility(View.VISIBLE);
		new StickerLoadTask(stickerResolver, (String)((MessageItem)message).getValue(), vh, id).execute(activity, new Void[0]);
	}
}
