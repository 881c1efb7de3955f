/*
 * Contract for a passcode lock model. It covers two passcode checks, a message setter, three route
 * or flag queries, a picture-lock query and an unlock attempt.
 */
package unnamed;

public interface LockModel {

    public abstract boolean unlock(String passcode);

    public abstract boolean tryPasscode(String passcode);

    public abstract void setMessage(String message);

    public abstract boolean getHomeRoute2();

    public abstract ChatItem2 hasBackRoute();

    public abstract boolean getBackRoute();

    public abstract ChatItem2 isPictureLockActive();

    public abstract void tryUnlock(String passcode);

}
