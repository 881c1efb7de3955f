package com.melreno.mangga;

import java.io.File;
import java.security.Security;
import java.util.HashMap;

import org.acra.annotation.ReportsCrashes;
import com.google.analytics.tracking.android.EasyTracker;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import app.logging2.Logger;
import app.mapping.ViewRegistry;
import app.services.ImageUtilLocator;
import app.services.RecordStoreFactoryLocator;
import bitmap.BitmapImageFactory;
import closing.RecordStoreFactory;
import com.tellevel.astrachat.android.os.AndroidTimer;
import com.tellevel.mangga.AndroidApplication;
import util.SettingsMap;
import util.StringUtils;
import unnamed.AccountTypes;
import unnamed.AnalyticsTracker;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.BaseRouteController;
import unnamed.ChatItem2;
import unnamed.Log2;
import unnamed.Messages;
import unnamed.MutableAccount;
import unnamed.RouteDefinition;
import unnamed.Routes;
import unnamed.Scheduler;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;

/**
 * The application: sets the services up, with every host a setting that points at this machine,
 * and picks the first screen.
 */
@ReportsCrashes(formKey = "")
public class ManggaApplication extends AndroidApplication {
    /** This machine, where the XMPP server and the web services run. */
    static final String HOST = "localhost";

    @Override
    protected void configureApplicationSubsystems() {
        Messages.setContext(this);
        Security.addProvider(new BouncyCastleProvider());
        Log2.addAppender(new Logger(), isDebuggable() ? 2 : 4);
        RecordStoreFactoryLocator.setRecordStoreFactory(new RecordStoreFactory(new File(getFilesDir(), "rms")));

        AppConfig.configClass = ManggaMainActivity.class;
        AppConfig.statusText = "Mangga";
        AppConfig.statusMessage = HOST;
        AppConfig.avatarUrl = HOST + ":8443";
        AppConfig.ownerName = HOST + ":8085";
        AppConfig.userName = "http://" + HOST + ":8085/";
        MutableAccount.defaultProxy = HOST;
        MutableAccount.defaultServer = HOST;
        AccountTypes.PRIMARY_TYPE = 1;

        ViewRegistry presenter = new ViewRegistry();
        presenter.initialise();
        ServiceLocator.registerInstance(ViewPresenter.class, presenter);
        ServiceLocator.registerInstance(ApplicationControl.class, this);
        ServiceLocator.registerInstance(Scheduler.class, new AndroidTimer(this));
        ServiceLocator.registerInstance(AnalyticsTracker.class, EasyTracker.getInstance(this));
    }

    @Override
    protected void initializeRouteControllers() {
        routeControllers = new HashMap();
        RouteDefinition[] routes = {Routes.ROSTER, Routes.PROFILE, Routes.SETUP, Routes.CONTACT, Routes.CHAT,
                Routes.PREFERENCES, Routes.ADDRESS_BOOK, Routes.CALL};
        for (int i = 0; i < routes.length; i++) {
            try {
                BaseRouteController controller = (BaseRouteController) routes[i].getControllerClass().newInstance();
                controller.setRoute(this);
                routeControllers.put(routes[i].getKey(), controller);
            } catch (Exception e) {
                throw new Error("Route controller " + routes[i] + " can not be created: " + e);
            }
        }
    }

    /**
     * Without an account the user starts at the welcome screen; with a passphrase set, at the
     * lock, which then opens the roster.
     */
    @Override
    protected ChatItem2 getInitialRoute() {
        AppConfig config = AppConfig.getInstance();
        if (config.getAccounts().isEmpty()) {
            return new ChatItem2(Routes.SETUP, ActionKeys.WELCOME, null);
        }
        if (!StringUtils.isEmpty(config.getFallbackText())) {
            return new ChatItem2(Routes.SETUP, ActionKeys.OPEN_PASSPHRASE_LOCK,
                    new SettingsMap().setValue("next route", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null)));
        }
        return new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null);
    }

    @Override
    protected String getAcraUri() {
        return "http://" + HOST + ":8085/acra/report";
    }
}
