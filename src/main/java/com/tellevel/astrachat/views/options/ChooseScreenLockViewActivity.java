package com.tellevel.astrachat.views.options;

import android.os.Bundle;
import android.preference.Preference;

import com.tellevel.astrachat.views.PreferenceActivityBase;

import app.resources.AppResources.StringIds;
import app.resources.AppResources.XmlIds;
import unnamed.Command;

/**
 * Choose the screen lock: a passphrase or a picture. Back returns to the security options.
 */
public class ChooseScreenLockViewActivity extends PreferenceActivityBase
    implements Preference.OnPreferenceClickListener {
  private Command backCommand;
  private Command passphraseLockCommand;
  private Command pictureLockCommand;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(StringIds.choose_screen_lock);
  }

  @Override
  public void update() {
  }

  public void setBackCommand(Command command) {
    this.backCommand = command;
  }

  public void setPassphraseLockCommand(Command command) {
    this.passphraseLockCommand = command;
  }

  public void setPictureLockCommand(Command command) {
    this.pictureLockCommand = command;
  }

  @Override
  public int getContentViewId() {
    return XmlIds.choose_screen_lock_preferences;
  }

  @Override
  protected void updateViewFromModel() {
    findPreference(getString(StringIds.select_passphrase_lock)).setOnPreferenceClickListener(this);
    findPreference(getString(StringIds.label_picture_lock)).setOnPreferenceClickListener(this);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Command command = preference.getKey().equals(getString(StringIds.label_picture_lock))
        ? pictureLockCommand : passphraseLockCommand;
    if (command.canExecute()) {
      command.execute();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    if (backCommand.canExecute()) {
      backCommand.execute();
    }
  }
}
