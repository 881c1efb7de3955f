/*
 * Collects a SettingsModel and nine commands for the settings screen and forwards them all to a
 * SettingsViewActivity once attached. onDataChanged rejects any model that is not a SettingsModel,
 * stores it and attaches this presenter to it, while the setters only store their command.
 * onAttached then copies every stored value into the view, so a model or command set after
 * attachment does not reach the current view unless onAttached runs again. getState returns null
 * and setState ignores its argument, so no presenter state is carried across.
 */
package com.tellevel.astrachat.views.options;

import com.tellevel.astrachat.views.ViewBase;

import models.SettingsModel;
import unnamed.Command;
import unnamed.ControllerModel;

public class SettingsPresenter extends ViewBase implements
    SettingsPresenterContract {
  private SettingsModel model;

  private Command saveCommand;
  private Command addFacebookCommand;
  private Command backCommand;
  private Command resetCommand;
  private Command chatSupportCommand;
  private Command resetFacebookPasswordCommand;
  private Command securityOptionCommand;
  private Command editAccountCommand;
  private Command notificationSettingCommand;

  @Override
  public void onDataChanged(ControllerModel model) {
    // A wrong type fails fast with IllegalArgumentException naming the actual class, before any
    // field is changed.
    if (!(model instanceof SettingsModel)) {
      throw new IllegalArgumentException("Model was of wrong type: "
          + model.getClass().getName());
    }

    this.model = (SettingsModel) model;
    this.model.attach(this);
  }

  @Override
  public void setSaveCommand(Command command) {
    this.saveCommand = command;
  }

  @Override
  public void setAddFacebookCommand(Command command) {
    this.addFacebookCommand = command;
  }

  @Override
  public void setBackCommand(Command command) {
    this.backCommand = command;
  }

  @Override
  protected void onAttached() {
    // The inherited presenter reference is cast to the activity type that getViewClass returns;
    // any other type fails here with ClassCastException.
    SettingsViewActivity view = (SettingsViewActivity) presenter;

    view.setModel(model);
    view.setSaveCommand(saveCommand);
    view.setAddFacebookCommand(addFacebookCommand);
    view.setBackCommand(backCommand);
    view.setResetCommand(resetCommand);
    view.setChatSupportCommand(chatSupportCommand);
    view.setResetFacebookPasswordCommand(resetFacebookPasswordCommand);
    view.setSecurityOptionCommand(securityOptionCommand);
    view.setEditAccountCommand(editAccountCommand);
    view.setNotificationSettingCommand(notificationSettingCommand);
  }

  @Override
  public Class getViewClass() {
    return SettingsViewActivity.class;
  }

  @Override
  public void setResetCommand(Command command) {
    this.resetCommand = command;

  }

  @Override
  public void setChatSupportCommand(Command command) {
    this.chatSupportCommand = command;
  }

  @Override
  public void setResetFacebookPasswordCommand(Command command) {
    this.resetFacebookPasswordCommand = command;
  }

  @Override
  public Object getState() {
    return null;
  }

  @Override
  public void setState(Object state) {
  }

  @Override
  public void setSecurityOptionCommand(Command setSecurityOptionCommand) {
    this.securityOptionCommand = setSecurityOptionCommand;
  }

  @Override
  public void setNotificationSettingCommand(Command command) {
    this.notificationSettingCommand = command;
  }

  @Override
  public void setEditAccountCommand(Command command) {
    this.editAccountCommand = command;
  }
}
