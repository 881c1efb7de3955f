/*
 * Base renderer for text messages: getView inflates or reuses a row, then bindTextContent binds
 * the common fields and the message text. In encrypted state the text is replaced by a hash. It is
 * made selectable only for messages without a start time, then linkified, and finally passed
 * through emoticon replacement.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import app.emoticon.EmoticonManager;
import app.resources.AppResources;

import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.mangga.AndroidApplication;

import java.util.regex.Pattern;

public abstract class TextMessageRenderer extends
  ChatItemRenderer {

  protected TextMessageRenderer(Activity activity, ChatMessageModel message,
                                Bitmap defaultAvatarBitmap) {
    super(activity, message, defaultAvatarBitmap);
  }

  public static class TextViewHolder extends ChatItemRenderer.ViewHolder
 {
    public TextView messageText;
  }

  @Override
  public View getView(View convertView) {
    View view;
    TextViewHolder holder;

    if ( convertView == null ) {
        holder = new TextViewHolder();
        view = inflater.inflate( getLayoutResource(), null);
        bindViews( holder, view );
        view.setTag( holder );
      } else {
        view = convertView;
        holder = (TextViewHolder) convertView.getTag();
      }

    bindTextContent( view, holder );

    return view;
  }

  protected void bindTextContent( View view, ViewHolder holder ) {
    TextViewHolder textHolder = (TextViewHolder) holder;
    super.bindData( textHolder );

    Message entry = ((ChatMessageModel)super.getMessage()).getEntry();
    // The displayed body is taken from the entry's getFrom value.
    String messageBody = entry.getFrom();
    // In encrypted state the body is replaced by a short hash derived from the body, the getTo
    // value and the timestamp.
    if (AndroidApplication.isEncrypted()) {
      String messageEntryId = entry.getTo();
      String timestampId = String.valueOf(((ChatMessageModel) super.getMessage()).getTimestamp());

      messageBody = HashUtils.deriveShortHash(messageBody, messageEntryId,
        timestampId);
    }
    textHolder.messageText.setText(messageBody);

    // A start time other than -1 makes the text neither selectable nor focusable in touch mode;
    // otherwise both are allowed.
    if ( entry.getStartTime() != -1 ) {
      // setTextIsSelectable exists only from API 11, hence the version guard.
      if (Build.VERSION.SDK_INT >= 11) {
        textHolder.messageText.setTextIsSelectable(false);
      }

      textHolder.messageText.setFocusableInTouchMode( false );
    } else {
      if (Build.VERSION.SDK_INT >= 11) {
        textHolder.messageText.setTextIsSelectable( true );
      }

      textHolder.messageText.setFocusableInTouchMode( true );
    }


    // Clears any compound drawables a recycled view may still carry.
    textHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

    // links urls in message
    Linkify.addLinks(textHolder.messageText, Linkify.ALL);
    Linkify.addLinks(textHolder.messageText, Pattern.compile("w{3}\\d?\\.[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*"), "http://");

    // Emoticons are replaced last, on the already linkified text.
    textHolder.messageText.setText(EmoticonManager.replaceEmoticons(activity, textHolder.messageText.getText(), false));
  }

  @Override
  protected void bindViews(final ViewHolder holder, View view ) {
    super.bindViews( holder, view );
    TextViewHolder textHolder = (TextViewHolder) holder;
    textHolder.messageText = (TextView) view.findViewById(AppResources.ViewIds.chat_message);
  }
}
