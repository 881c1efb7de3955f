package unnamed;

/**
 * Creates the view bound to a view interface, shows it, and saves and restores its state.
 */
public interface ViewPresenter {
    void displayView(ViewInterface view, Object context);

    void removeView(ViewInterface view);

    ViewInterface getView(Class viewInterface) throws ViewNotFoundException;

    Object detachView(ViewInterface view);

    void restoreView(ViewInterface view, Object state);

    void onEvent(ChatService2 event);
}
