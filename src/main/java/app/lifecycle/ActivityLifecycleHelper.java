/*
 * Registers a lifecycle listener in the way the running Android version allows. Below Ice Cream
 * Sandwich the listener joins the shared dispatcher; otherwise it is wrapped in an adapter and
 * registered with the Application.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

public class ActivityLifecycleHelper {
    /**
     * Fixed once at class load. On the legacy path the application argument is never used.
     */
    public final static boolean useLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static void register(Application application, ActivityLifecycleListener listener) {
        if (useLegacy)
            ActivityLifecycleHelper.registerLegacy(listener);
        else
            ActivityLifecycleHelper.registerNative(application, listener);
    }

    private static void registerLegacy(ActivityLifecycleListener listener) {
        ActivityLifecycleDispatcher.getInstance().addCallbacks(listener);
    }

    @TargetApi(14)
    private static void registerNative(Application application, ActivityLifecycleListener listener) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(listener));
    }
}
