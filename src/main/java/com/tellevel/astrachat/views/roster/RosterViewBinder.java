/*
 * Collects a ContactActionsModel, the roster's commands and the current page index as they are
 * handed in. When the view attaches, it passes them all to the RosterViewActivity presenter.
 * onDataChanged stores the model and attaches this binder to it, while every setter only stores
 * its value. onAttached copies each stored value to the presenter and finally asks it to refresh
 * from the model. Values set before attachment therefore reach the view; anything left unset
 * arrives as null, or 0 for the page index.
 */
package com.tellevel.astrachat.views.roster;

import com.tellevel.astrachat.views.ViewBase;
import app.contacts3.ContactActionsModel;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ControllerModel;

/**
 * Receives its commands through the RosterListener setters and runs none of them itself; it only
 * forwards them.
 */
public class RosterViewBinder extends ViewBase implements RosterListener {

    /**
     * Each field holds whatever was last set and stays null until then. onAttached reads all of
     * them.
     */
    private ContactActionsModel     model;
    private ArgumentCommand addContactCommand;
    private Command         newChatCommand;
    private ArgumentCommand openChatCommand;
    private ArgumentCommand callCommand;
    private ArgumentCommand deleteChatCommand;
    private ArgumentCommand updateContactCommand;
    private ArgumentCommand deleteContactCommand;
    private ArgumentCommand blockContactCommand;
    private ArgumentCommand editProfileCommand;
    private Command         settingsCommand;
    private ArgumentCommand purchaseSubscriptionCommand;
    private Command         refreshPhonebookCommand;
    private Command         invitePhonebookCommand;
    private Command         inviteFacebookCommand;
    /**
     * Stays 0 until setCurrentPageIndex runs.
     */
    private int             currentPageIndex;
    private ArgumentCommand acceptSubscriptionCommand;
    private ArgumentCommand cancelSubscriptionCommand;
    private ArgumentCommand rejectSubscriptionCommand;
    private ArgumentCommand markReadCommand;
    private Command         markReadAllCommand;

    @Override
    public void onDataChanged(ControllerModel model) {
        // Any other model type is rejected with IllegalArgumentException before anything is
        // stored.
        if (!(model instanceof ContactActionsModel)) {
            throw new IllegalArgumentException("wrong type of model in " + getClass().getName());
        }

        this.model = (ContactActionsModel)model;
        // The binder attaches itself to each model it receives, every time a model arrives.
        this.model.attach(this);
    }

    @Override
    public void setNewChatCommand(Command command) {
        this.newChatCommand = command;
    }

    @Override
    public void setOpenChatCommand(ArgumentCommand command) {
        this.openChatCommand = command;
    }

    @Override
    public void setCallCommand(ArgumentCommand command) {
        this.callCommand = command;
    }

    @Override
    public void setDeleteChatCommand(ArgumentCommand command) {
        this.deleteChatCommand = command;
    }

    @Override
    public void setAddContactCommand(ArgumentCommand command) {
        this.addContactCommand = command;
    }

    @Override
    public void setUpdateContactCommand(ArgumentCommand command) {
        this.updateContactCommand = command;
    }

    @Override
    public void setDeleteContactCommand(ArgumentCommand command) {
        this.deleteContactCommand = command;
    }

    @Override
    public void setBlockContactCommand(ArgumentCommand command) {
        this.blockContactCommand = command;
    }

    @Override
    public void setEditProfileCommand(ArgumentCommand command) {
        this.editProfileCommand = command;
    }

    @Override
    public void setSettingsCommand(Command command) {
        this.settingsCommand = command;
    }

    @Override
    public void setPurchaseSubscriptionCommand(ArgumentCommand command) {
        this.purchaseSubscriptionCommand = command;
    }

    @Override
    public void setRefreshPhonebookCommand(Command command) {
        this.refreshPhonebookCommand = command;
    }

    @Override
    public void setInvitePhonebookCommand(Command inviteCommand) {
        this.invitePhonebookCommand = inviteCommand;
    }

    @Override
    public void setInviteFacebookCommand(Command inviteCommand) {
        this.inviteFacebookCommand = inviteCommand;
    }

    @Override
    public void setAcceptSubscriptionCommand(ArgumentCommand command) {
        this.acceptSubscriptionCommand = command;
    }

    @Override
    public void setCancelSubscriptionCommand(ArgumentCommand command) {
        this.cancelSubscriptionCommand = command;
    }

    @Override
    public void setRejectSubscriptionCommand(ArgumentCommand command) {
        this.rejectSubscriptionCommand = command;
    }

    @Override
    protected void onAttached() {
        // The presenter is cast to the class that getViewClass names, so a presenter of another
        // type fails with ClassCastException.
        RosterViewActivity view = (RosterViewActivity)this.presenter;

        view.setModel(this.model);
        view.setAddContactCommand(this.addContactCommand);
        view.setDeleteContactCommand(this.deleteContactCommand);
        view.setBlockContactCommand(this.blockContactCommand);
        view.setDeleteChatCommand(this.deleteChatCommand);
        view.setEditProfileCommand(this.editProfileCommand);
        view.setRefreshPhonebookCommand(this.refreshPhonebookCommand);
        view.setNewChatCommand(this.newChatCommand);
        view.setOpenChatCommand(this.openChatCommand);
        view.setCallCommand(this.callCommand);
        view.setPurchaseSubscriptionCommand(this.purchaseSubscriptionCommand);
        view.setSettingsCommand(this.settingsCommand);
        view.setUpdateContactCommand(this.updateContactCommand);
        view.setCurrentPageIndex(this.currentPageIndex);
        view.setInvitePhonebookCommand(this.invitePhonebookCommand);
        view.setInviteFacebookCommand(this.inviteFacebookCommand);
        view.setAcceptSubscriptionCommand(this.acceptSubscriptionCommand);
        view.setCancelSubscriptionCommand(this.cancelSubscriptionCommand);
        view.setRejectSubscriptionCommand(this.rejectSubscriptionCommand);
        view.setMarkReadCommand(this.markReadCommand);
        view.setMarkReadAllCommand(this.markReadAllCommand);
        // Called last, so the view refreshes only after the model and every command are in place.
        view.updateViewFromModel();
    }

    @Override
    public Class getViewClass() {
        // The view class created for this binder; it must stay in step with the cast in
        // onAttached.
        return RosterViewActivity.class;
    }

    @Override
    public void setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
    }

    @Override
    public void setMarkReadCommandAll(ArgumentCommand command) {
        // The ArgumentCommand given here becomes markReadCommand and reaches the view through
        // setMarkReadCommand.
        this.markReadCommand = command;
    }

    @Override
    public void setMarkReadAllCommandAll(Command command) {
        // Stored as markReadAllCommand and handed on through setMarkReadAllCommand.
        this.markReadAllCommand = command;
    }
}
