/*
 * File-transfer chat row for sent files: it uses the sent-file layout and labels its start button
 * for upload.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.resources.AppResources;

public class SentFileItem extends FileTransferItemView {
    public SentFileItem(Activity activity, ChatViewModel viewModel, FileTransferModel model, Bitmap avatar, int verifyDrawable) {
        super(activity, viewModel, model, avatar, verifyDrawable);
    }

    @Override
    protected int getLayoutResource() {
        return AppResources.LayoutIds.sent_file_item;
    }

    @Override
    protected void bindViews(ChatItemRenderer.ViewHolder viewHolder, View view) {
        // The holder is cast to FileTransferViewHolder once the base binding is done, so callers
        // must pass that holder type.
        super.bindViews(viewHolder, view);
        ((FileTransferItemView.FileTransferViewHolder) viewHolder).startButton.setText(AppResources.StringIds.label_upload);
    }
}
