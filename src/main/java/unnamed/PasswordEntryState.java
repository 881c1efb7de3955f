/*
 * Tracks passphrase entry for a lock and notifies observers whenever the state changes. tryUnlock
 * sorts the typed text by length into states 1 to 4, and setMessage stores the passphrase it must
 * match. isPictureLockActive checks that match, sets state 5 on failure, and otherwise returns
 * nextRoute carrying the lock and the original route as parameters. nextRoute must be set before a
 * successful match, or it is dereferenced while null.
 */
package unnamed;

import util.StringUtils;

public class PasswordEntryState extends WeakObservable implements LockModel {
    private ChatItem2 route;
    private int state;
    private ChatItem2 pendingRoute;
    private ChatItem2 nextRoute;
    private final int minLength = 4;
    private final int maxLength = 15;
    private String lock4 = "";
    private String requiredLock = "";

    @Override
    public boolean getHomeRoute2() {
        return this.pendingRoute != null;
    }

    @Override
    public ChatItem2 hasBackRoute() {
        return this.pendingRoute;
    }

    @Override
    public boolean getBackRoute() {
        // This is true only when a required passphrase exists and the state is 3 (valid length) or
        // 5 (mismatch).
        return !StringUtils.isEmpty(this.requiredLock) && (this.state == 3 || this.state == 5);
    }

    @Override
    public ChatItem2 isPictureLockActive() {
        // For example, with a required passphrase "1234", typing "1235" sets state 5 and returns
        // null, while typing "1234" fills nextRoute's params.
        if (!this.requiredLock.equals(this.lock4)) {
            this.setState(5);
            return null;
        }
        this.nextRoute.getParams().setValue("lock", this.lock4);
        this.nextRoute.getParams().setValue("next route", this.route);
        return this.nextRoute;
    }

    public String getLock() {
        return this.lock4;
    }

    private void setState(int index) {
        // Only 1 to 5 are accepted, so the initial state 0 cannot be restored through this method.
        if (index < 1 || index > 5) {
            throw new IllegalArgumentException(this.getClass().getName() + ".setState - invalid state " + index);
        }
        this.state = index;
        this.notifyObservers();
    }

    public int getState() {
        return this.state;
    }

    public void setRoute(ChatItem2 route) {
        this.route = route;
    }

    public void setPendingRoute(ChatItem2 pendingRoute) {
        this.pendingRoute = pendingRoute;
    }

    public void setNextRoute(ChatItem2 nextRoute) {
        this.nextRoute = nextRoute;
    }

    @Override
    public void tryUnlock(String lock) {
        this.lock4 = lock;
        // For example, "" gives 1, "abc" gives 2, any text of 4 to 15 characters gives 3, and 16
        // or more characters give 4.
        if (lock.length() == 0) {
            this.setState(1);
        } else if (lock.length() < 4) {
            this.setState(2);
        } else if (lock.length() > 15) {
            this.setState(4);
        } else {
            this.setState(3);
        }
    }

    @Override
    public boolean tryPasscode(String passcode) {
        return true;
    }

    @Override
    public boolean unlock(String lock) {
        return true;
    }

    public int getMinLength() {
        return 4;
    }

    public int getMaxLength() {
        return 15;
    }

    @Override
    public void setMessage(String message) {
        // Unlike a state change, storing a new required passphrase sends no notification.
        if (!message.equals(this.requiredLock)) {
            this.requiredLock = message;
        }
    }

    public String getRequiredLock() {
        return this.requiredLock;
    }
}
