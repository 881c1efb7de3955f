/*
 * Lifecycle callbacks that mirror the platform's activity callbacks under names ending in 2, so
 * the dispatcher and the adapter can feed the same listeners.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    void onActivityStarted2(Activity activity);

    void onActivityCreated2(Activity activity, Bundle savedInstanceState);

    void onActivityResumed2(Activity activity);

    void onActivitySaveInstanceState2(Activity activity, Bundle outState);

    void onActivityPaused2(Activity activity);

    void onActivityStopped2(Activity activity);

    void onActivityDestroyed2(Activity activity);
}
