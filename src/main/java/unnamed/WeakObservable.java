/*
 * Keeps a list of observers through weak references, so being registered does not keep an observer
 * reachable. The array is copy-on-write: attach and detach build a new array under lock and
 * publish it through the volatile field, while notification reads one snapshot without locking.
 * Cleared references are dropped whenever attach adds or detach removes an entry.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * An observable that holds its observers through weak references.
 */
public class WeakObservable implements ControllerModel {
    private volatile WeakReference observers[] = new WeakReference[0];
    private Object lock = new Object();

    @Override
    public void attach(final Observer o) {
        if (o == null) {
            throw new NullPointerException(getClass().getName() + ".attach");
        }
        synchronized (lock) {
            for (int ii = 0; ii < observers.length; ii++) {
                // Observers equal to one already held are ignored, so each is held at most once;
                // cleared entries never match.
                if (o.equals(observers[ii].get())) {
                    return;
                }
            }
            WeakReference newObservers[];

            // Purging before growing keeps the array small, e.g. 3 entries with one cleared become
            // 2, then 3 after the add.
            purgeCleared();
            newObservers = new WeakReference[observers.length + 1];
            for (int ii = 0; ii < observers.length; ii++) {
                newObservers[ii] = observers[ii];
            }
            newObservers[observers.length] = new WeakReference(o);
            observers = newObservers;
        }
    }

    public void detach(final Observer o) {
        if (o == null) {
            throw new NullPointerException(getClass().getName() + ".detach");
        }
        synchronized (lock) {
            int index;

            for (index = 0; (index < observers.length) && !o.equals(observers[index].get())
                    ; index++ ) {
            }
            // When the observer is not registered, nothing changes.
            if (index < observers.length) {
                purgeCleared();
                /* The purge may have shifted the observer, so look it up again. */
                for (index = 0; (index < observers.length) && !o.equals(observers[index].get())
                        ; index++ ) {
                }
                // The observer is still found after the purge because the caller holds it, e.g.
                // [A, cleared, B] detaching B: index 2, purge to [A, B], index 1, result [A].
                final WeakReference[] newObservers = new WeakReference[observers.length - 1];

                for (int ii = 0, jj = 0; jj < observers.length; ) {
                    if (index != jj) {
                        newObservers[ii++] = observers[jj++];
                    }
                    else {
                        jj++;
                    }
                }
                observers = newObservers;
            }
        }
    }

    public void notifyObservers() {
        notifyObserversWith(null);
    }

    /* Drops the references whose observers have been garbage collected. */
    private void purgeCleared() {
        final Vector v = new Vector(observers.length);

        for (int ii = 0; ii < observers.length; ii++ ) {
            if (observers[ii].get() != null) {
                v.addElement(observers[ii]);
            }
        }
        // The array is replaced only when something was dropped; callers hold the lock.
        if (v.size() != observers.length) {
            final WeakReference[] newObservers = new WeakReference[v.size()];

            v.copyInto(newObservers);
            observers = newObservers;
        }
    }

    /**
     * A null argument calls update(), otherwise onObservableChanged with the given model. Attach
     * or detach during the loop does not change this pass, and an observer collected before its
     * turn is skipped. Any Throwable from an observer is logged and the rest are still notified.
     */
    protected void notifyObserversWith(final ControllerModel o) {
        final WeakReference snapshot[] = this.observers;

        for (int ii = 0; ii < snapshot.length; ii++ ) {
            final Observer obs = (Observer) snapshot[ii].get();

            if (obs != null) {
                try {
                    if (o == null) {
                        obs.update();
                    }
                    else {
                        obs.onObservableChanged(o);
                    }
                }
                catch (final Throwable th) {
                    Log2.error(
                            "Error notifying Observer " + obs + " of update to Observable " + getClass()
                                    .getName()
                                    + ".",
                            th);
                }
            }

        }
    }
}
