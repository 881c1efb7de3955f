/*
 * Contract for running a Runnable once or repeatedly at an interval, and for cancelling it.
 */
package unnamed;

public interface Scheduler {
    void cancel();

    void setOnce(Runnable runnable, int interval);

    void setRepeating(Runnable runnable, int interval);
}
