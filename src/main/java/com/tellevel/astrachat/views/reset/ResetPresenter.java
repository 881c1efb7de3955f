/*
 * Passes a ShutdownWatchdog model and a wipe command to ResetActivity. onDataChanged stores the
 * model and attaches this presenter to it, setWipeCommand stores the command, and onAttached
 * copies both onto the activity. Both must be set before onAttached runs, or the activity receives
 * null.
 */
package com.tellevel.astrachat.views.reset;

import app.session.ShutdownWatchdog;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;

/**
 * Presenter for the Reset activity - here we supply the model and the wipe
 * command to the activity.
 */
public class ResetPresenter extends ViewBase implements ResetPresenterContract {

	private ShutdownWatchdog model;
	
	private Command wipeCommand;

	@Override
	public void onDataChanged(ControllerModel model) {
		if (model instanceof ShutdownWatchdog) {
			this.model = (ShutdownWatchdog)model;
			
			this.model.attach(this);
		} else {
			// Any other model type is rejected at once instead of failing later in the activity.
			throw new IllegalArgumentException("Model was of wrong type: " + model.getClass().getName());
		}
	}
	
	@Override
	protected void onAttached() {
		ResetActivity activity = (ResetActivity)presenter;
		
		activity.setModel(model);
		activity.setWipeCommand(wipeCommand);
	}
	
	@Override
	public Class getViewClass() {
		return ResetActivity.class;
	}
	
	@Override
	public void setWipeCommand(Command wipeCommand) {
		this.wipeCommand = wipeCommand;
	}
	


}
