/*
 * Connects the welcome model and register command to WelcomeViewActivity. onDataChanged rejects a
 * null or wrongly typed model, stores it and attaches this binder to it. onAttached forwards the
 * model and command to the activity when a presenter exists. The binder keeps no view state, so
 * getState returns null.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;
import unnamed.WelcomeView;
import unnamed.WelcomeViewModel;

public class WelcomeViewBinder extends ViewBase implements WelcomeView {
	private WelcomeViewModel model;
	private Command registerCommand;

	@Override
	public void onDataChanged(ControllerModel m) {
		// The null check comes first so a missing model raises its own error; instanceof alone
		// would report null as a wrong type.
		if(m == null) throw new NullPointerException("Model was new in Welcome View");
		if(!(m instanceof WelcomeViewModel)) throw new IllegalArgumentException("Model must be of type WelcomeViewModel");

		this.model = (WelcomeViewModel)m;
		m.attach(this);
	}

	@Override
	protected void onAttached() {
		WelcomeViewActivity activity = (WelcomeViewActivity) presenter;
		// Casting null succeeds in Java, so this check makes the method do nothing when no
		// presenter is attached.
		if(activity != null) {
			activity.setModel(model);
			activity.setRegisterCommand(registerCommand);
		}
	}

	@Override
	public Class getViewClass() {
		return WelcomeViewActivity.class;
	}

	@Override
	public Object getState() {
		return null;
	}

	@Override
	public void setState(Object o) {

	}

	@Override
	public void setTosCommand(Command tos_command1) {
	}

	@Override
	public void setPrivacyCommand(Command privacy_command1) {
	}

	@Override
	public void setSkipCommand(Command skip_command1) {
	}

	@Override
	public void setRegisterCommand(Command register_command1) {
		this.registerCommand = register_command1;
	}
}
