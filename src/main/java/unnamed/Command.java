package unnamed;

/**
 * A user action. Views ask canExecute before they offer it; update tells observers that the
 * answer may have changed.
 */
public abstract class Command extends WeakObservable implements Observer {
    public abstract void execute();

    public boolean canExecute() {
        return true;
    }

    public void update() {
        notifyObservers();
    }
}
