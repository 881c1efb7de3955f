/*
 * Orders contacts by display name ignoring case, and breaks ties on the first mobile number, also
 * ignoring case.
 */
package app.contacts;

import java.util.Comparator;

public class ContactDisplayComparator implements Comparator {
  @Override
  public int compare(Object arg0, Object arg1) {
    return compareByDisplayName((Contact) arg0, (Contact) arg1);
  }

  public int compareByDisplayName(Contact arg0, Contact arg1) {
    if (arg0 == null) {
      throw new NullPointerException(getClass().getName() + ".compare - arg0");
    }
    if (arg1 == null) {
      throw new NullPointerException(getClass().getName() + ".compare - arg1");
    }
    int c = arg0.displayName.compareToIgnoreCase(arg1.displayName);
    if (c == 0) {
      // Reached only on a display-name tie, where both contacts need at least one number or the
      // index throws.
      c = arg0.mobileNumbers[0].compareToIgnoreCase(arg1.mobileNumbers[0]);
    }
    return c;
  }
}
