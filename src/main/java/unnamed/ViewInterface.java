package unnamed;

/**
 * A view bound to a model: onDataChanged binds it, the presenter pauses, resets and moves its
 * state.
 */
public interface ViewInterface extends Observer {
    void onDataChanged(ControllerModel model);

    void onPause();

    void onReset();

    Object getState();

    void setState(Object state);
}
