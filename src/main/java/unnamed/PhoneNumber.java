/*
 * Holds a phone number with an active flag; the number can never be null, because the constructor
 * rejects null and there is no setter for it.
 */
package unnamed;

/**
 * PhoneNumber.java captures both a phone number and a status.
 */
public class PhoneNumber {
  /**
   * The phone number.
   */
  private String phone;

  private boolean active;

  public String getPhone() {
    return phone;
  }

  public boolean isActive() {
    return this.active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Defaults to a placeholder number marked inactive.
   */
  public PhoneNumber() {
    this("+0000000000", false);
  }

  public PhoneNumber(String phone, boolean active) {
    if (phone != null) {
      this.phone = phone;
      this.active = active;
    } else {
      throw new NullPointerException(getClass().getName() + ".ctor - phone");
    }
  }
}
