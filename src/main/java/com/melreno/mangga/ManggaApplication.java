package com.melreno.mangga;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Security;
import java.util.HashMap;

import org.acra.annotation.ReportsCrashes;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import app.contacts.ContactSource;
import app.device.DeviceInfo;
import app.device.GatewayInfo;
import app.files.LocalFileSystem;
import app.logging2.Logger;
import app.mapping.ViewRegistry;
import app.phonebook.PhoneBookManager;
import app.phonebook.PhonebookImport;
import app.phonebook.SmsInvitationService;
import app.resources.AppResources;
import app.services.DeviceInfoLocator;
import app.services.FileCacheLocator;
import app.services.FileServiceLocator;
import app.services.FileUtilLocator;
import app.services.ImageUtilLocator;
import app.services.RecordStoreFactoryLocator;
import app.services.ScreenLockLocator;
import app.services.StorageLocator;
import app.storage2.ChatHistoryStorage;
import app.storage2.ImageDatabase;
import app.storage2.ThumbnailStore;
import app.tls.ConnectionFactory;
import app.trust.TrustStore;
import bitmap.BitmapImageFactory;
import bitmap.BitmapResizer;
import chat.filetransfer.FileTransferManager;
import chat.filetransfer.FileTransferService;
import clock.TimeSource;
import closing.RecordStoreFactory;
import codec.barcode.ImageInfo;
import codec.barcode.ImageScaler;
import contacts.ContactLookupOperation;
import com.google.analytics.tracking.android.EasyTracker;
import com.tellevel.astrachat.android.os.AndroidClipboard;
import com.tellevel.astrachat.android.os.AndroidTimer;
import com.tellevel.astrachat.android.os.FileOpener;
import com.tellevel.astrachat.android.os.NtpTimeSource;
import com.tellevel.astrachat.android.os.PictureLockStore;
import com.tellevel.astrachat.android.os.ScreenMetrics;
import com.tellevel.astrachat.android.os.SmsReceiver;
import com.tellevel.mangga.AndroidApplication;
import net.jalvovia.Container;
import net.jalvovia.FileUtil;
import net.jalvovia.InvitationService;
import net.lorralin.CertificateStoreLocator;
import net.lorralin.ContainerImpl;
import net.lorralin.PublicKeys;
import net.teldetra.NetworkInfo2;
import unnamed.AccountRegistry;
import unnamed.AccountTypes;
import unnamed.ActionKeys;
import unnamed.AnalyticsTracker;
import unnamed.AndroidAudio;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.AudioEngine;
import unnamed.AvatarImageResizer;
import unnamed.BaseRouteController;
import unnamed.ChatItem2;
import unnamed.ChatKeyStore;
import unnamed.ConnectionHandler;
import unnamed.ContactLookupService;
import unnamed.ContactRepository;
import unnamed.ContactResolver;
import unnamed.ContactSyncController;
import unnamed.ContactTransfer;
import unnamed.ContentHandlerService;
import unnamed.DiagnosticsLogger;
import unnamed.EntityStore;
import unnamed.IceAgent;
import unnamed.Log2;
import unnamed.Messages;
import unnamed.MutableAccount;
import unnamed.OtrException;
import unnamed.PhonebookObserver;
import unnamed.PhonebookWatcher;
import unnamed.ResultCallback;
import unnamed.RouteDefinition;
import unnamed.Routes;
import unnamed.Scheduler;
import unnamed.ServiceCallback;
import unnamed.ServiceLocator;
import unnamed.SmsService;
import unnamed.StatusListener;
import unnamed.StringArrayRequest;
import unnamed.TextHolder;
import unnamed.ThumbnailLoader;
import unnamed.ViewPresenter;
import unnamed.VisibleChatListener;
import util.ByteUtil;
import util.SettingsMap;
import util.StringUtils;

/**
 * The application: sets the services up, with every host a setting that points at this machine,
 * and picks the first screen.
 */
@ReportsCrashes(formKey = "", formUri = ManggaApplication.ACRA_URI)
public class ManggaApplication extends AndroidApplication {
    /** This machine, where the XMPP server and the web services run. */
    static final String HOST = "localhost";
    /** The crash-report form; given to ACRA.init, which chooses its report sender from it. */
    static final String ACRA_URI = "http://" + HOST + ":8085/acra/report";

