/*
 * Keeps a primary and a secondary chat item plus an account type limited to 1–3, and stamps that
 * type onto the primary item when it is fetched.
 */
package unnamed;

public class AccountSelectionModel extends WeakObservable {
    private ChatItem2 primaryAccount;
    private ChatItem2 secondaryAccount;
    /**
     * Starts at 3, the top of the allowed range.
     */
    private int accountType = 3;

    private boolean checkAccountType(int type) {
        return type >= 1 && type <= 3;
    }

    public void setPrimaryAccount(ChatItem2 primary) {
        this.primaryAccount = primary;
    }

    public void setSecondaryAccount(ChatItem2 secondary) {
        this.secondaryAccount = secondary;
    }

    public ChatItem2 getHomeRoute2() {
        return this.secondaryAccount;
    }

    public boolean hasSecondaryAccount() {
        return this.secondaryAccount != null;
    }

    public boolean isAccountTypeValid(int type) {
        return checkAccountType(type);
    }

    public void setAccountType(int type) {
        if (!checkAccountType(type)) {
            throw new IllegalArgumentException(getClass().getName() + ". set illegal account type : " + type);
        }
        // Observers hear only real changes, so setting the current type again is silent.
        if (type != this.accountType) {
            this.accountType = type;
            notifyObservers();
        }
    }

    public boolean hasPrimaryAccount() {
        return this.primaryAccount != null;
    }

    public ChatItem2 getAccountWithType() {
        // Writes the current type into the primary item's params under "account type" before
        // returning the item, so primaryAccount must be set first.
        this.primaryAccount.getParams().setValue("account type", Integer.valueOf(this.accountType));
        return this.primaryAccount;
    }
}
