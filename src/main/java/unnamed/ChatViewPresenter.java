package unnamed;

import com.tellevel.astrachat.views.ViewBase;
import com.tellevel.astrachat.views.chat.ChatViewActivity;

/**
 * Stores the commands delivered through the ChatView callbacks and passes them all to
 * ChatViewActivity when attached. The callback names do not match what is stored: start gives
 * send, open gives download file, close gives open file, stop gives upload file, openAlt gives end
 * chat, resumeAlt gives back, finish gives contact and account, pauseAlt gives update contact,
 * beginAlt gives delete contact, finishAlt gives block contact, dispose gives burn time, and
 * disposeAlt gives call. Callbacks with empty bodies drop their argument.
 */
public class ChatViewPresenter extends ViewBase implements ChatView {

	private ChatViewModel model;
	private ArgumentCommand sendCommand;
	private ArgumentCommand downloadFileCommand;
	private ArgumentCommand openFileCommand;
	private Command uploadFileCommand;
	private Command endChatCommand;
	private Command backCommand;
	private ArgumentCommand setContactAndAccountCommand;
	private Command updateContactCommand;
	private Command deleteContactCommand;
	private Command blockContactCommand;
	private ArgumentCommand setBurnTimeCommand;
	private Command callCommand;

	@Override
	public void onDataChanged(ControllerModel aViewModel) {
		// Rejects other model types before attaching, so a bad model is never attached.
		if(!(aViewModel instanceof ChatViewModel)) {
			throw new IllegalArgumentException("Expected an instance of ChatViewModel.");
		}
		aViewModel.attach(this);
		model = (ChatViewModel) aViewModel;
	}

	@Override
	public void start(ArgumentCommand sendCommand) {
		this.sendCommand = sendCommand;
	}

	@Override
	public void open(ArgumentCommand aDownloadFileCommand) {
		this.downloadFileCommand = aDownloadFileCommand;
	}

	@Override
	public void close(ArgumentCommand openFileCommand) {
		this.openFileCommand = openFileCommand;
	}

	@Override
	public void suspend(ArgumentCommand aBeginChatCommand) {
	}

	@Override
	public void resume(ArgumentCommand aSendCommand) {
	}

	@Override
	public void pause(ArgumentCommand aDeleteCommand) {
	}

	@Override
	public void stop(Command uploadFileCommand) {
		this.uploadFileCommand = uploadFileCommand;
	}

	@Override
	public void openAlt(Command aEndChatCommand) {
		this.endChatCommand = aEndChatCommand;
	}

	@Override
	public void closeAlt(Command aDownloadFileCommand) {
	}

	@Override
	public void suspendAlt(Command aEndChatCommand) {
	}

	@Override
	public void resumeAlt(Command aOptionsCommand) {
		this.backCommand = aOptionsCommand;
	}

	@Override
	public void begin(ArgumentCommand aSetTargetAndReturnCommand) {
	}

	@Override
	public void register(ChatViewListener aCommandRegistry) {
	}

	@Override
	public void finish(ArgumentCommand aSetContactAndAccountCommand) {
		this.setContactAndAccountCommand = aSetContactAndAccountCommand;
	}

	@Override
	public void pauseAlt(Command aUpdateContactCommand) {
		this.updateContactCommand = aUpdateContactCommand;
	}

	@Override
	public void beginAlt(Command aDeleteContactCommand) {
		this.deleteContactCommand = aDeleteContactCommand;
	}

	@Override
	public void finishAlt(Command aBlockContactCommand) {
		this.blockContactCommand = aBlockContactCommand;
	}

	@Override
	public void dispose(ArgumentCommand aSetBurnTimeCommand) {
		this.setBurnTimeCommand = aSetBurnTimeCommand;
	}

	@Override
	public void disposeAlt(Command aCallCommand) {
		this.callCommand = aCallCommand;
	}

	@Override
	protected void onAttached() {
		// Any command whose callback has not run yet is passed on as null.
		ChatViewActivity activity = (ChatViewActivity) presenter;
		activity.setModel(model);
		activity.setSendCommand(sendCommand);
		activity.setDownloadFileCommand(downloadFileCommand);
		activity.setOpenFileCommand(openFileCommand);
		activity.setUploadFileCommand(uploadFileCommand);
		activity.setEndChatCommand(endChatCommand);
		activity.setBackCommand(backCommand);
		activity.setSetContactAndAccountCommand(setContactAndAccountCommand);
		activity.setUpdateContactCommand(updateContactCommand);
		activity.setDeleteContactCommand(deleteContactCommand);
		activity.setBlockContactCommand(blockContactCommand);
		activity.setSetBurnTimeCommand(setBurnTimeCommand);
		activity.setCallCommand(callCommand);
	}

	@Override
	public Class getViewClass() {
		return ChatViewActivity.class;
	}
}
