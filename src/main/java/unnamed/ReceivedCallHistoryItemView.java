/*
 * Call-history row for received calls. It reuses all binding from CallHistoryItemView and only
 * selects the received_call_history_item layout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import app.resources.AppResources;

public class ReceivedCallHistoryItemView extends CallHistoryItemView {

    public ReceivedCallHistoryItemView(Activity activity, ChatMessageModel3 data, Bitmap buddyAvatar) {
        super(activity, data, buddyAvatar);
    }

    @Override
    protected int getLayoutResource() {

        return AppResources.LayoutIds.received_call_history_item;
    }
}
