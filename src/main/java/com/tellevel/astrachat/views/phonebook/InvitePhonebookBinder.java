/*
 * Connects an invite contacts model and two commands to InvitePhonebookActivity. onDataChanged
 * checks and stores the model and attaches this binder to it. onAttached then copies the model and
 * both commands into the presenter. Commands set after onAttached has run do not reach that
 * presenter.
 */
package com.tellevel.astrachat.views.phonebook;

import app.phonebook.PhonebookSource;
import app.contacts.InviteContactsModel;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ControllerModel;

public class InvitePhonebookBinder extends ViewBase implements PhonebookSource
	{
		private ArgumentCommand sendInvitationCommand;

		private Command backCommand;

		private InviteContactsModel model;

		@Override
		public void onDataChanged(final ControllerModel model)
			{
				// Any other model type is rejected before anything is stored or attached.
				if (!(model instanceof InviteContactsModel))
					{
						throw new IllegalArgumentException("model is of wrong type");
					}
				this.model = (InviteContactsModel) model;
				model.attach(this);
			}

		@Override
		protected void onAttached()
			{
				// The presenter is cast to the class that getViewClass returns.
				final InvitePhonebookActivity presenter = (InvitePhonebookActivity) this.presenter;

				presenter.setModel(InvitePhonebookBinder.this.model);
				presenter.setSendInvitationCommand(this.sendInvitationCommand);
				presenter.setBackCommand(this.backCommand);
			}

		@Override
		public Class getViewClass()
			{
				return InvitePhonebookActivity.class;
			}

		@Override
		public void setBackCommand(final Command backCommand)
			{
				this.backCommand = backCommand;
			}

		@Override
		public void setSendInvitationCommand(final ArgumentCommand sendInvitationCommand)
			{
				this.sendInvitationCommand = sendInvitationCommand;
			}
	}
