/*
 * Binds a PreferenceStore model and a back command to a NotificationViewActivity. onDataChanged
 * accepts only a PreferenceStore, keeps it and attaches this presenter to it, and setBackCommand
 * stores the command. Neither value reaches the view until onAttached hands both over, so both
 * calls must come before attachment.
 */
package com.tellevel.astrachat.views.options;

import app.session.PreferenceStore;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;

public class NotificationPresenter extends ViewBase implements
    NotificationPresenterContract {

  private PreferenceStore model;

  private Command backCommand;

  @Override
  protected void onAttached() {
    NotificationViewActivity view = (NotificationViewActivity) presenter;

    view.setModel(model);
    view.setBackCommand(backCommand);

  }

  @Override
  public Class getViewClass() {
    return NotificationViewActivity.class;
  }

  @Override
  public void onDataChanged(ControllerModel model) {
    if (!(model instanceof PreferenceStore)) {
      throw new IllegalArgumentException("model was wrong type"
          + model.getClass().getName());
    }

    this.model = (PreferenceStore) model;
    this.model.attach(this);
  }

  @Override
  public void setBackCommand(Command command) {
    this.backCommand = command;
  }
}
