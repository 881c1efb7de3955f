/*
 * Call-history row for sent calls. It reuses all binding from CallHistoryItemView and only selects
 * the sent_call_history_item layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import app.resources.AppResources;

public class SentCallHistoryItemView extends CallHistoryItemView {

    public SentCallHistoryItemView(Activity activity, ChatMessageModel3 data, Bitmap buddyAvatar) {
        super(activity, data, buddyAvatar);
    }

    @Override
    protected int getLayoutResource() {

        return AppResources.LayoutIds.sent_call_history_item;
    }
}
