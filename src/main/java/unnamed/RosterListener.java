package unnamed;

import app.xmpp.stanza.RosterItem;

/** Listener for roster item changes. */
public interface RosterListener {
  /**
   * Called after an item leaves the roster.
   */
  public void itemRemoved(RosterItem item);

  public void itemAdded(RosterItem item);
}
