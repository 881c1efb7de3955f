package unnamed;

import util.SettingsMap;

public class AppLockModel extends WeakObservable {

    private int failedAttempts;
    private String passcode;
    private ChatItem2 mainRoute;
    private ChatItem2 backRoute;
    private ChatItem2 lockRoute;
    private ChatItem2 pictureLockRoute;
    private boolean pictureLockEnabled;
    private TransferState passcodeConfig;

    public AppLockModel() {
        passcode = AppConfig.getInstance().getFallbackText();
        passcodeConfig = app.services.ScreenLockLocator.getScreenLockHandler();
        failedAttempts = passcodeConfig.getType();
    }

    /**
     * @param backRoute the backRoute to set
     */
    public void setBackRoute(ChatItem2 backRoute) {
        this.backRoute = backRoute;
    }

    /**
     * @param mainRoute the mainRoute to set
     */
    public void setMainRoute(ChatItem2 mainRoute) {
        this.mainRoute = mainRoute;
    }

    /**
     * @param lockRoute the lockRoute to set
     */
    public void setLockRoute(ChatItem2 lockRoute) {
        this.lockRoute = lockRoute;
    }

    /**
     * @param pictureLockEnabled the pictureLockEnabled to set
     */
    public void setPictureLockEnabled(boolean pictureLockEnabled) {
        this.pictureLockEnabled = pictureLockEnabled;
    }

    /**
     * @param pictureLockRoute the pictureLockRoute to set
     */
    public void setPictureLockRoute(ChatItem2 pictureLockRoute) {
        this.pictureLockRoute = pictureLockRoute;
    }

    /**
     * Checks the passcode input against the stored passcode.
     * @param passcode The input passcode.
     * @return <code>true</code> If passcode matches or the retries are used up, <code>false</code> otherwise.
     */
    public boolean unlock(String passcode) {
        return checkPasscode(passcode);
    }

    /**
     * Resolves the main route. While retries are left the app is unlocked and the main route
     *   is returned, otherwise the lock route is returned.
     */
    public ChatItem2 resolveMainRoute() {
        return resolveRoute(mainRoute);
    }

    /**
     * Returns a boolean value indicating the whether this model has a back route.
     * <p/>If this model has a back route, we must display the "back" elements in the UI.
     * @return <code>true</code> If this model has a back route, <code>false</code> otherwise.
     */
    public boolean hasBackRoute() {
        return backRoute != null;
    }

    public ChatItem2 getBackRoute() {
        return backRoute;
    }

    /**
     * Tries to unlock the app. This method does not return a route since we want
     *   the UI to react accordingly.
     *
     * @param passcode The user passcode input.
     */
    public boolean tryUnlock(String passcode) {
        return checkPasscode(passcode);
    }

    /**
     * Checks user entered password against the store one.
     *
     * @param passcode The user passcode input.
     * @return <code>true</code> if the password entered and the stored one are the same or the retries
     *         are used up, <code>false</code> otherwise.
     */
    private boolean checkPasscode(String passcode) {
        boolean ok = false;
        if (!this.passcode.equals(passcode)) {
            ++failedAttempts;
            passcodeConfig.setType(failedAttempts);
            ok = failedAttempts >= passcodeConfig.getRetries();
        } else {
            try {
                ApplicationControl appControl = (ApplicationControl) ServiceLocator.create(ApplicationControl.class);
                appControl.setEncrypted(false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            failedAttempts = 0;
            passcodeConfig.setOffset(0L);
            passcodeConfig.setType(0);
            if (pictureLockEnabled) {
                passcodeConfig.setDone(true);
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Resolves a redirect route depending on the status.
     *
     * @param route A given route. While retries are left, this route is used.
     * @return The resolved route.
     */
    private ChatItem2 resolveRoute(ChatItem2 route) {
        if (failedAttempts < passcodeConfig.getRetries()) {
            try {
                ApplicationControl appControl = (ApplicationControl) ServiceLocator.create(ApplicationControl.class);
                appControl.unlockApplication();
                if (AppConfig.getInstance().getExtraContacts().size() < 1) {
                    if (passcodeConfig.isDone()) {
                        appControl.setEncrypted(false);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            if (backRoute != null) {
                lockRoute.getParams().setValue("routeBack", backRoute);
            }
            route = lockRoute;
        }
        return route;
    }

    /**
     * Checks whether the picture lock option is active.
     *
     * @return <code>true</code> if picture lock is activated, <code>false</code> otherwise.
     */
    public boolean isPictureLockActive() {
        return (pictureLockRoute != null && pictureLockEnabled);
    }

    /**
     * We switch from password lock to picture lock. Before that we change the
     *   value of two routes' parameter.
     * @return The resolved route.
     */
    public ChatItem2 switchToPictureLock() {
        pictureLockRoute.getParams().setValue("routeBack", new ChatItem2(Routes.SETUP,
                ActionKeys.OPEN_PASSPHRASE_LOCK, new SettingsMap().setValue("routeBack", backRoute))
        );
        pictureLockRoute.getParams().setValue("next route", new ChatItem2(Routes.ROSTER,
                ActionKeys.INDEX, new SettingsMap()));
        return resolveRoute(pictureLockRoute);
    }

}
