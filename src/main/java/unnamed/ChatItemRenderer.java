/*
 * Base for chat list item renderers: the static factory picks a concrete subclass from the
 * message's runtime type and whether it is flagged, and subclasses implement getView to inflate or
 * reuse their layout. Subclasses call bindViews once per inflated view to fill a ViewHolder, then
 * bindData on every bind. bindData sets the avatar, status icon and time, stores the message id in
 * the holder and starts the burn timer. The burn timer re-posts itself every second on the
 * window's decor view and stops once the holder shows another message. Each instance gets a unique
 * id from a static counter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.emoticon.MessageTimeFormat;
import app.resources.AppResources;

import com.tellevel.astrachat.views.chat.ChatViewActivity;
import com.tellevel.mangga.AndroidApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Called per chat message entry to bind the data to individual views.
 */
public abstract class ChatItemRenderer
{
  /**
   * Can be swapped later through setMessage; bindData reads it again on every bind.
   */
  protected ChatItem message;
  protected Activity activity;
  protected LayoutInflater inflater;
  protected Bitmap bitmap;
  protected final long id;
  /**
   * Guards nextId so renderers created on different threads never get the same id.
   */
  private static final Object idLock = new Object();
  private static long nextId = 0;
  /**
   * When true, bindData shows the message's date instead of the formatted time.
   */
  protected boolean showDate;

  /**
   * Returns a ChatItemRenderer which will be displayed in the ListView.
   * @param context The context for inflating views.
   * @param message The data this renderer displays.
   * @param defaultAvatarBitmap A default icon.
   * @param viewModel ViewModel
   * @param cache Views can store decoded Bitmaps in a cache.
   * @return A ChatItemRenderer for the item.
   */
  public static ChatItemRenderer createRenderer( Activity context,
    ChatItem message, Bitmap defaultAvatarBitmap,
    ChatViewModel viewModel, LruCache cache)
  {
    ChatItemRenderer renderer = null;

    // Checks run in order and the first match wins; a message of none of these types yields null.
    if ( message instanceof ChatMessageModel ) {
      renderer = createTextRenderer(context, (ChatMessageModel) message, defaultAvatarBitmap);
    } else if ( message instanceof ChatMessageModel2 ) {
      renderer = createPictureRenderer(context, (ChatMessageModel2) message, defaultAvatarBitmap, viewModel, cache);
    } else if ( message instanceof MessageItem ) {
      // MessageItem entries get a sticker item, which needs the sticker catalog from the
      // activity's resources before it can resolve stickers.
      renderer = createLocationRenderer(context, (MessageItem)message, defaultAvatarBitmap);
      ((StickerItem)renderer).setStickerResolver(
        StickerCatalog.getCatalog(context.getResources()));
    } else if ( message instanceof FileTransferModel ) {
      // File transfers are split further by their MIME type.
      renderer = createMediaRenderer(context, viewModel, message, defaultAvatarBitmap);
    } else if ( message instanceof ChatMessageModel3 ) {
      renderer = createContactRenderer(context, (ChatMessageModel3)message, defaultAvatarBitmap);
    }

    return renderer;
  }

  private static ChatItemRenderer createMediaRenderer(Activity context,
    ChatViewModel viewModel, ChatItem message, Bitmap defaultAvatarBitmap) {
    // creates file item depending on type.
    ChatItemRenderer renderer2;
    int mediaThumbnailId;

    // if media is a picture
    if (((FileTransferModel)message).getTransferInfo().mimeType.startsWith("image")) {
      // Image transfers reuse the bubble renderer from createStatusRenderer rather than a file
      // item.
      renderer2 = createStatusRenderer(context, message, defaultAvatarBitmap);
    }
    else { // Not a picture
      // Check for MIME types

      // Picks the thumbnail for the file
      if (((FileTransferModel)message).getTransferInfo().mimeType.startsWith("audio")) {
        // The thumbnail follows the MIME prefix: "video/mp4" gives the video thumbnail, and
        // anything neither audio nor video gets the generic file one.
        mediaThumbnailId = AppResources.DrawableIds.thumbnail_audio;
      } else if (((FileTransferModel)message).getTransferInfo().mimeType.startsWith("video")) {
        mediaThumbnailId = AppResources.DrawableIds.thumbnail_video;
      } else {
        mediaThumbnailId = AppResources.DrawableIds.thumbnail_file;
      }

      // As in every factory here, a flagged message gets the sent variant and an unflagged one the
      // received variant.
      if (message.isFlagged()) {
        renderer2 = new SentFileItem(context,viewModel, (FileTransferModel)message, defaultAvatarBitmap,
          mediaThumbnailId);
      } else {
        renderer2 = new ReceivedFileItem(context, viewModel, (FileTransferModel)message,
          defaultAvatarBitmap, mediaThumbnailId);
      }
    }
    return renderer2;
  }

