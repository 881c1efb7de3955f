/*
 * Binds a call screen to its controller and commands. The setters and onDataChanged only store the
 * controller and commands in fields, and onAttached pushes all of them into the CallViewActivity
 * presenter in one pass. Values must therefore be stored before attachment, because these setters
 * forward nothing to an activity that is already attached.
 */
package unnamed;

import com.tellevel.astrachat.views.chat.CallViewActivity;

public class CallActivityBinder extends com.tellevel.astrachat.views.ViewBase implements CallView {

    private CallController callViewModel;
    private Command acceptCallCommand;
    private Command rejectCallCommand;
    private Command endCallCommand;
    private Command muteCommand;
    private Command unMuteCommand;
    private Command speakerCommand;
    private Command disableSpeakerCommand;
    private Command terminateCommand;
    private Command callCommand;

    @Override
    protected void onAttached() {
        // The inherited presenter must be a CallViewActivity, or this cast throws
        // ClassCastException.
        CallViewActivity view = (CallViewActivity) presenter;
        view.setModel(callViewModel);
        view.setCallCommand(callCommand);
        view.setAcceptCallCommand(acceptCallCommand);
        view.setRejectCallCommand(rejectCallCommand);
        view.setEndCallCommand(endCallCommand);
        view.setMuteCommand(muteCommand);
        view.setUnMutedCommand(unMuteCommand);
        view.setSpeakerCommand(speakerCommand);
        view.setDisableSpeakerCommand(disableSpeakerCommand);
        view.setTerminateCommand(terminateCommand);
    }

    @Override
    public Class getViewClass() {
        // Names the activity class that hosts this binder, which matches the cast in onAttached.
        return CallViewActivity.class;
    }

    @Override
    public void onDataChanged(ControllerModel model) {
        // Any model that is not a CallController fails with IllegalArgumentException before attach
        // runs, so a wrong model is never registered.
        if(!(model instanceof CallController)) {
            throw new IllegalArgumentException("Expected an instance of CallViewModel.");
        } else {
            // Registers this binder with the model, then keeps the model; onAttached later hands
            // this stored reference to the activity.
            model.attach(this);
            callViewModel = (CallController)model;
        }
    }

    @Override
    public void setCallCommand(Command command) {
        callCommand = command;
    }

    @Override
    public void setAcceptCallCommand(Command command) {
        acceptCallCommand = command;
    }

    @Override
    public void setRejectCallCommand(Command command) {
        rejectCallCommand = command;
    }

    @Override
    public void setEndCallCommand(Command command) {
        endCallCommand = command;
    }

    @Override
    public void setMuteCommand(Command command) {
        muteCommand = command;
    }

    @Override
    public void setUnMuteCommand(Command command) {
        unMuteCommand = command;
    }

    @Override
    public void setSpeakerCommand(Command command) {
        speakerCommand = command;
    }

    @Override
    public void setDisableSpeakerCommand(Command command) {
        disableSpeakerCommand = command;
    }

    @Override
    public void setTerminateCommand(Command command) {
        terminateCommand = command;
    }
}
