/*
 * Binds a FacebookLoginModel and four commands to FacebookSetupViewActivity. The setters only
 * store the commands, onDataChanged checks, stores and attaches to the model, and onAttached hands
 * all of them to the activity. Commands and model must be set before onAttached runs, or the
 * activity receives nulls.
 */
package com.tellevel.astrachat.views.setup.facebook;

import app.facebook.FacebookLoginModel;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;

public class FacebookSetupBinder extends ViewBase implements FacebookCommandTarget {
	
	private FacebookLoginModel model;
	private Command signInCommand;
	private Command skipCommand;
	private Command backCommand;
	private Command saveCommand;

	
	@Override
	public void onDataChanged(ControllerModel model) {
		// Any other model type raises IllegalArgumentException naming its class, and the stored
		// model is left unchanged.
		if (!(model instanceof FacebookLoginModel)) throw new IllegalArgumentException("model is of wrong type: "+model.getClass().getName());
		this.model = (FacebookLoginModel)model;
		this.model.attach(this);
	}

	@Override
	protected void onAttached() {
		// presenter must be the activity that getViewClass names, or this cast throws
		// ClassCastException.
		FacebookSetupViewActivity vd = (FacebookSetupViewActivity)presenter;
		vd.setBackCommand(backCommand);
		vd.setSignInCommand(signInCommand);
		vd.setSkipCommand(skipCommand);
		vd.setSaveCommand(saveCommand);
		vd.setModel(model);
		
	}
	
	@Override
	public Class getViewClass() {
		return FacebookSetupViewActivity.class;
	}
	
	@Override
	public void setSignInCommand(Command command) {
		signInCommand = command;
	}
	
	@Override
	public void setSkipCommand(Command command) {
		skipCommand = command;
	}
	
	@Override
	public void setBackCommand(Command command) {
		this.backCommand = command;
	}
	
	@Override
	public void setSaveCommand(Command command) {
		this.saveCommand = command;
		
	}


}
