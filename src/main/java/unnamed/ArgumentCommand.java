package unnamed;

/**
 * A user action on a value that the view supplies when it runs the command.
 */
public abstract class ArgumentCommand extends WeakObservable {
    public abstract void execute(ValueProvider value);

    public boolean canExecute(ValueProvider value) {
        return true;
    }

    /**
     * Executes when the command can run with the value; tells whether it did.
     */
    public boolean tryExecute(ValueProvider value) {
        if (!canExecute(value)) {
            return false;
        }
        execute(value);
        return true;
    }

    public void update() {
        notifyObservers();
    }
}
