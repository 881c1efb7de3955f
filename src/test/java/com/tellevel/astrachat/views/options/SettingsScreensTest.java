package com.tellevel.astrachat.views.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;


import java.io.File;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.mapping.ViewRegistry;
import app.services.RecordStoreFactoryLocator;
import closing.RecordStoreFactory;
import unnamed.Account;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.DiagnosticsLogger;
import unnamed.MainRouter;
import unnamed.MutableAccount;
import unnamed.ResultCallback;
import unnamed.Routes;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;

/**
 * The settings screens as MainRouter opens them: each command leads to its route, and a changed
 * preference is stored where the app keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

  private final Application context = RuntimeEnvironment.getApplication();
  private final List<ChatItem2> routes = new ArrayList<ChatItem2>();

  @Before
  public void setUp() throws Exception {
    RecordStoreFactoryLocator.setRecordStoreFactory(
        new RecordStoreFactory(new File(context.getFilesDir(), "rms")));
    reloadConfig();
    ViewRegistry views = new ViewRegistry();
    views.initialise();
    ServiceLocator.registerInstance(ViewPresenter.class, views);
    ServiceLocator.registerInstance(ResultCallback.class, new DiagnosticsLogger(null));

    MutableAccount account = MutableAccount.createPartnerAccount();
    account.setUsername("6281100");
    account.setPassword("secret");
    AppConfig.getInstance().getRoster().saveAccount(account);
  }

  @Test
  public void eachCommandLeadsToItsRoute() throws Exception {
    SettingsViewActivity activity = (SettingsViewActivity) open(ActionKeys.INDEX);

    click(activity, "Security options");
    ChatItem2 lock = last();
    assertEquals(Routes.SETUP, lock.getTarget());
    assertEquals(ActionKeys.OPEN_SCREEN_LOCK, lock.getAction());
    assertEquals(ActionKeys.SECURITY_OPTION,
        ((ChatItem2) lock.getParams().getValueOr("next route", null)).getAction());

    click(activity, "Notifications");
    assertEquals(ActionKeys.NOTIFICATION_SETTING, last().getAction());

    click(activity, "Add Facebook account");
    assertEquals(ActionKeys.FACEBOOK_SETUP, last().getAction());
    assertNull(last().getParams().getValueOr("account", null));

    // Without an XMPP account there is none to edit, so the command goes nowhere.
    int before = routes.size();
    click(activity, "Edit account");
    assertEquals(before, routes.size());

    click(activity, "Reset all");
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Routes.PREFERENCES, last().getTarget());
    assertEquals(ActionKeys.RESET, last().getAction());

    activity.onBackPressed();
    assertEquals(Routes.ROSTER, last().getTarget());
    assertEquals(ActionKeys.INDEX, last().getAction());
  }

  @Test
  public void aFacebookAccountReplacesAddWithItsNameAndPasswordRenewal() throws Exception {
    MutableAccount facebook = MutableAccount.createFacebook();
    facebook.setUsername("someone");
    facebook.setPassword("secret");
    AppConfig.getInstance().getRoster().saveAccount(facebook);

    SettingsViewActivity activity = (SettingsViewActivity) open(ActionKeys.INDEX);
    assertNull(activity.findPreference("Add Facebook account"));
    assertEquals("someone", activity.findPreference("Facebook username").getSummary());

    click(activity, "Renew Facebook password");
    assertEquals(ActionKeys.FACEBOOK_SETUP, last().getAction());
    assertEquals(facebook, last().getParams().getValueOr("account", null));

    ((CheckBoxPreference) activity.findPreference("Facebook.Offline.Contacts")).setChecked(true);
    reloadConfig();
    Account stored = (Account) AppConfig.getInstance().getRoster().getAccountsByType(2).get(0);
    assertEquals(true, stored.isForceConnect());
  }

  @Test
  public void changedPreferencesAreStoredAndSurviveANewConfig() throws Exception {
    SettingsViewActivity activity = (SettingsViewActivity) open(ActionKeys.INDEX);

    ((CheckBoxPreference) activity.findPreference("Enter is send")).setChecked(true);
    ((CheckBoxPreference) activity.findPreference("Mangga.Offline.Contacts")).setChecked(true);
    ((CheckBoxPreference) activity.findPreference("Away when idle")).setChecked(true);
    ((ListPreference) activity.findPreference("Encryption timeout")).setValue("300000");
    ((ListPreference) activity.findPreference("Burn messages")).setValue("60000");
    assertEquals("1 minute", activity.findPreference("Burn messages").getSummary());

    reloadConfig();
    AppConfig config = AppConfig.getInstance();
    assertEquals(true, config.isSendReceipts());
    assertEquals(true, config.isCompactView());
    assertEquals(300000L, config.getPollInterval());
    Account account = config.getFirstAccount();
    assertEquals(60000L, account.getLastLogin());
    assertEquals(true, account.isForceConnect());

    // The next screen shows the stored values.
    activity = (SettingsViewActivity) open(ActionKeys.INDEX);
    assertEquals("5 minutes", activity.findPreference("Encryption timeout").getSummary());
    assertEquals(true, ((CheckBoxPreference) activity.findPreference("Enter is send")).isChecked());
  }

  @Test
  public void notificationSettingsAreStoredAndBackLeadsToTheSettings() throws Exception {
    NotificationViewActivity activity = (NotificationViewActivity) open(ActionKeys.NOTIFICATION_SETTING);
    CheckBoxPreference vibrate = (CheckBoxPreference) activity.findPreference("Vibrate");
    assertEquals(true, vibrate.isChecked());

    vibrate.setChecked(false);
    reloadConfig();
    assertEquals(false, AppConfig.getInstance().isSendReadReceipts());

    activity.onBackPressed();
    assertEquals(Routes.PREFERENCES, last().getTarget());
    assertEquals(ActionKeys.INDEX, last().getAction());
  }

  @Test
  public void securityOptionsStoreTheirValuesAndLeadToTheLockChoice() throws Exception {
    SecurityOptionsViewActivity activity = (SecurityOptionsViewActivity) open(ActionKeys.SECURITY_OPTION);
    ((ListPreference) activity.findPreference("Encryption timeout")).setValue("900000");
    ((ListPreference) activity.findPreference("Burn messages")).setValue("300000");

    click(activity, "Choose screen lock");
    assertEquals(ActionKeys.CHOOSE_SCREEN_LOCK, last().getAction());

    // Back saves the account through the route it leads to, which then returns to the settings.
    activity.onBackPressed();
    ChatItem2 save = last();
    assertEquals(ActionKeys.SAVE_SERVICE_SETTINGS, save.getAction());
    new MainRouter().createAction(save.getAction(), save.getParams()).start(control);
    assertEquals(ActionKeys.INDEX, last().getAction());
    assertEquals(Routes.PREFERENCES, last().getTarget());

    reloadConfig();
    assertEquals(900000L, AppConfig.getInstance().getPollInterval());
    assertEquals(300000L, AppConfig.getInstance().getFirstAccount().getLastLogin());
  }

  @Test
  public void theLockChoiceLeadsToEachLockAndBack() throws Exception {
    ChooseScreenLockViewActivity activity = (ChooseScreenLockViewActivity) open(ActionKeys.CHOOSE_SCREEN_LOCK);

    click(activity, "Passphrase");
    assertEquals(ActionKeys.SELECT_PASSPHRASE_LOCK, last().getAction());
    click(activity, "Picture lock");
    assertEquals(ActionKeys.SELECT_PICTURE_LOCK, last().getAction());
    assertEquals(ActionKeys.SECURITY_OPTION,
        ((ChatItem2) last().getParams().getValueOr("next route", null)).getAction());

    activity.onBackPressed();
    assertEquals(ActionKeys.SECURITY_OPTION, last().getAction());
  }

  /** Starts the route as the application would and brings up the activity it asked for. */
  private PreferenceActivity open(unnamed.ActionKey action) throws Exception {
    new MainRouter().createAction(action, null).start(control);
    Intent started = shadowOf(context).getNextStartedActivity();
    Class screen = Class.forName(started.getComponent().getClassName());
    return (PreferenceActivity) Robolectric.buildActivity(screen, started).setup().get();
  }

  private void click(PreferenceActivity activity, String key) {
    Preference preference = activity.findPreference(key);
    preference.getOnPreferenceClickListener().onPreferenceClick(preference);
  }

  private ChatItem2 last() {
    return routes.get(routes.size() - 1);
  }

  /** Drops the loaded AppConfig, so the next getInstance reads the stored record. */
  private static void reloadConfig() throws Exception {
    Field instance = AppConfig.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The application's part: it records the routes it is asked to show. */
  private final ApplicationControl control = new ApplicationControl() {
    public void reset() {
    }

    public void attachView(ChatItem2 route) {
      routes.add(route);
    }

    public ViewPresenter getPresenter() {
      return null;
    }

    public boolean isSupportScreenLock() {
      return false;
    }

    public void pauseApplication() {
    }

    public void unlockApplication() {
    }

    public void killProcess() {
    }

    public boolean wipeData() {
      return false;
    }

    public Object getIApplicationContext() {
      return context;
    }

    public boolean getIsEncrypted() {
      return false;
    }

    public void setEncrypted(boolean encrypted) {
    }
  };
}