  private static ChatItemRenderer createTextRenderer(Activity activity,
                                                     ChatMessageModel message,
                                                     Bitmap defaultAvatarBitmap) {
    return message.isFlagged()
      ? new SentChatItemView(activity, message, defaultAvatarBitmap)
      : new ReceivedTextRenderer(activity, message, defaultAvatarBitmap);
  }

  private static ChatItemRenderer createPictureRenderer(Activity activity,
                                                        ChatMessageModel2 message,
                                                        Bitmap defaultAvatarBitmap,
                                                        ChatViewModel viewModel,
                                                        LruCache cache) {
    return message.isFlagged()
      ? new SentPictureItemView(activity, message, defaultAvatarBitmap, viewModel, cache)
      : new ReceivedPictureRenderer(activity, message, defaultAvatarBitmap, viewModel, cache);
  }

  private static StickerItem createLocationRenderer(Activity activity,
                                         MessageItem message, Bitmap defaultAvatarBitmap) {
    return message.isFlagged()
      ? new SentStickerItem(activity, message, defaultAvatarBitmap)
      : new ReceivedStickerItem(activity, message, defaultAvatarBitmap);
  }

  private static CallHistoryItemView createContactRenderer(Activity activity,
                                              ChatMessageModel3 message, Bitmap defaultAvatarBitmap)  {
    return message.isFlagged()
      ? new SentCallHistoryItemView(activity, message, defaultAvatarBitmap)
      : new ReceivedCallHistoryItemView(activity, message, defaultAvatarBitmap);
  }

  public static BurnableMessageView createStatusRenderer(Activity context, ChatItem message, Bitmap defaultAvatarBitmap) {
    return message.isFlagged()
      ? new SentChatBubble(context, message, defaultAvatarBitmap)
      : new ReceivedChatBubble(context, message, defaultAvatarBitmap);
  }

  /**
   * Needs a live Activity, since the inflater comes from its system service; the default icon
   * stays until setBitmap replaces it.
   */
  protected ChatItemRenderer(Activity context, ChatItem message, Bitmap defaultIcon) {
    this.message = message;
    this.activity = context;
    this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    this.bitmap = defaultIcon;

    // Ids start at 0 and rise by one for each renderer created in the process.
    synchronized ( ChatItemRenderer.idLock ) {
      this.id = ChatItemRenderer.nextId++;
    }
  }

  public abstract View getView( View convertView );

  public ChatItem getMessage() {
    return this.message;
  }

  public void setMessage(ChatItem message) {
    this.message = message;
  }

  public long getId() {
    return this.id;
  }

  public void setBitmap( Bitmap bitmap ) {
    this.bitmap = bitmap;
  }

  /**
   * Maps a delivery status to its drawable: 1 sent, 0 and 16 pending, 2 delivered, 3 read; any
   * other value gives -1, which bindData treats as no icon.
   */
  protected int getStatusResource( short status ) {
    int retVal = -1;

    switch( status ) {
      case 1:
        retVal = AppResources.DrawableIds.sent;
        break;
      case 0:
        retVal = AppResources.DrawableIds.pending;
        break;
      case 16:
        retVal = AppResources.DrawableIds.pending;
        break;
      case 2:
        retVal = AppResources.DrawableIds.delivered;
        break;
      case 3:
        retVal = AppResources.DrawableIds.read;
        break;
    }

    return retVal;
  }

  protected CharSequence formatTime(long timestamp) {
    return MessageTimeFormat.formatTime(timestamp, activity);
  }

  public static class ViewHolder {
    public String messageId;
    public ImageView statusIcon;
    public Activity context;
    public ImageView avatar;

    public TextView timestamp;
    public TextView burnTimer;
    public ImageView burnIcon;

  }

  abstract protected int getLayoutResource();

