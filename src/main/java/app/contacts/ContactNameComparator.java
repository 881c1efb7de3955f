package app.contacts;

import java.util.Comparator;

/**
 * Orders by first name, then last name, then uid, all ignoring case.
 */
public class ContactNameComparator implements Comparator {
  @Override
  public int compare(Object arg0, Object arg1) {
    return compareContacts((Contact) arg0, (Contact) arg1);
  }

  public int compareContacts(Contact arg0, Contact arg1) {
    if (arg0 == null) {
      throw new NullPointerException(getClass().getName() + ".compare - arg0");
    }
    if (arg1 == null) {
      throw new NullPointerException(getClass().getName() + ".compare - arg1");
    }
    // Equal uids (ignoring case) compare as 0 only when the names also match, so the ordering
    // stays consistent for a sorted set.
    int c = arg0.firstName.compareToIgnoreCase(arg1.firstName);
    if (c == 0) {
      c = arg0.lastName.compareToIgnoreCase(arg1.lastName);
      if (c == 0) {
        c = arg0.uid.compareToIgnoreCase(arg1.uid);
      }
    }
    return c;
  }
}
