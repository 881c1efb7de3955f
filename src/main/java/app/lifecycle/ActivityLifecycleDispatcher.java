/*
 * Fans activity lifecycle events out to every registered ActivityLifecycleListener through one
 * process-wide instance. addCallbacks appends listeners under the list's own lock. Each on...2
 * method takes a snapshot of the list and calls the same method on each listener in registration
 * order, outside the lock. The dispatcher registers nothing with the platform, so listeners hear
 * events only when something calls these methods on it.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityLifecycleDispatcher implements ActivityLifecycleListener {
    /**
     * Raw list of listeners, guarded by synchronizing on the list itself. There is no removal, and
     * adding a listener twice delivers each event to it twice.
     */
    private ArrayList callbacks;
    private final static ActivityLifecycleDispatcher INSTANCE = new ActivityLifecycleDispatcher();

    public static ActivityLifecycleDispatcher getInstance() {
        return INSTANCE;
    }

    private ActivityLifecycleDispatcher() {
        super();
        this.callbacks = new ArrayList<Object>();
    }

    void addCallbacks(ActivityLifecycleListener listener) {
        synchronized (this.callbacks) {
            this.callbacks.add(listener);
        }
    }

    /**
     * Copies the list under the lock so listeners run without it held, and a listener that
     * registers another during dispatch does not change the current round. Returns null rather
     * than an empty array when nothing is registered.
     */
    private Object[] snapshotCallbacks() {
        Object[] result = null;
        synchronized (this.callbacks) {
            if (this.callbacks.size() > 0) {
                result = this.callbacks.toArray();
            }
        }
        return result;
    }

    /**
     * Every dispatch method follows this pattern; an exception from one listener stops delivery to
     * the listeners after it.
     */
    @Override
    public void onActivityStarted2(Activity activity) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityStarted2(activity);
            }
        }
    }

    @Override
    public void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityCreated2(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityResumed2(Activity activity) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityResumed2(activity);
            }
        }
    }

    @Override
    public void onActivityPaused2(Activity activity) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityPaused2(activity);
            }
        }
    }

    @Override
    public void onActivityStopped2(Activity activity) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityStopped2(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState2(Activity activity, Bundle outState) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivitySaveInstanceState2(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed2(Activity activity) {
        Object[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (Object callback : snapshot) {
                ((ActivityLifecycleListener)callback).onActivityDestroyed2(activity);
            }
        }
    }
}
