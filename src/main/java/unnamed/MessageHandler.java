package unnamed;

import xmpp.stream.Jid;

/** Handler for incoming messages. */
public interface MessageHandler {

  /**
   * The message body arrives as raw bytes.
   */
  public void onDataReceived(Jid from, String username, byte[] message);

  public void onProgress(ChatSession chatSession, int messageId, int errNo);

  /**
   * Notifies of the presence of the contact.
   */
  public void onStateChanged(Jid from, boolean avail);
}
