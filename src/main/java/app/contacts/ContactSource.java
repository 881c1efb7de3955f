/*
 * Contract for a contact provider: configure with setState, then read getContacts.
 */
package app.contacts;

import java.util.SortedSet;

public interface ContactSource {

  void setState(int id);

  SortedSet getContacts();
}
