package unnamed;

/**
 * A model that views and other observers attach to.
 */
public interface ControllerModel {
    void attach(Observer observer);
}
