/*
 * Marker type joining RosterItem and ContactSource, adding no members of its own.
 */
package unnamed;

import app.contacts.ContactSource;

public interface ConnectionHandler extends RosterItem, ContactSource {

}
