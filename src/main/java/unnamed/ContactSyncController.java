package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Vector;

import app.resources.AppResources;

/**
 * Follows what is shared with contacts (ContactRouteController's SEND_MESSAGE): the progress goes
 * to the log, and a share that fails is told to the user.
 */
public class ContactSyncController implements ContactTransfer.ContactTransferListener {
    private final Context context;

    public ContactSyncController(Context context) {
        this.context = context;
    }

    @Override
    public void onStarted(ContactTransfer source) {
        Log2.debug("Share", "sending to contacts");
    }

    @Override
    public void onError(ContactTransfer source, Exception ex, Account account, Vector contacts, TypedPayload file) {
        Log2.error("Share to " + contacts + " of " + account.getUsername() + " failed", ex);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, AppResources.StringIds.label_sending_message_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFinished(ContactTransfer source, boolean stopped, int messageId) {
        Log2.debug("Share", "sent to " + messageId + " contacts");
    }
}
