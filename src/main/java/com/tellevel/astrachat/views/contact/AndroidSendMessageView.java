/*
 * Hands a ShareContactModel and two commands to the SendMessageActivity screen. onDataChanged
 * type-checks and stores the model, then attaches this view to it, and the setters only store
 * their commands. onAttached later casts the presenter to SendMessageActivity and forwards all
 * three, so commands not set by then reach the activity as null.
 */
package com.tellevel.astrachat.views.contact;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;
import unnamed.ShareContactModel;

public class AndroidSendMessageView extends ViewBase implements SendMessageViewPort
{

	private ShareContactModel model;
	private Command sendInvitationCommand;
	private Command backCommand;

	@Override
	public void onDataChanged(ControllerModel model)
	{
		// Null or any other model type throws before the field is touched, so the previous model
		// stays in place.
		if (!(model instanceof ShareContactModel))
		{
			throw new IllegalArgumentException("model is of wrong type");
		}
		this.model = (ShareContactModel) model;
		model.attach(this);
	}

	@Override
	protected void onAttached()
	{
		SendMessageActivity sendMessageActivity = (SendMessageActivity) presenter;
		sendMessageActivity.setModel(model);
		sendMessageActivity.setBackCommand(backCommand);
		sendMessageActivity.setSendInvitationCommand(sendInvitationCommand);
	}

	@Override
	public Class getViewClass()
	{
		return SendMessageActivity.class;
	}

	@Override
	public void setSendInvitationCommand(Command sendInvitationCommand)
	{
		this.sendInvitationCommand = sendInvitationCommand;
	}

	@Override
	public void setBackCommand(Command backCommand)
	{
		this.backCommand = backCommand;
	}
}
