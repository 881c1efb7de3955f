/*
 * Holds an optional chat item and the screen-lock offset that is read once, when the holder is
 * built.
 */
package unnamed;

import app.services.ScreenLockLocator;

public class AccountHolder extends WeakObservable {
    private ChatItem2 account;
    private long createdAt = ScreenLockLocator.getScreenLockHandler().getOffset();

    public void setAccount(ChatItem2 account) {
        this.account = account;
    }

    /**
     * True once a non-null account has been set.
     */
    public boolean getHomeRoute2() {
        return this.account != null;
    }

    public ChatItem2 getAccount() {
        return this.account;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }
}
