package com.tellevel.astrachat.views.options;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;

/**
 * Passes the commands OptionsPresenter2 binds to ChooseScreenLockViewActivity on attach: back
 * (logout), the passphrase lock (sync) and the picture lock (delete).
 */
public class ChooseScreenLockBinder extends ViewBase implements SettingsCommandSink {
  private Command backCommand;
  private Command passphraseLockCommand;
  private Command pictureLockCommand;

  @Override
  protected void onAttached() {
    ChooseScreenLockViewActivity view = (ChooseScreenLockViewActivity) presenter;

    view.setBackCommand(backCommand);
    view.setPassphraseLockCommand(passphraseLockCommand);
    view.setPictureLockCommand(pictureLockCommand);
  }

  @Override
  public Class getViewClass() {
    return ChooseScreenLockViewActivity.class;
  }

  @Override
  public void setLogoutCommand(Command command) {
    this.backCommand = command;
  }

  @Override
  public void setSyncCommand(Command command) {
    this.passphraseLockCommand = command;
  }

  @Override
  public void setDeleteCommand(Command command) {
    this.pictureLockCommand = command;
  }
}