  /**
   * Runs once per freshly inflated view; every holder field that bindData and updateBurnTimer read
   * must be looked up here first, and subclasses extend it after calling super.
   */
  protected void bindViews( ViewHolder holder, View view){
    holder.avatar = (ImageView) view.findViewById( AppResources.ViewIds.chat_avatar);
    holder.statusIcon = (ImageView) view.findViewById( AppResources.ViewIds.sdr_icon);
    holder.timestamp = (TextView) view.findViewById(AppResources.ViewIds.timestamp);
    holder.burnIcon = (ImageView) view.findViewById( AppResources.ViewIds.burn_icon);
    holder.burnTimer = (TextView) view.findViewById( AppResources.ViewIds.burnTimer);
    holder.context = this.activity;
  }

  public void setShowDate(boolean showDate) {
    this.showDate = showDate;
  }

  /**
   * Called on each bind, including when a recycled view is reused for a different message.
   */
  protected void bindData( ViewHolder holder ) {
    int statusRes = getStatusResource( this.message.getStatus() );

    // In the app's encrypted state a fixed placeholder avatar replaces the contact's picture.
    if (AndroidApplication.isEncrypted()) {
      holder.avatar.setImageResource(AppResources.DrawableIds.default_avatar_encrypted);
    } else {
      holder.avatar.setImageBitmap( this.bitmap);
    }

    // A negative result leaves the status icon as it is.
    if (statusRes >= 0) {
      holder.statusIcon.setImageResource(statusRes);
    }

    if (showDate) {
      // Weekday abbreviation, month abbreviation and day of month, in the device's default locale.
      DateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
      String date = format.format(new Date(message.getTimestamp()));
      holder.timestamp.setText(date);
    } else {
      holder.timestamp.setText(formatTime(this.message.getTimestamp()));
    }


    // Must be set before updateBurnTimer, which compares it with the message id to detect a
    // recycled holder.
    holder.messageId = this.message.getEntry().getId();
    updateBurnTimer(holder);
  }

  /**
   * Runs on bind and then every second through postDelayed; each run first checks that the holder
   * still shows this message, so rebinding the row to another message ends the loop.
   */
  protected void updateBurnTimer(final ViewHolder holder) {
    final Message msg = this.message.getEntry();

    if (!holder.messageId.equals(msg.getId())) {
      return; // holder was recycled for another message
    }
    final long expire = msg.getExpireTime();

    // Clears an error click handler left over from an earlier bind of this holder.
    holder.burnTimer.setOnClickListener(null);

    // An expire time below Long.MAX_VALUE means a countdown is running.
    if (expire < Long.MAX_VALUE) {
      // Remaining milliseconds, clamped at zero; for example 90,500 ms left becomes 90 whole
      // seconds, which formatElapsedTime shows as 01:30.
      long timeLeft = Math.max(0, expire - Message.now());

      holder.burnIcon.setVisibility(View.VISIBLE);
      holder.burnTimer.setVisibility(View.VISIBLE);
      holder.burnTimer.setText(DateUtils.formatElapsedTime(timeLeft / 1000));

      // Schedules the next tick one second later on the UI thread through the decor view.
      activity.getWindow().getDecorView().postDelayed(new Runnable()
      {
        @Override
        public void run() {
          updateBurnTimer(holder);
        }
      }, 1000);
    } else if ( msg.getStartTime() > 0 ) {
      // No expiry yet but a start time is set, so the burn views are shown without a countdown.
      holder.burnIcon.setVisibility( View.VISIBLE );
      holder.burnTimer.setVisibility( View.VISIBLE );

      // Priority 3 with no expiry shows an error label that calls showBurnError when tapped; the
      // cast needs the host activity to be a ChatViewActivity.
      if ( msg.getExpireTime() == Long.MAX_VALUE &&
           msg.getPriority() == 3 ) {
        holder.burnTimer.setText(AppResources.StringIds.title_dialog_error);

        holder.burnTimer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((ChatViewActivity) activity).showBurnError();
          }
        });
      } else {
        // Otherwise the start time itself is shown as elapsed time, e.g. 30000 gives 00:30.
        holder.burnTimer.setText(DateUtils.formatElapsedTime(msg.getStartTime() / 1000));
      }
    } else {
      // With neither expiry nor start time the burn views are hidden.
      holder.burnIcon.setVisibility( View.GONE );
      holder.burnTimer.setVisibility( View.GONE );
    }

    holder.burnIcon.invalidate();
    holder.burnTimer.invalidate();
  }
}
