/*
 * Renders a chat row for a file transfer and recycles row views through a FileTransferViewHolder.
 * getView inflates a new row or reuses an old one. bindData first resets every listener and
 * progress widget. It then picks the layout from the live transfer's state if one is set,
 * otherwise from the stored message state. The show helpers toggle the option panels and register
 * this object as click listener. onClick then cancels, starts or opens the file depending on the
 * message state. A live transfer is dropped once it has been shown in a non-running state.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.tellevel.mangga.AndroidApplication;

public abstract class FileTransferItemView extends ChatItemRenderer implements View.OnClickListener {

    /**
     * Set by setTransfer. bindData clears it after rendering any state other than 1 or 2.
     */
    protected chat.filetransfer.FileTransfer transfer;
    private ChatViewModel actionListener;
    private int placeholderResId;

    public FileTransferItemView(Activity activity, ChatViewModel actionListener, FileTransferModel message, Bitmap bitmap,
                                int placeholderResId) {
        super(activity, message, bitmap);
        this.actionListener = actionListener;
        this.placeholderResId = placeholderResId;
    }

    public void setTransfer(chat.filetransfer.FileTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public View getView(View convertView) {
        FileTransferViewHolder holder = null;
        // A new row is inflated and its views are looked up once. The holder is stored as the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new FileTransferViewHolder();
            convertView = inflater.inflate(getLayoutResource(), null);
            bindViews(holder, convertView);
            assert convertView != null;
            convertView.setTag(holder);
        } else {
            holder = (FileTransferViewHolder) convertView.getTag();
        }

        // Set a placeholder image
        holder.thumbnailView.setImageResource(placeholderResId);
        // The holder's lock guards lastUpdateTime, which records the inherited id of the item last
        // bound to this row.
        synchronized (holder) {
            holder.lastUpdateTime = id;
        }
        bindData((ViewHolder) holder);
        return convertView;
    }

    @Override
    protected void bindViews(ViewHolder view, View displayView) {
        super.bindViews(view, displayView);
        ((FileTransferViewHolder) view).inProgressOption = (LinearLayout) displayView
                .findViewById(AppResources.ViewIds.optionInProgress);
        ((FileTransferViewHolder) view).notInProgressOption = (LinearLayout) displayView
                .findViewById(AppResources.ViewIds.optionNotInProgress);
        ((FileTransferViewHolder) view).progressBar = (ProgressBar) displayView
                .findViewById(AppResources.ViewIds.progressBarFileTransfer);
        ((FileTransferViewHolder) view).fileNameText = (TextView) displayView
                .findViewById(AppResources.ViewIds.fileName);
        ((FileTransferViewHolder) view).cancelButton = (ImageView) displayView
                .findViewById(AppResources.ViewIds.btnCancel);
        ((FileTransferViewHolder) view).thumbnailView = (ImageView) displayView
                .findViewById(AppResources.ViewIds.chatFileThumbnail);
        ((FileTransferViewHolder) view).startButton = (Button) displayView
                .findViewById(AppResources.ViewIds.btnStartProgress);
    }

    @Override
    protected void bindData(ViewHolder view) {
        super.bindData(view);
        FileTransferViewHolder holder = (FileTransferViewHolder) view;
        // Everything is reset first because a recycled row may still carry listeners and visible
        // widgets from an earlier item.
        holder.fileNameText.setOnClickListener(null);
        holder.startButton.setOnClickListener(null);
        holder.thumbnailView.setOnClickListener(null);

        holder.cancelButton.setOnClickListener(null);

        holder.cancelButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.startButton.setVisibility(View.GONE);

        if (transfer != null) {
            // Live states 1 and 2 show the in-progress panel, the progress bar and a cancel
            // button.
            if (transfer.getState() == 1
                    || transfer.getState() == 2) {
                holder.inProgressOption.setVisibility(View.VISIBLE);
                holder.notInProgressOption.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.invalidate();
                long value = ((FileTransferModel) message).getTransferInfo().fileSize;
                // scale the size down until it fits into an int
                int shift = 0;
                // ProgressBar takes an int, so the size is halved until it fits in 31 bits. For
                // example, 3,000,000,000 needs one shift, giving 1,500,000,000.
                while ((value & 0xFFFFFFFF80000000L) != 0) {
                    value = value >> 1;
                    shift++;
                }
                holder.progressBar.setMax((int) value);
                // The progress count from getHomeRoute2 is shifted by the same amount, so the
                // ratio to the maximum is kept.
                holder.progressBar.setProgress((int)(transfer.getHomeRoute2() >> shift));

                holder.cancelButton.setVisibility(View.VISIBLE);

                holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The cancel click passes the model to the file transfer manager through
                        // isLoading.
                        app.services.FileTransferLocator.getFileTransferManager().isLoading((FileTransferModel) message);
                    }
                });
            } else {
                // Non-running live states: 3 shows the default layout, 6 the retry layout and 4
                // the completed layout. Any other state leaves the reset widgets as they are.
                if (transfer.getState() == 3) {
                    showDefault(holder);
                } else if (transfer.getState() == 6) {
                    showRetry(holder);
                } else if (transfer.getState() == 4) {
                    showCompleted(holder);
                }
                // After this, later binds use the stored message state, and showCompleted sets
                // alpha directly instead of animating.
                transfer = null; // reset
            }
        } else {
            // The stored states use their own codes: 9 or 4 give default, 8, 10 or 3 give retry, 7
            // or 2 give completed, and 5 gives the burn-timer layout. Any other value leaves the
            // panels as they were.
            if (((FileTransferModel) message).getState() == 9
                    || ((FileTransferModel) message).getState() == 4) {
                showDefault(holder);
            } else if (((FileTransferModel) message).getState() == 8
                    || ((FileTransferModel) message).getState() == 10
                    || ((FileTransferModel) message).getState() == 3) {
                showRetry(holder);
            } else if (((FileTransferModel) message).getState() == 7
                    || ((FileTransferModel) message).getState() == 2) {
                showCompleted(holder);
            } else if (((FileTransferModel) message).getState() == 5) {
                updateBurnTimer(holder);
            }
        }

        // When encrypted, the file name is shown as hex of its bytes in the platform charset. The
        // thumbnail becomes the encrypted drawable, replacing the placeholder set in getView.
        if (AndroidApplication.isEncrypted()) {
            String fileName = ((FileTransferModel) message).getTransferInfo().fileName;
            holder.fileNameText.setText(util.StringUtils.toHex(fileName.getBytes()));
            holder.thumbnailView.setImageResource(AppResources.DrawableIds.thumbnail_encrypted);
        } else {
            // Otherwise the name and the size, formatted by Formatter, are filled into the
            // localized label_filename_and_size string.
            holder.fileNameText.setText(String.format(activity.getString(AppResources.StringIds.label_filename_and_size),
                    ((FileTransferModel) message).getTransferInfo().fileName,
                    android.text.format.Formatter.formatFileSize(activity, ((FileTransferModel) message).getTransferInfo().fileSize))
            );
        }
    }

    /**
     * Fades the thumbnail in over 200 ms while a live transfer is set, and sets alpha directly on
     * rebinds. The thumbnail and name then route clicks to onClick.
     */
    protected void showCompleted(FileTransferViewHolder holder) {
        if (transfer != null) {
            holder.thumbnailView.animate().setDuration(200L).alpha(1.0f);
        } else {
            holder.thumbnailView.setAlpha(1.0f);
        }
        holder.startButton.setOnClickListener(null);
        holder.startButton.setVisibility(View.GONE);
        holder.inProgressOption.setVisibility(View.GONE);
        holder.notInProgressOption.setVisibility(View.GONE);
        holder.thumbnailView.setOnClickListener(this);
        holder.fileNameText.setOnClickListener(this);
    }

    /**
     * Shows the same start button and not-in-progress panel as showRetry.
     */
    protected void updateBurnTimer(FileTransferViewHolder holder) {
        holder.startButton.setOnClickListener(this);
        holder.startButton.setVisibility(View.VISIBLE);
        holder.inProgressOption.setVisibility(View.GONE);
        holder.notInProgressOption.setVisibility(View.VISIBLE);
    }

    protected void showRetry(FileTransferViewHolder holder) {
        holder.startButton.setOnClickListener(this);
        holder.startButton.setVisibility(View.VISIBLE);
        holder.inProgressOption.setVisibility(View.GONE);
        holder.notInProgressOption.setVisibility(View.VISIBLE);
    }

    /**
     * The default layout is the retry layout.
     */
    protected void showDefault(FileTransferViewHolder holder) {
        showRetry(holder);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the stored message state, not the live transfer. The view's listener is
        // cleared before cancelling or starting, so a second tap does not repeat the request.
        int state = ((FileTransferModel) message).getState();
        if (state == 9 || state == 8
                || state == 10 || state == 5) {
            // For states 9, 8, 10 and 5, cancelling happens only when the app is not encrypted and
            // the model reports it is complete.
            if (!AndroidApplication.isEncrypted() && ((FileTransferModel) message).isComplete()) {
                v.setOnClickListener(null);
                actionListener.cancelTransfer(((FileTransferModel) message));
            }
        } else if (state == 4 || state == 3) {
            v.setOnClickListener(null);
            actionListener.startTransfer(((FileTransferModel) message));
        } else if (state == 7 || state == 2) {
            if (!AndroidApplication.isEncrypted()) {
                try {
                    // A failure to create the content handler is printed, and the click then has
                    // no effect.
                    ContentHandlerService handler =
                            (ContentHandlerService) ServiceLocator.create(ContentHandlerService.class);
                    handler.handleContent(((FileTransferModel) message).getTransferInfo());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * bindViews fills these fields. lastUpdateTime is written under the holder's own lock in
     * getView.
     */
    public static class FileTransferViewHolder extends ChatItemRenderer.ViewHolder {

        public ProgressBar progressBar;
        public TextView fileNameText;
        public ImageView cancelButton;
        public Button startButton;
        public ImageView thumbnailView;
        public long lastUpdateTime;
        public LinearLayout inProgressOption;
        public LinearLayout notInProgressOption;
    }

}
