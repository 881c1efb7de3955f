/*
 * Connects an edit-profile model and its commands to EditProfileViewActivity. The setters store
 * commands, and onDataChanged accepts only an EditProfileModel, keeps it and attaches this binder
 * to it. Once the activity is the presenter, onAttached hands it the stored model plus the save
 * and back commands. Saving and restoring view state is passed through to the presenter.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;
import unnamed.EditProfileView;
import unnamed.EditProfileModel;

public class EditProfileViewBinder extends ViewBase implements EditProfileView {
	private EditProfileModel model;
	private Command profileCommand;
	private Command saveCommand;
	private Command backCommand;

	@Override
	public Object getState() {
		// Returns null while no presenter is attached, so state can be asked for before the
		// activity exists.
		return presenter != null ? presenter.saveState() : null;
	}

	@Override
	public void setState(Object state) {
		presenter.resumeState(state);
	}

	@Override
	public void onDataChanged(ControllerModel model) {
		// Type is checked before the cast so a wrong model fails with a clear message instead of a
		// ClassCastException.
		if(!(model instanceof EditProfileModel)) throw new IllegalArgumentException("model was of wrong type");
		this.model = (EditProfileModel)model;

		this.model.attach(this);
	}

	@Override
	public void setProfileCommand(Command profile_command1) {
		this.profileCommand = profile_command1;
	}

	@Override
	public void setAvatarCommand(Command set_avatar_command1) {

	}


	@Override
	public void setSaveCommand(Command save_command1) {
		this.saveCommand = save_command1;
	}


	@Override
	public void setBackCommand(Command back_command1) {
		this.backCommand = back_command1;
	}

	@Override
	protected void onAttached() {
		// The cast relies on the presenter being the class that getViewClass returns; the setters
		// must have run before attachment or the activity receives null commands.
		final EditProfileViewActivity activity = (EditProfileViewActivity) presenter;
		activity.setModel(model);
		activity.setSaveCommand(saveCommand);
		activity.setBackCommand(backCommand);
	}

	@Override
	public Class getViewClass() {
		return EditProfileViewActivity.class;
	}
}
