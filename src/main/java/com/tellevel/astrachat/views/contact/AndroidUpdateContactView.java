/*
 * Collects a ContactRouteModel and four commands (back, save, delete, block) for
 * UpdateContactViewActivity. onDataChanged rejects other model types and attaches this view to the
 * model, and the setters only store. onAttached casts the presenter and forwards the model and
 * commands, so any command not set before attachment arrives as null.
 */
package com.tellevel.astrachat.views.contact;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.ChatListView;
import unnamed.Command;
import unnamed.ContactRouteModel;
import unnamed.ControllerModel;

public class AndroidUpdateContactView extends ViewBase implements ChatListView
{

	private Command backCommand;
	private Command saveCommand;
	private Command deleteContactCommand;
	private Command blockContactCommand;

	private ContactRouteModel model;

	@Override
	public void onDataChanged(ControllerModel model)
	{
		if (!(model instanceof ContactRouteModel))
		{
			throw new IllegalArgumentException("AndroidUpdateContactView.bind");
		}
		// The view attaches to the model before the field is assigned, and a null or mistyped
		// model has already thrown above.
		model.attach(this);

		this.model = (ContactRouteModel) model;
	}

	@Override
	public void setBackCommand(Command backCommand)
	{
		this.backCommand = backCommand;
	}

	@Override
	public void setSaveCommand(Command saveCommand)
	{
		this.saveCommand = saveCommand;
	}

	@Override
	protected void onAttached()
	{
		// The cast works only when the presenter is an UpdateContactViewActivity, the class
		// getViewClass reports.
		UpdateContactViewActivity updateActivity = (UpdateContactViewActivity) presenter;
		updateActivity.setModel(model);
		updateActivity.setBackCommand(backCommand);
		updateActivity.setSaveCommand(saveCommand);
		updateActivity.setDeleteContactCommand(deleteContactCommand);
		updateActivity.setBlockContactCommand(blockContactCommand);
	}

	@Override
	public Class getViewClass()
	{
		return UpdateContactViewActivity.class;
	}

	@Override
	public void setDeleteContactCommand(Command deleteContactCommand)
	{
		this.deleteContactCommand = deleteContactCommand;
	}

	@Override
	public void setBlockContactCommand(Command blockContactCommand)
	{
		this.blockContactCommand = blockContactCommand;
	}
}
