package unnamed;

public interface Observer {
    void update();

    /**
     * Called with the observable that changed; by default that is an update.
     */
    default void onObservableChanged(ControllerModel model) {
        update();
    }
}
