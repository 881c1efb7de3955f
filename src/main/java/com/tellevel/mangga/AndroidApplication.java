/*
 * Android Application base that sets the app up once at process start and then drives screen
 * navigation. Startup registers a connection requestor, configures subsystems, starts the account
 * manager, sets the key store's master key, and starts and binds the XMPP service before
 * subclasses register route controllers. Navigation turns a ChatItem2 route into a RouteDelegate
 * through the controller registered for its target, and replaces the current presenter when the
 * delegate is one. startUserInterface first sends routes through passphrase or screen lock
 * screens, depending on a status derived from the initial route and the shared encryption flag.
 */
package com.tellevel.mangga;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.astrachat.views.ViewHost;
import com.tellevel.xmppservice.AndroidXMPPService;

import java.io.File;
import java.util.Map;

import org.acra.ACRA;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import connection.AndroidConnectionRequestor;
import app.presenter.AndroidPresenter;
import util.SettingsMap;
import unnamed.AbstractPresenter;
import unnamed.AccountManager;
import unnamed.AccountRepository;
import unnamed.ActionFactory;
import unnamed.ActionKeys;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.ChatKeyStore;
import unnamed.ConnectionHandler;
import unnamed.ConnectionRequestor;
import unnamed.Log2;
import unnamed.Pausable;
import unnamed.RouteDefinition;
import unnamed.ResumeException;
import unnamed.RouteDelegate;
import unnamed.RouteStartException;
import unnamed.Routes;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;

public abstract class AndroidApplication extends Application implements ApplicationControl {
    /**
     * Static, so one encryption flag is shared by every instance and read through both the static
     * isEncrypted and getIsEncrypted.
     */
    private static boolean encrypted = false;
    /**
     * Status codes returned by getApplicationStatus and switched on in startUserInterface.
     */
    private final int APPLICATION_NOT_FULLY_SETUP = 0;
    private final int APPLICATION_LOCKED = 1;
    private final int APPLICATION_ENCRYPTED = 2;
    private final int APPLICATION_READY = 3;
    protected boolean initialised;
    /**
     * Maps a route target's key to its ActionFactory; the subclass fills it in
     * initializeRouteControllers, and getController reads it.
     */
    protected Map routeControllers;
    protected long lastTouchAt;
    private ChatItem2 currentRoute;
    private RouteDelegate currentRouteDelegate;
    private ServiceConnection xmppServiceConnection;
    private AbstractPresenter currentViewController;

    public static boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public boolean getIsEncrypted() {
        return encrypted;
    }


    @Override
    public void setEncrypted(boolean ex) {
        // Only a real change is acted on, and the current activity is told to encrypt or decrypt
        // only when a presenter exists, is not paused, and the activity is a ViewActivityBase.
        if (encrypted != ex) {
            encrypted = ex;

            final AndroidPresenter presenter = (AndroidPresenter) getPresenter();
            if (currentViewController != null && !currentViewController.isPaused() && presenter.getCurrentActivity() instanceof ViewActivityBase) {
                if (ex) {
                    ((ViewActivityBase) ((AndroidPresenter) getPresenter()).getCurrentActivity()).encrypt();
                } else {
                    ((ViewActivityBase) ((AndroidPresenter) getPresenter()).getCurrentActivity()).decrypt();
                }
            }


        }
    }

    @Override
    public void onCreate() {
        System.out.println("Application created");
        // ACRA is initialized and pointed at the subclass's report URI before any other setup
        // runs.
        ACRA.init(this);
        ACRA.getConfig().setFormUri(getAcraUri());
        super.onCreate();

        // Registered before initialize runs, so the ConnectionRequestor factory is already in the
        // ServiceLocator during subsystem setup.
        ServiceLocator.registerFactory(ConnectionRequestor.class, new AndroidConnectionRequestor(this));

        initialize(null);
    }

    @Override
    public void onTerminate() {
        unbindService(xmppServiceConnection);
        super.onTerminate();
    }

