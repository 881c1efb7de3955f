/*
 * Renders a call-history chat row. getView reuses a recycled row through the holder stored in its
 * tag. bindData then fills the caller text, a success or failure icon and an mm:ss duration from
 * the ChatMessageModel3. Subclasses supply only the layout resource.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AppResources;
import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.mangga.AndroidApplication;

public abstract class CallHistoryItemView extends ChatItemRenderer {

    protected CallHistoryItemView(Activity activity, ChatMessageModel3 data, Bitmap buddyAvatar) {
        super(activity, data, buddyAvatar);
    }

    @Override
    public View getView(View convertView) {
        CallHistoryViewHolder viewHolder;
        // A fresh row is inflated and its views are looked up once. A recycled convertView must
        // have been produced by this getView, or the tag cast throws ClassCastException.
        if (convertView == null) {
            viewHolder = new CallHistoryViewHolder();

            convertView = inflater.inflate(getLayoutResource(), null);
            bindViews(viewHolder, convertView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CallHistoryViewHolder) convertView.getTag();
        }
        bindData(viewHolder);
        return convertView;
    }

    @Override
    protected void bindData(ViewHolder holder) {
        super.bindData(holder);

        CallHistoryViewHolder viewHolder = (CallHistoryViewHolder) holder;

        Message entry = ((ChatMessageModel3)message).getEntry();
        String from = entry.getFrom();

        // In encrypted mode the sender is not shown. The row shows a short hash of sender,
        // recipient and timestamp, and hides both the icon and the duration.
        if(AndroidApplication.isEncrypted()) {
            String to = entry.getTo();
            String mixed = String.valueOf(((ChatMessageModel3)message).getTimestamp());

            String hashed = HashUtils.deriveShortHash(from, to, mixed);
            viewHolder.chatMessageText.setText(hashed);

            viewHolder.statusIcon2.setVisibility(View.GONE);
            viewHolder.callDurationText.setVisibility(View.GONE);
        } else{
            viewHolder.chatMessageText.setText(from);
            int direction = ((ChatMessageModel3)message).getDirection();

            // Directions 4, 1, 5 and 6 show the failed icon with no duration, and 3 and 2 show the
            // success icon. Any other value leaves the icon and the duration view as the row last
            // had them.
            if(direction == 4
                    || direction == 1
                    || direction == 5 ||
                    direction == 6) {
                viewHolder.statusIcon2.setImageResource(AppResources.DrawableIds.call_failed);
                viewHolder.callDurationText.setVisibility(View.GONE);

            } else if(direction == 3
                    || direction == 2) {
                viewHolder.statusIcon2.setImageResource(AppResources.DrawableIds.call_successed);

                long callDuration = ((ChatMessageModel3)message).getDuration();

                // Long.MAX_VALUE hides the duration instead of formatting it.
                if(callDuration != Long.MAX_VALUE) {
                    // Divides by 1000 to get seconds, and minutes are not wrapped at 60. For
                    // example, 125000 gives 125 s and prints 02:05, while 3700000 prints 61:40.
                    long seconds = callDuration / 1000;
                    long second = seconds % 60;
                    long minute = seconds / 60;

                    String durationText = String.format("%02d:%02d", minute, second);
                    viewHolder.callDurationText.setText(durationText);
                    viewHolder.callDurationText.setVisibility(View.VISIBLE);
                } else{
                    viewHolder.callDurationText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void bindViews(ViewHolder holder, View resourceView) {
        super.bindViews(holder, resourceView);

        CallHistoryViewHolder viewHolder = (CallHistoryViewHolder) holder;
        viewHolder.chatMessageText = (TextView) resourceView.findViewById(AppResources.ViewIds.chat_message);
        viewHolder.callDurationText = (TextView) resourceView.findViewById(AppResources.ViewIds.call_duration);
        viewHolder.statusIcon2 = (ImageView) resourceView.findViewById(AppResources.ViewIds.icon_call_status);
    }

    public static class CallHistoryViewHolder extends ViewHolder {

        public TextView chatMessageText;
        public TextView callDurationText;
        public ImageView statusIcon2;
    }
}
