/*
 * Extends the view contract so it can take an argument filter and plain, on, back and done
 * commands.
 */
package unnamed;

/**
 * Interface for a registry of event listeners.
 */
public interface EventListenerRegistry extends ViewInterface {

    public void addFilter(ArgumentCommand filter);

    public void addCommand(Command command);

    public void removeCommand(Command command);

    public void addOnCommand(Command command);

    public void addBackCommand(Command command);

    public void addDoneCommand(Command command);

}