    public void initialize(SettingsMap parameters) {
        // Guarded by initialised, so repeated calls do nothing; the flag is set only after the
        // route controllers exist.
        if (!initialised) {
            try {
                // The parse result is discarded; a NumberParseException is only printed.
                PhoneNumberUtil.getInstance().parse("00000000000", "ID");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            configureApplicationSubsystems();
            final AppConfig config = AppConfig.getInstance();
            AccountRepository accountRepository = config.getRoster();
            // Deleted accounts are purged before the account manager starts with the repository.
            accountRepository.purgeDeletedAccounts();
            AccountManager.start(accountRepository);


            // Failures to create the key store are swallowed and initialization continues.
            try {
                ((ChatKeyStore) ServiceLocator.create(ChatKeyStore.class)).setMasterKey(config.getSecretKey());
            } catch (IllegalAccessException e) {
            } catch (InstantiationException e) {
            }


            xmppServiceConnection = new XmppServiceConnection();
            Intent serviceIntent = new Intent(this, AndroidXMPPService.class);
            // Started as well as bound, so the service keeps running after this binding is
            // released; the connection is kept for unbinding in onTerminate.
            startService(serviceIntent);
            bindService(serviceIntent, xmppServiceConnection, BIND_AUTO_CREATE);

            initializeRouteControllers();
            initialised = true;
        }
    }

    protected abstract void configureApplicationSubsystems();

    protected abstract void initializeRouteControllers();

    protected boolean isDebuggable() {
        ApplicationInfo appInfo = getApplicationInfo();
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void startApplication() {
        startApplication(null);
    }


    /**
     * A null route falls back to the subclass's initial route before it is attached.
     */
    public void startApplication(ChatItem2 nextRoute) {
        if (nextRoute == null) {
            nextRoute = getInitialRoute();
        }
        attachView(nextRoute);
    }

    @Override
    public void pauseApplication() {
        // The presenter is paused only if it has started; the connection handler is then paused
        // through its Pausable interface.
        if (currentViewController != null && currentViewController.isStarted()) {
            pauseCurrentViewController();
        }

        try {
            ((Pausable) ServiceLocator.create(ConnectionHandler.class)).setPaused(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    public void resumeApplication() {
        resumeApplication(null);
    }


    /**
     * A given route is attached directly. With none, a paused presenter is resumed together with
     * the connection handler; otherwise the current activity is brought to the front by
     * relaunching its class with FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public void resumeApplication(ChatItem2 nextRoute) {
        if (nextRoute != null) {
            attachView(nextRoute);
        } else {
            if (currentViewController != null && currentViewController.isPaused()) {
                try {
                    ((Pausable) ServiceLocator.create(ConnectionHandler.class)).setPaused(false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                resumeCurrentViewController();
            } else {
                ViewHost currentActivity = ((AndroidPresenter) getPresenter()).getCurrentActivity();
                Intent intent = new Intent(this, currentActivity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((Activity) currentActivity).startActivity(intent);
            }

        }

    }

    public void pauseCurrentViewController() {
        if (currentViewController != null) {
            if (!currentViewController.isPaused()) {
                currentViewController.pause();
            }

        }
    }


    public void resumeCurrentViewController() {
        if (currentViewController != null && currentViewController.isPaused()) {
            try {
                currentViewController.resume();
            } catch (ResumeException e) {
                // A failed resume is rethrown unchecked, so it reaches the caller of
                // resumeApplication.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void reset() {

        // Ends the analytics session, then exits the process when no activity is current.
        // Otherwise it finishes that activity and stops and drops the presenter and delegate,
        // keeping currentRoute.
        try {
            ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).stopSession();
            ViewHost currentActivity = ((AndroidPresenter) ServiceLocator.create(ViewPresenter.class)).getCurrentActivity();
            if (currentActivity == null) {
                System.exit(0);
            } else {
                ((Activity) currentActivity).finish();
                if (currentViewController != null) {
                    currentViewController.stop();
                    currentViewController = null;
                }
                currentRouteDelegate = null;
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void attachView(ChatItem2 nextRoute) {
        // Preconditions are a non-null route and the main thread; either failure throws before any
        // state changes.
        if (nextRoute == null) {
            throw new NullPointerException("handleRoute called on a null route.");
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("handleRoute may only be invoked from the main thread");
        }

        RouteDelegate nextRouteDelegate = null;


        // A target with no registered controller yields null, and the NullPointerException from
        // createAction is caught below like any other creation failure.
        ActionFactory newController = getController(nextRoute.getTarget());

        try {
            nextRouteDelegate = newController.createAction(nextRoute.getAction(), nextRoute.getParams());
        } catch (Exception e) {
            Log2.error("Uncaught Exception handling" + nextRoute.getAction().toString() + "route", e);
        }

        // When no delegate was created, the current route, presenter and delegate stay as they
        // were.
        if (nextRouteDelegate != null) {
            // Only presenters replace currentViewController, and the old one is stopped first;
            // other delegates change just currentRouteDelegate.
            if (nextRouteDelegate instanceof AbstractPresenter) {
                if (currentViewController != null) {
                    currentViewController.stop();
                }
                currentViewController = (AbstractPresenter) nextRouteDelegate;
            }
            currentRouteDelegate = nextRouteDelegate;

            try {
                currentRoute = nextRoute;
                currentRouteDelegate.start(this);
            } catch (RouteStartException e) {
                Log2.error("Uncaught starting route delegate: " + nextRouteDelegate.getClass().getName(), e);
                e.printStackTrace();
                // A delegate that fails to start is followed by navigation to the preferences
                // error route, which carries the exception as errorMessage.
                attachView(new ChatItem2(Routes.PREFERENCES, ActionKeys.ERROR, new SettingsMap().setValue("errorMessage", e)));
            }
        }
    }

    private ActionFactory getController(RouteDefinition nextMessage) {
        return (ActionFactory) routeControllers.get(nextMessage.getKey());
    }


    @Override
    public ViewPresenter getPresenter() {
        // Returns null when the locator cannot create the presenter, after printing the error.
        try {
            return (ViewPresenter) ServiceLocator.create(ViewPresenter.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startUserInterface(ViewHost caller, ChatItem2 route) {
        ViewHost currentActivity = ((AndroidPresenter) getPresenter()).getCurrentActivity();
        // Requested routes are redirected by status. For example, when the app is locked with
        // encryption on and at least one extra contact, the result is a passphrase lock whose next
        // route is a screen lock whose next route is the request. Without full setup the route
        // becomes null, so the initial or current screen is used.
        if (route != null) {

            SettingsMap args = new SettingsMap().setValue("next route", route);
            /* changes for encryption lock */
            switch (getApplicationStatus()) {
                case APPLICATION_NOT_FULLY_SETUP:
                    route = null; //we want to return to the initial Route..
                    break;
                case APPLICATION_LOCKED:
                    if (isEncrypted() && AppConfig.getInstance().getExtraContacts().size() > 0) {
                        route = new ChatItem2(Routes.SETUP, ActionKeys.OPEN_SCREEN_LOCK, args);
                        args = new SettingsMap().setValue("next route", route);
                        route = new ChatItem2(Routes.SETUP, ActionKeys.OPEN_PASSPHRASE_LOCK, args);
                    } else {
                        route = new ChatItem2(Routes.SETUP, ActionKeys.OPEN_PASSPHRASE_LOCK, args);
                    }
                    break;
                case APPLICATION_ENCRYPTED:
                    route = new ChatItem2(Routes.SETUP, ActionKeys.OPEN_SCREEN_LOCK, args);
                    break;
                case APPLICATION_READY:
                default:
                    break;
            }
        }

        // A live current activity other than MainActivity finishes the caller and resumes, and a
        // presenter that has not started also resumes; otherwise the app starts from the route.
        if (currentActivity != null && !(currentActivity instanceof MainActivity) && !currentActivity.isDestroyed()) {
            ((Activity) caller).finish();
            resumeApplication(route);
        } else if (currentViewController != null && !currentViewController.isStarted()) {
            resumeApplication(route);
        } else {
            startApplication(route);
        }
    }

    @Override
    public void unlockApplication() {
    }

    public void resetLastTouch() {

    }

    public ChatItem2 getCurrentRoute() {
        return this.currentRoute;
    }

    protected abstract ChatItem2 getInitialRoute();

    /**
     * Checked in priority order: an initial route of the setup passphrase lock means locked even
     * when encrypted. Next comes the encryption flag, and then the roster index, which means
     * ready; anything else means setup is incomplete.
     */
    public int getApplicationStatus() {
        ChatItem2 route = getInitialRoute();
        int status;
        if (route.getTarget() == Routes.SETUP && route.getAction() == ActionKeys.OPEN_PASSPHRASE_LOCK) {
            status = APPLICATION_LOCKED;
        } else if (isEncrypted()) {
            status = APPLICATION_ENCRYPTED;
        } else if (route.getTarget() == Routes.ROSTER && route.getAction() == ActionKeys.INDEX) {
            status = APPLICATION_READY;
        } else {
            status = APPLICATION_NOT_FULLY_SETUP;
        }
        return status;
    }

    @Override
    public boolean wipeData() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // The parent of the cache directory is the app's data directory, and every entry there
        // except lib is deleted.
        File root = getCacheDir();
        File root2 = new File(root.getParent());
        boolean completeWipe = false;

        if (root2.exists()) {
            for (String s : root2.list()) {
                // excluding application library files
                if (!s.equals("lib")) {
                    // Stops at the first entry that cannot be deleted and returns false, leaving
                    // earlier deletions in place; false is also returned when the data directory
                    // does not exist.
                    if (!deleteDir(new File(root2, s))) {
                        return false;
                    }
                    Log2.debug("Wipe Data", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
            completeWipe = true;
        }
        return completeWipe;
    }

    private boolean deleteDir(File dir) {


        // Children are deleted depth first because File.delete fails on a non-empty directory; any
        // failure stops the walk and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    protected abstract String getAcraUri();

    @Override
    public boolean isSupportScreenLock() {
        return AppConfig.useProxy;
    }


    @Override
    public Object getIApplicationContext() {
        return super.getApplicationContext();
    }

}
