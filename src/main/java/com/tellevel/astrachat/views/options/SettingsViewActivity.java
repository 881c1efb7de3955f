/*
 * Settings screen built from a preferences XML resource and wired in two directions.
 * updateViewFromModel copies SettingsModel values into the preference widgets, shows or hides the
 * Facebook entries, attaches click listeners and link intents, and registers this activity for
 * shared preference changes. onSharedPreferenceChanged then pushes each edited value back into the
 * model and logs an analytics event for most keys. onPreferenceClick maps the clicked key to an
 * injected command, opens the store page, or shows the reset confirmation dialog, whose visibility
 * survives recreation through the saved instance state. The model and commands must be set through
 * the setters before the callbacks that use them run.
 */
package com.tellevel.astrachat.views.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.tellevel.astrachat.views.PreferenceActivityBase;

import models.SettingsModel;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.XmlIds;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.Command;
import unnamed.ServiceLocator;

public class SettingsViewActivity extends PreferenceActivityBase
    implements SharedPreferences.OnSharedPreferenceChangeListener,
               Preference.OnPreferenceClickListener {
  /**
   * Source and sink for every setting shown here: read in updateViewFromModel and written in
   * onSharedPreferenceChanged.
   */
  private SettingsModel model;

  private Command saveCommand;
  private Command addFacebookCommand;
  private Command resetFacebookPasswordCommand;
  private Command resetCommand;
  private Command chatSupportCommand;
  private Command securityOptionCommand;
  private Command notificationSettingCommand;
  private Command editAccountCommand;

  /**
   * Bundle key under which onSaveInstanceState records whether the reset confirmation dialog was
   * showing.
   */
  private String WARN_DIALOG_SHOW = "dialog show";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(StringIds.menu_manageAccounts);
    getListView().setCacheColorHint(Color.TRANSPARENT);
    getListView().setSelector(DrawableIds.list_selector_holo_light);
  }

  @Override
  protected void onDestroy() {
    // Pairs with the registration in updateViewFromModel, so preference edits stop calling back
    // into this activity once it is destroyed.
    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void update() {

  }

  /**
   * Keys are matched against string resources, so each preference key in the XML must equal the
   * text of its resource. Returning true marks the click as handled; branches that do not return
   * fall through to the final false.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference.getKey().equals(getResources().getString(
        StringIds.add_facebook))) {
      // Both Facebook actions run only when their command reports it can execute; the chat
      // support, security, edit account and notification commands below are executed without that
      // check.
      if (addFacebookCommand.canExecute()) {
        addFacebookCommand.execute();
      }
      return true;
    } else if (preference.getKey().equals(getResources().getString(
        StringIds.renew_facebook_password))) {
      if (resetFacebookPasswordCommand.canExecute()) {
        resetFacebookPasswordCommand.execute();
      }
    } else if (preference.getKey().equals(getResources().getString(
        StringIds.menu_removeAllAccounts))) {
      // The dialog is already visible when createWarnResetAllDialog returns; setDialog keeps it so
      // its visibility can be saved in onSaveInstanceState.
      setDialog(createWarnResetAllDialog());
      return true;
    } else if (preference.getKey().equals(getResources().getString(
        StringIds.button_chatSupport))) {
      chatSupportCommand.execute();
      return true;
    } else if (preference.getKey().equals(getString(StringIds.label_security))) {
      securityOptionCommand.execute();
      return true;
    } else if (preference.getKey().equals(
        getString(StringIds.label_edit_account_detail))) {
      editAccountCommand.execute();
      return true;
    } else if (preference.getKey().equals(getString(StringIds.rate_us))) {
      Intent intent = new Intent();
      intent.setData(Uri.parse("market://details?id=" + getPackageName()));
      // Falls back to the web store page when no market app can open it
      if (!OpenActivity(intent)) {
        intent.setData(Uri
            .parse("https://play.google.com/store/apps/details?id="
                + getPackageName()));
        startActivity(intent);
      }
    } else if (preference.getKey().equals(
        getString(StringIds.notification_setting))) {
      notificationSettingCommand.execute();
    }
    return false;
  }

  /**
   * Starts the intent and reports whether some activity could handle it; only
   * ActivityNotFoundException is turned into false, any other failure propagates.
   */
  public boolean OpenActivity(Intent i) {
    try {
      startActivity(i);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /**
   * Builds and immediately shows the reset confirmation, returning the visible dialog. Yes logs
   * the reset, closes the dialog and then runs the reset command if it can execute; No only closes
   * it.
   */
  private Dialog createWarnResetAllDialog() {
    return new AlertDialog.Builder(this).setMessage(
        StringIds.message_confirmResetAccount).setPositiveButton(
        StringIds.button_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            AnalyticsTracker tracker;
            // The tracker is resolved on each click; if ServiceLocator cannot instantiate it, the
            // stack trace is printed and the reset still proceeds.
            try {
              tracker = (AnalyticsTracker) ServiceLocator
                  .create(AnalyticsTracker.class);
              tracker.trackEvent("SettingsViewActivity",
                  "App Reset", null, null);
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InstantiationException e) {
              e.printStackTrace();
            }
            dialog.dismiss();
            if (resetCommand.canExecute()) {
              resetCommand.execute();
            }
          }
        }).setNegativeButton(StringIds.button_no,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
          }
        }).show();
  }

  public void setModel(SettingsModel model) {
    this.model = model;
  }

  public void setSaveCommand(Command command) {
    this.saveCommand = command;
  }

  public void setAddFacebookCommand(Command command) {
    this.addFacebookCommand = command;
  }

  public void setResetFacebookPasswordCommand(Command command) {
    this.resetFacebookPasswordCommand = command;
  }

  public void setEditAccountCommand(Command command) {
    this.editAccountCommand = command;
  }

  /**
   * Handles one changed key per call through the first matching branch; keys not listed are
   * ignored. Each branch except the encryption timeout one logs an analytics event with the new
   * value before updating the model, and analytics failures are only printed, so the model update
   * still happens.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    long interval;
    AnalyticsTracker tracker;
    if (key.equals(getResources().getString(StringIds.label_burnMessages))) {
      // List preferences store their selected value as a string, so it is parsed to a long before
      // it reaches the model.
      interval = Long.parseLong(sharedPreferences.getString(key, ""));
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Burn messages", String.valueOf(interval), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setBurnMessages(interval);

      ListPreference listPref = (ListPreference) findPreference(getResources()
          .getString(StringIds.label_burnMessages));
      if (listPref != null) {
        // The summary shows the entry label paired with the new value rather than the raw number
        // stored in the preferences.
        listPref.setSummary(listPref.getEntry());
      }

    } else if (key.equals(getString(StringIds.label_encryptionTimeout))) {
      interval = Long.parseLong(sharedPreferences.getString(key, ""));
      model.setEncryptionTimeout(interval);

      ListPreference listPref = (ListPreference) findPreference(getString(StringIds.label_encryptionTimeout));
      if (listPref != null) {
        listPref.setSummary(listPref.getEntry());
      }
    } else if (key.equals("Mangga.Offline.Contacts")) {
      boolean showOfflineContacts = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Show Mangga offline contacts",
            String.valueOf(showOfflineContacts), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setShowManggaOfflineContacts(showOfflineContacts);
    } else if (key.equals(getResources().getString(StringIds.label_sendIsTyping))) {
      boolean sendIsTyping = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Send is typing", String.valueOf(sendIsTyping), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setSendIsTyping(sendIsTyping);
    } else if (key.equals("Facebook.Offline.Contacts")) {
      boolean showOfflineContacts = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Show Facebook offline contacts",
            String.valueOf(showOfflineContacts), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setShowFacebookOfflineContacts(showOfflineContacts);
    } else if (key.equals(getResources().getString(
        StringIds.label_awayDueToIdleEnabled))) {
      boolean awayDueToIdle = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Away due to idle", String.valueOf(awayDueToIdle), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setAwayDueToIdle(awayDueToIdle);
    } else if (key.equals(getResources().getString(StringIds.is_enter_send))) {
      boolean sendOnEnter = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Enter is send", String.valueOf(sendOnEnter), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setEnterIsSend(sendOnEnter);
    } else if (key.equals(getResources().getString(
        StringIds.is_logging_enable))&&!AppConfig.useProxy) {
      boolean isLoggingEnable = sharedPreferences.getBoolean(key, false);
      try {
        tracker = (AnalyticsTracker) ServiceLocator
            .create(AnalyticsTracker.class);
        tracker.trackEvent("SettingsViewActivity",
            "Is logging enable", String.valueOf(isLoggingEnable), null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      model.setLoggingEnabled(isLoggingEnable);
    }
  }

  public void setBackCommand(Command command) {
  }

  /**
   * super.onBackPressed is not called, so pressing back does not finish the activity here; it only
   * runs the save command when that command can execute.
   */
  @Override
  public void onBackPressed() {
    if (saveCommand.canExecute()) {
      saveCommand.execute();
    }
  }

  public void setResetCommand(Command command) {
    this.resetCommand = command;
  }

  public void setChatSupportCommand(Command command) {
    this.chatSupportCommand = command;
  }

  /**
   * Returns the preferences XML resource id used as this screen's content.
   */
  @Override
  public int getContentViewId() {
    return XmlIds.preferences;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void updateViewFromModel() {
    // Registering before the widgets are set means that setChecked and setValue calls below that
    // change a stored value can fire onSharedPreferenceChanged, which writes the same value back
    // to the model and may log an analytics event.
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(this);
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    PreferenceCategory cat = (PreferenceCategory) findPreference(getResources()
        .getString(StringIds.label_facebook));
    // With an account linked, the add entry is removed and the username and offline-contacts
    // checkbox are filled in; without one, the username and checkbox are removed and the add entry
    // is wired to onPreferenceClick.
    if (model.hasFacebook()) {
      cat.removePreference(findPreference(getResources().getString(
          StringIds.add_facebook)));
      findPreference(
          getResources().getString(StringIds.label_facebookUsername))
          .setSummary(model.getFacebookUsername());
      CheckBoxPreference fb = (CheckBoxPreference) (findPreference("Facebook.Offline.Contacts"));
      fb.setChecked(model.isFacebookOfflineContacts());
    } else if (cat != null) {
      cat.removePreference(findPreference(getResources().getString(
          StringIds.label_facebookUsername)));
      cat.removePreference(((CheckBoxPreference) (findPreference("Facebook.Offline.Contacts"))));
      findPreference(getResources().getString(StringIds.add_facebook))
          .setOnPreferenceClickListener(this);
    }

    Preference preferences;
    preferences = findPreference(getResources().getString(
        StringIds.renew_facebook_password));
    // The renew-password entry is added back to the Facebook category when the model allows a
    // reset, and otherwise removed with its click listener cleared.
    if (model.isFacebookPasswordResettable()) {
      cat.addPreference(preferences);
      preferences.setOnPreferenceClickListener(this);
    } else if (preferences != null) {
      cat.removePreference(preferences);
      preferences.setOnPreferenceClickListener(null);
    }

    preferences = findPreference(getResources().getString(
        StringIds.label_edit_account_detail));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    CheckBoxPreference preference;
    // Checkboxes guarded by a null check may be absent from the layout; the enter-is-send and
    // send-is-typing ones below are used without that check, so the XML must contain them.
    preference = ((CheckBoxPreference) (findPreference("Mangga.Offline.Contacts")));
    if (preference != null) {
      preference.setChecked(model.isShowManggaOfflineContacts());
    }

    preference = (CheckBoxPreference) findPreference(getResources().getString(
        StringIds.is_enter_send));
    preference.setChecked(model.isEnterIsSend());

    preference = (CheckBoxPreference) findPreference(getResources().getString(
        StringIds.label_sendIsTyping));
    preference.setChecked(model.isSendIsTyping());

    preference = (CheckBoxPreference) findPreference(getResources().getString(
        StringIds.is_logging_enable));
    if (preference != null) {
      preference.setChecked(model.isLoggingEnabled());
    }

    preferences = findPreference(getResources().getString(
        StringIds.label_security));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    preferences = findPreference(getString(StringIds.notification_setting));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    ListPreference listPref;
    listPref = (ListPreference) findPreference(getResources().getString(
        StringIds.label_burnMessages));
    if (listPref != null) {
      // The long from the model is turned into the string form the list stores, and the summary
      // then shows the matching entry label.
      listPref.setValue(Long.toString(model.getBurnMessages()));
      listPref.setSummary(listPref.getEntry());
    }

    listPref = (ListPreference) findPreference(getResources().getString(
        StringIds.label_encryptionTimeout));
    if (listPref != null) {
      listPref.setValue(Long.toString(model.getEncryptionTimeout()));
      listPref.setSummary(listPref.getEntry());
    }

    preference = ((CheckBoxPreference) (findPreference(getResources()
        .getString(StringIds.label_awayDueToIdleEnabled))));
    if (preference != null) {
      preference.setChecked(model.isAwayDueToIdle());
    }

    preferences = findPreference(getResources().getString(StringIds.menu_about));
    // The summary is the application name, a space and the package versionName; if the package
    // lookup fails, the name and trailing space are shown alone.
    String version = getResources().getString(StringIds.application_name) + " ";
    try {
      PackageInfo pInfo = this.getPackageManager().getPackageInfo(
          this.getPackageName(), 0);
      version = version + pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    preferences.setSummary(version);

    preferences = findPreference(getResources().getString(
        StringIds.menu_removeAllAccounts));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    preferences = findPreference(getResources().getString(
        StringIds.screen_lock));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    preferences = findPreference(getResources().getString(
        StringIds.button_chatSupport));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    preferences = findPreference(getResources().getString(StringIds.rate_us));
    if (preferences != null) {
      preferences.setOnPreferenceClickListener(this);
    }

    // Each link screen gets an ACTION_VIEW intent for its address string resource, so tapping it
    // opens the link with no click listener; screens absent from the layout are skipped.
    PreferenceScreen prefScreen;
    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.facebook_page));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_facebook)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.twitter));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_twitter)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.googleplus));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_googleplus)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.frequently_asked_questions));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_faq)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.terms_of_service));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_tos)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.button_privacyPolicy));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_privacy)));
      prefScreen.setIntent(intent);
    }

    prefScreen = (PreferenceScreen) findPreference(getResources().getString(
        StringIds.button_intellectualProperty));
    if (prefScreen != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
          .getString(StringIds.link_ip)));
      prefScreen.setIntent(intent);
    }
  }
  

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Records the dialog's visibility only if a dialog has been set; with none, the key is absent
    // and reads as false on restore.
    if (getDialog() != null) {
      outState.putBoolean(WARN_DIALOG_SHOW, getDialog().isShowing());
    }
  }
  

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Recreates and shows the reset confirmation only when it was visible at the time the state
    // was saved.
    if ((savedInstanceState != null)
        && (savedInstanceState.getBoolean(WARN_DIALOG_SHOW))) {
      setDialog(createWarnResetAllDialog());
    }
  }

  public void setSecurityOptionCommand(Command securityOptionCommand) {
    this.securityOptionCommand = securityOptionCommand;
  }

  public void setNotificationSettingCommand(Command notificationSettingCommand) {
    this.notificationSettingCommand = notificationSettingCommand;
  }
}
