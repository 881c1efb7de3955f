package com.tellevel.astrachat.views.options;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.tellevel.astrachat.views.PreferenceActivityBase;

import app.resources.AppResources.StringIds;
import app.resources.AppResources.XmlIds;
import app.session.PreferenceStore;
import unnamed.Command;

/**
 * Notification settings screen. NotificationPresenter injects the model and the back command.
 * Preference changes are written through to the model, which saves them.
 */
public class NotificationViewActivity extends PreferenceActivityBase
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  private PreferenceStore model;

  private Command backCommand;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(StringIds.notification_setting);
  }

  @Override
  public void update() {
  }

  public void setModel(PreferenceStore model) {
    this.model = model;
  }

  public void setBackCommand(Command command) {
    this.backCommand = command;
  }

  @Override
  public int getContentViewId() {
    return XmlIds.notification_preferences;
  }

  /**
   * Shows the model's values, then listens for changes. The values are set first, so showing them
   * writes nothing back.
   */
  @Override
  protected void updateViewFromModel() {
    ((CheckBoxPreference) findPreference(getString(StringIds.vibrate)))
        .setChecked(model.isVibrateEnabled());
    ((CheckBoxPreference) findPreference(getString(StringIds.sound)))
        .setChecked(model.isSoundEnabled());
    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    if (key.equals(getString(StringIds.vibrate))) {
      model.setVibrateEnabled(sharedPreferences.getBoolean(key, false));
    } else if (key.equals(getString(StringIds.sound))) {
      model.setSoundEnabled(sharedPreferences.getBoolean(key, false));
    }
  }

  @Override
  protected void onDestroy() {
    PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (backCommand.canExecute()) {
      backCommand.execute();
    }
  }
}
