/*
 * Callbacks through which VoipManager reports connection progress, candidate lists and connection
 * loss.
 */
package unnamed;

import java.util.List;

public interface VoipListener {

    public void onConnected();
    public void onContactsChanged(List contacts);
    public void onConnecting();
    public void onConnectionLost();
}
