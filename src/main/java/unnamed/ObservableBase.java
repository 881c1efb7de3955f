/*
 * Base for models that keep a list of observers and call update on each one in attach order.
 */
package unnamed;

import java.util.Vector;

public abstract class ObservableBase extends StoredRecord implements ControllerModel {
    Vector observers = new Vector();

    @Override
    public void attach(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("cannot attach a null Observer");
        }

        // A repeated attach is ignored, so each observer is updated once per notifyObservers.
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    public void notifyObservers() {
        // The size is re-read on each pass, so observers attached during notification are called
        // in the same pass.
        for(int i = 0; i < observers.size(); i++) {
            ((Observer)observers.elementAt(i)).update();
        }
    }
}
