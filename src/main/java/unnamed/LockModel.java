package unnamed;

public interface LockModel {

    public abstract boolean unlock(String passcode);

    public abstract boolean tryPasscode(String passcode);

    public abstract void setMessage(String message);

    public abstract boolean hasBackRoute();

    public abstract boolean isPictureLockActive();

    public abstract ChatItem2 getBackRoute();

    public abstract ChatItem2 getNextRoute();

    public abstract void tryUnlock(String passcode);

}
