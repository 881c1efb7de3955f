package com.tellevel.astrachat.views.options;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.tellevel.astrachat.views.PreferenceActivityBase;

import app.resources.AppResources.StringIds;
import app.resources.AppResources.XmlIds;
import app.session.AccountSession;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ValueProvider;

/**
 * Security options screen: the burn time and encryption timeout, and the way to the screen lock
 * choice. Back saves and leaves through the save command.
 */
public class SecurityOptionsViewActivity extends PreferenceActivityBase
    implements SharedPreferences.OnSharedPreferenceChangeListener,
               Preference.OnPreferenceClickListener {
  private AccountSession model;

  private Command saveCommand;
  private Command chooseScreenLockCommand;
  private ArgumentCommand burnTimeCommand;
  private ArgumentCommand encryptionTimeoutCommand;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(StringIds.label_security);
  }

  @Override
  public void update() {
  }

  public void setModel(AccountSession model) {
    this.model = model;
  }

  public void setSaveCommand(Command command) {
    this.saveCommand = command;
  }

  public void setChooseScreenLockCommand(Command command) {
    this.chooseScreenLockCommand = command;
  }

  public void setBurnTimeCommand(ArgumentCommand command) {
    this.burnTimeCommand = command;
  }

  public void setEncryptionTimeoutCommand(ArgumentCommand command) {
    this.encryptionTimeoutCommand = command;
  }

  @Override
  public int getContentViewId() {
    return XmlIds.security_preferences;
  }

  /**
   * Shows the model's values, then listens for changes, so showing them writes nothing back.
   */
  @Override
  protected void updateViewFromModel() {
    showValue(StringIds.label_burnMessages, model.getAccountId());
    showValue(StringIds.label_encryptionTimeout, model.getRefreshInterval());
    findPreference(getString(StringIds.choose_screen_lock)).setOnPreferenceClickListener(this);
    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);
  }

  private void showValue(int key, long value) {
    ListPreference listPref = (ListPreference) findPreference(getString(key));
    listPref.setValue(Long.toString(value));
    listPref.setSummary(listPref.getEntry());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    ArgumentCommand command;
    if (key.equals(getString(StringIds.label_burnMessages))) {
      command = burnTimeCommand;
    } else if (key.equals(getString(StringIds.label_encryptionTimeout))) {
      command = encryptionTimeoutCommand;
    } else {
      return;
    }
    final Long value = Long.valueOf(sharedPreferences.getString(key, ""));
    command.tryExecute(new ValueProvider() {
      @Override
      public Object getValue() {
        return value;
      }
    });
    ListPreference listPref = (ListPreference) findPreference(key);
    listPref.setSummary(listPref.getEntry());
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (chooseScreenLockCommand.canExecute()) {
      chooseScreenLockCommand.execute();
    }
    return true;
  }

  @Override
  protected void onDestroy() {
    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (saveCommand.canExecute()) {
      saveCommand.execute();
    }
  }
}
