/*
 * Base renderer for picture messages: getView inflates or reuses a row, records this renderer's id
 * in the holder, then binds the common fields and a thumbnail. Thumbnails come from the shared LRU
 * cache keyed by the message entry id. On a cache miss, the message's embedded data is decoded
 * immediately and a ThumbnailLoadTask is started with the holder and id. Tapping the thumbnail
 * loads the picture's key from history and opens a full-screen viewer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;

import app.share.ShareIntents;
import app.resources.AppResources;

import com.tellevel.astrachat.views.ImageViewBackgroundRatio;
import com.tellevel.astrachat.views.chat.ChatViewActivity;
import com.tellevel.mangga.AndroidApplication;

public abstract class PictureMessageRenderer
  extends ChatItemRenderer
  implements View.OnClickListener
{
  private ChatViewModel viewModel;
  private final LruCache cache;

  protected PictureMessageRenderer( Activity context, ChatMessageModel2 message, Bitmap defaultAvatarBitmap,
                                    ChatViewModel viewModel, LruCache cache) {
    super( context, message, defaultAvatarBitmap );

    this.viewModel = viewModel;
    this.cache = cache;
  }

  public static class PictureViewHolder extends ChatItemRenderer.ViewHolder {
    public ImageViewBackgroundRatio thumbnail;
    public long rowId;
  }

  @Override
  public View getView( View convertView ) {
    View view;
    PictureViewHolder holder;

    if ( convertView == null ) {
      holder = new PictureViewHolder();
      view = inflater.inflate( getLayoutResource(), null );
      bindViews( holder, view );
      view.setTag( holder );
    } else {
      view = convertView;
      holder = (PictureViewHolder) convertView.getTag();
    }

    // rowId is written under the holder's lock and equals the id handed to ThumbnailLoadTask,
    // marking which renderer last bound this holder.
    synchronized( holder ) {
      holder.rowId = id;
    }

    bindPictureContent( view, holder );

    return view;
  }

  protected void bindPictureContent( View view, ViewHolder holder ) {
    PictureViewHolder pictureHolder = (PictureViewHolder) holder;

    super.bindData( pictureHolder );

    // In encrypted state a placeholder picture is shown and the click listener is removed, so the
    // viewer cannot be opened.
    if (AndroidApplication.isEncrypted()) {
      pictureHolder.thumbnail.setImageDrawable(
        new BitmapDrawable(activity.getResources(),
          BitmapFactory.decodeResource(activity.getResources(),
            AppResources.DrawableIds.thumbnail_encrypted)));
      pictureHolder.thumbnail.setOnClickListener( null );
    } else {
      bindThumbnail( pictureHolder );
      pictureHolder.thumbnail.setOnClickListener( this );
    }
  }

  private void bindThumbnail(PictureViewHolder holder) {
    // Use the cached thumbnail if there is one, else decode the data and load it in the background.
    BitmapDrawable thumbnail = (BitmapDrawable) cache.get(((ChatMessageModel2) super.getMessage()).getEntry().getId());

    if ( thumbnail != null ) {
      holder.thumbnail.setImageDrawable( thumbnail );
    } else {
      // The message's data must be non-null here, since its length is read; decoding it gives an
      // immediate thumbnail while the task runs.
      byte[] infolist = ((ChatMessageModel2) super.getMessage()).getData();

      try {
        Bitmap bitmap = BitmapFactory.decodeByteArray( infolist, 0, infolist.length );
        holder.thumbnail.setImageDrawable(new BitmapDrawable( activity.getResources(),
          bitmap));
      } catch ( OutOfMemoryError e )  {
        // If decoding runs out of memory, the generic picture thumbnail is shown instead.
        Log2.debug( "ChatPicture", "Can not decode array for view converter - OutOfMemory" );
        holder.thumbnail.setImageDrawable(new BitmapDrawable(activity.getResources(),
          BitmapFactory
            .decodeResource(activity.getResources(),
              AppResources.DrawableIds.thumbnail_picture)));
      }

      // Started on both decode paths, with this renderer's id and the shared cache.
      new ThumbnailLoadTask( (ChatMessageModel2) super.getMessage(), this.viewModel, holder, this.id, this.cache ).execute( this.activity, new Void[0] );
    }
  }

  @Override
  public void onClick(View v) {
    byte[] data = viewModel.getHistory().loadKey(viewModel.getContact().getJid(),
                    ((ChatMessageModel2) super.getMessage()).getEntry().getId());
    // Without a stored key the tap does nothing.
    if ( data != null ) {
      long expireTime = ((ChatMessageModel2) super.getMessage()).getEntry().getExpireTime();

      // A finite expire time becomes milliseconds left, clamped at zero, e.g. expiring 5000 ms
      // from now gives 5000; Long.MAX_VALUE is passed on unchanged.
      if (expireTime < Long.MAX_VALUE) {
        expireTime = Math.max(0, expireTime - Message.now());
      }

      ((ChatViewActivity) activity).preventEncrypt = true;
      // preventEncrypt is set on the host activity before the viewer starts; the last argument is
      // true only when the proxy is not in use.
      activity.startActivity(ShareIntents.createFullScreenImageIntent(
        activity, ((ChatMessageModel2)super.getMessage()).getEntry().getId(), data,
        expireTime,
        !AppConfig.useProxy));
    }
  }

  @Override
  protected void bindViews( ViewHolder holder, View view ) {
    super.bindViews( holder, view );
    PictureViewHolder pictureHolder = (PictureViewHolder) holder;
    pictureHolder.thumbnail = (ImageViewBackgroundRatio)
      view.findViewById( AppResources.ViewIds.chat_picture_thumbnail );
  }
}
