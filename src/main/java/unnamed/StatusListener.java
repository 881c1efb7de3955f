/*
 * Callback for status changes, either in general or for one Jid.
 */
package unnamed;

import xmpp.stream.Jid;

public interface StatusListener {
    void onStatusChanged();

    void onStatusChangedTo(Jid jid);
}
