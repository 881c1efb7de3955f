package com.tellevel.astrachat.views.options;

import app.session.AccountSession;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ControllerModel;

/**
 * Passes the AccountSession model and the commands OptionsScreen binds to
 * SecurityOptionsViewActivity on attach.
 */
public class SecurityOptionsBinder extends ViewBase implements OptionsView {
  private AccountSession model;

  private Command saveCommand;
  private Command chooseScreenLockCommand;
  private ArgumentCommand setBurnTimeCommand;
  private ArgumentCommand setEncryptionTimeoutCommand;

  @Override
  public void onDataChanged(ControllerModel model) {
    if (!(model instanceof AccountSession)) {
      throw new IllegalArgumentException("Model was of wrong type: "
          + model.getClass().getName());
    }
    this.model = (AccountSession) model;
    this.model.attach(this);
  }

  @Override
  protected void onAttached() {
    SecurityOptionsViewActivity view = (SecurityOptionsViewActivity) presenter;

    view.setModel(model);
    view.setSaveCommand(saveCommand);
    view.setChooseScreenLockCommand(chooseScreenLockCommand);
    view.setBurnTimeCommand(setBurnTimeCommand);
    view.setEncryptionTimeoutCommand(setEncryptionTimeoutCommand);
  }

  @Override
  public Class getViewClass() {
    return SecurityOptionsViewActivity.class;
  }

  @Override
  public void setFirstCommand(Command command) {
    this.saveCommand = command;
  }

  @Override
  public void setSecondCommand(Command command) {
    this.chooseScreenLockCommand = command;
  }

  @Override
  public void setFirstToggleCommand(ArgumentCommand command) {
    this.setBurnTimeCommand = command;
  }

  @Override
  public void setSecondToggleCommand(ArgumentCommand command) {
    this.setEncryptionTimeoutCommand = command;
  }
}
