/*
 * Connects a registration model and a set of commands to the screen's activity. The onStickerEvent
 * callbacks each store one Command in its own field, and onDataChanged checks and stores the
 * RegistrationModel and attaches this view to it. When the view is attached, onAttached casts the
 * presenter to the activity class named by getViewClass and hands it the model and every command.
 * Saved state is the model itself, and restoring it goes back through onDataChanged.
 */
package com.tellevel.astrachat.views.setup.mangga;

import com.tellevel.astrachat.views.ViewBase;

import unnamed.Command;
import unnamed.ControllerModel;
import unnamed.RegistrationModel;
import unnamed.StickerEventListener;

public class AndroidManggaSetupView extends ViewBase implements StickerEventListener {
    /**
     * Each callback writes only its own field. A command that was never delivered reaches the
     * activity in onAttached as null.
     */
    private Command checkCodeCommand;
    private Command selectCountryCodeCommand;
    private Command requestSmsVerificationCommand;
    private Command backCommand;
    private Command cancelCommand;
    private Command saveCommand;
    private Command retryCommand;
    private Command checkPersistentDataCommand;

    private RegistrationModel model;
    private Command nextCommand;

    @Override
    public void onStickerEvent7(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    @Override
    public void onStickerEvent8(Command retryCommand) {
        this.retryCommand = retryCommand;
    }

    @Override
    public void onStickerEvent5(Command backCommand) {
        this.backCommand = backCommand;
    }

    @Override
    public void onStickerEvent1(Command saveCommand) {
        this.saveCommand = saveCommand;
    }

    @Override
    public void onStickerEvent2(Command requestSmsVerificationCommand) {
        this.requestSmsVerificationCommand = requestSmsVerificationCommand;
    }

    @Override
    public void onStickerEvent3(Command checkCodeCommand) {
        this.checkCodeCommand = checkCodeCommand;
    }

    @Override
    public void onStickerEvent4(Command selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    @Override
    public void onStickerEvent6(Command checkPersistentDataCommand) {
        this.checkPersistentDataCommand = checkPersistentDataCommand;
    }

    @Override
    protected void onAttached() {
        // The cast only holds if the presenter is the class that getViewClass returns; any other
        // presenter throws ClassCastException here. The activity gets the values these fields hold
        // at this moment, so a command that arrives through an onStickerEvent call after
        // attachment changes only this view's field and never reaches the activity.
        ManggaSetupViewActivity activity = (ManggaSetupViewActivity) presenter;
        activity.setModel(model);
        activity.setRequestSmsVerificationCommand(requestSmsVerificationCommand);
        activity.setCancelCommand(cancelCommand);
        activity.setNextCommand(nextCommand);
        activity.setRetryCommand(retryCommand);
        activity.setCheckCodeCommand(checkCodeCommand);
        activity.setBackCommand(backCommand);
        activity.setSaveCommand(saveCommand);
        activity.setSelectCountryCodeCommand(selectCountryCodeCommand);
        activity.setCheckPersistentDataCommand(checkPersistentDataCommand);
    }

    @Override
    public void onDataChanged(ControllerModel model) {
        // Null is rejected up front with its own message, before the type check can turn it into
        // an IllegalArgumentException.
        if (model == null) {
            throw new NullPointerException("model null in AndroidManggaSetupView.bind");
        }
        if (!(model instanceof RegistrationModel)) {
            throw new IllegalArgumentException();
        }
        this.model = (RegistrationModel) model;
        // Every call attaches again, and that includes each restore through setState, so one model
        // can receive this view more than once.
        this.model.attach(this);
    }

    @Override
    public Object getState() {
        // The saved state is the live model object, not a snapshot of its fields.
        return model;
    }

    @Override
    public void setState(Object state) {
        // Restoring runs the same checks and attach step as a fresh bind. A state that is not a
        // ControllerModel fails the cast with ClassCastException before those checks run.
        onDataChanged((ControllerModel)state);
    }

    @Override
    public Class getViewClass() {
        return ManggaSetupViewActivity.class;
    }
}