    @Override
    protected void configureApplicationSubsystems() {
        Messages.setContext(this);
        Security.addProvider(new BouncyCastleProvider());
        Log2.addAppender(new Logger(), isDebuggable() ? 2 : 4);
        RecordStoreFactory records = new RecordStoreFactory(new File(getFilesDir(), "rms"));
        RecordStoreFactoryLocator.setRecordStoreFactory(records);

        AppConfig.configClass = ManggaMainActivity.class;
        AppConfig.statusText = "Mangga";
        AppConfig.statusMessage = HOST;
        AppConfig.avatarUrl = HOST + ":8443";
        AppConfig.ownerName = HOST + ":8085";
        AppConfig.userName = "http://" + HOST + ":8085/";
        AppConfig.currentStatus = "https://" + HOST + ":8443";
        AccountRegistry.host = HOST + ":8085";
        PublicKeys.serverHost = HOST + ":8443";
        PublicKeys.serverKey = readServerKey();
        MutableAccount.defaultProxy = HOST;
        MutableAccount.defaultServer = HOST;
        // the repository builds its subscriber-check address from AppConfig.avatarUrl when first used
        ContactRepository.setStorage(records);

        ViewRegistry presenter = new ViewRegistry();
        presenter.initialise();
        ServiceLocator.registerInstance(ViewPresenter.class, presenter);
        ServiceLocator.registerInstance(ApplicationControl.class, this);
        ServiceLocator.registerInstance(Scheduler.class, new AndroidTimer(this));
        ServiceLocator.registerInstance(AnalyticsTracker.class, EasyTracker.getInstance(this));

        ScreenMetrics screen = new ScreenMetrics(this);
        ServiceLocator.registerInstance(ImageInfo.class, screen);
        ImageUtilLocator.setImageUtil(new BitmapImageFactory(screen));
        ServiceLocator.registerInstance(ImageScaler.class, new BitmapResizer());
        DeviceInfo device = new DeviceInfo(this, (short) 0);
        ServiceLocator.registerInstance(app.markup.DeviceInfo.class, device);
        DeviceInfoLocator.setDeviceInfo(device);
        ServiceLocator.registerInstance(TimeSource.class, new NtpTimeSource());
        ServiceLocator.registerInstance(TextHolder.class, new AndroidClipboard(this));
        ScreenLockLocator.setScreenLockHandler(new PictureLockStore(this));

        ConnectionFactory files = new ConnectionFactory();
        ServiceLocator.registerInstance(Container.class, new ContainerImpl());
        ServiceLocator.registerInstance(FileUtil.class, files);
        FileServiceLocator.setFileService(files);
        FileCacheLocator.setFileCache(new LocalFileSystem(this));
        CertificateStoreLocator.setCertificateStore(new TrustStore(this));
        ServiceLocator.registerInstance(ContentHandlerService.class, new FileOpener(this));
        ServiceLocator.registerInstance(ResultCallback.class, new DiagnosticsLogger(FileUtilLocator.getFileUtil()));

        ServiceLocator.registerInstance(EntityStore.class, new ChatHistoryStorage(this));
        ServiceLocator.registerInstance(ChatKeyStore.class, new ImageDatabase(this));
        ServiceLocator.registerInstance(ContactResolver.class, new ThumbnailStore(this));
        StorageLocator.setStorage(new ThumbnailLoader(this));
        ServiceLocator.registerInstance(FileTransferService.class, new FileTransferManager());
        ServiceLocator.registerInstance(StatusListener.class, new VisibleChatListener());
        ServiceLocator.registerInstance(AudioEngine.class, new AndroidAudio(this));
        ServiceLocator.registerInstance(NetworkInfo2.class, new GatewayInfo(this));
        IceAgent.stunHost = HOST;
        ServiceLocator.registerInstance(InvitationService.class, new SmsInvitationService());
        ServiceLocator.registerInstance(ContactLookupService.class, new StringArrayRequest(new OtrException() {
            public Object create() {
                return new ContactLookupOperation(ManggaApplication.this);
            }
        }));
        ServiceLocator.registerInstance(ContactTransfer.ContactTransferListener.class, new ContactSyncController(this));
        PhoneBookManager phonebook = new PhoneBookManager(this);
        ServiceLocator.registerInstance(ContactSource.class, phonebook);
        ServiceLocator.registerInstance(ConnectionHandler.class, phonebook);
        ServiceLocator.registerInstance(ServiceCallback.class, new PhonebookImport(this));
        ServiceLocator.registerInstance(PhonebookWatcher.class,
                new PhonebookObserver(this, new AndroidTimer(this), 5000, 30000, 30000, 86400000));
        AvatarImageResizer.defaultSize = getResources().getDrawable(AppResources.DrawableIds.big_default_avatar).getIntrinsicWidth();
        ServiceLocator.registerFactory(SmsService.class, new OtrException() {
            public Object create() {
                return new SmsReceiver(ManggaApplication.this);
            }
        });
    }

    /**
     * The web services' TLS key, which the stand-in writes into its run folder (RUN_DIR, by
     * default /tmp/mangga-hosts) when it starts; the connections to them are pinned to it.
     */
    private static byte[] readServerKey() {
        String runDir = System.getenv("RUN_DIR") != null ? System.getenv("RUN_DIR") : "/tmp/mangga-hosts";
        try {
            byte[] hex = Files.readAllBytes(new File(runDir, "web/tls-modulus.hex").toPath());
            return ByteUtil.hexToBytes(new String(hex, "US-ASCII").trim());
        } catch (IOException e) {
            Log2.error("No key for the web services in " + runDir, e);
            return null;
        }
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
        return ACRA_URI;
    }
}
