/*
 * Callback that receives each search match as a long value and a Jid.
 */
package unnamed;

import xmpp.stream.Jid;

public interface SearchCallback {

	public void onMatch(long output, Jid contact);
}
