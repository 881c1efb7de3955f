/*
 * Bridges the platform's activity lifecycle callbacks to one ActivityLifecycleListener. Each event
 * is forwarded with the same arguments to the listener method of the same name with 2 appended.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once by the constructor and never checked, so a null listener throws
     * NullPointerException at the first event.
     */
    private ActivityLifecycleListener delegate;

    public ActivityLifecycleAdapter(ActivityLifecycleListener listener) {
        super();
        delegate = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        delegate.onActivityCreated2(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted2(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed2(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused2(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped2(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        delegate.onActivitySaveInstanceState2(activity, bundle);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed2(activity);
    }
}
