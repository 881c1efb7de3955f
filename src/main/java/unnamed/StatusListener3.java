/*
 * Callbacks for numeric status changes and error, warning and info messages tied to a Jid.
 */
package unnamed;

import xmpp.stream.Jid;

public interface StatusListener3 {

  public void onStatus(int statusCode);

  public void onError(Jid jid, String msg);

  public void onWarning(Jid jid, String msg);

  public void onInfo(Jid jid, String msg);

}
