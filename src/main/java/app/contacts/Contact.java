/*
 * Value record for one address-book entry. The constructor rejects null fields, trims the uid and
 * both names, and builds a display name from whichever names are not blank. It keeps its own copy
 * of the number array, and equals and hashCode depend only on the trimmed uid.
 */
package app.contacts;

public class Contact {
  public final String uid;
  public final String firstName;
  public final String lastName;
  public final String[] mobileNumbers;
  public final String displayName;

  public Contact(String uid, String firstName, String lastName, String[] mobileNumbers) {
    if (uid == null) {
      throw new NullPointerException(getClass().getName() + ".<init> - uid");
    }
    if (firstName == null) {
      throw new NullPointerException(getClass().getName() + ".<init> - firstName");
    }
    if (lastName == null) {
      throw new NullPointerException(getClass().getName() + ".<init> - lastName");
    }
    if (mobileNumbers == null) {
      throw new NullPointerException(getClass().getName() + ".<init> - mobileNumbers");
    }
    this.uid = uid.trim();
    this.firstName = firstName.trim();
    this.lastName = lastName.trim();
    // Blank checks run after trimming, so a uid of only spaces fails here rather than being stored
    // empty.
    if (this.uid.length() == 0) {
      throw new IllegalArgumentException(getClass().getName() + ".<init> - uid blank");
    }
    // For example, "Ann"/"Lee" gives "Ann Lee", ""/"Lee" gives "Lee", and "Ann"/"" gives "Ann".
    if (this.firstName.length() == 0) {
      if (this.lastName.length() == 0) {
        throw new IllegalArgumentException(getClass().getName()
            + ".<init> - firstName and lastName both blank");
      }
      this.displayName = this.lastName;
    } else if (this.lastName.length() == 0) {
      this.displayName = this.firstName;
    } else {
      this.displayName = this.firstName + " " + this.lastName;
    }
    // Later writes to the caller's array don't show through; numbers are not trimmed or checked,
    // and an empty array is accepted.
    this.mobileNumbers = new String[mobileNumbers.length];
    System.arraycopy(mobileNumbers, 0, this.mobileNumbers, 0, mobileNumbers.length);
  }

  @Override
  public int hashCode() {
    return uid.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    return !(other instanceof Contact) ? false : uid.equals(((Contact) other).uid);
  }
}
