package unnamed;

/**
 * The chat screen as its controller sees it: the view is handed the chat's commands and the
 * listener for the text being composed. The view implements the short names; the controller sets
 * the commands through the named setters, each of which hands on to one of them.
 */
public interface ChatView extends ViewInterface {

	void start(ArgumentCommand sendCommand);

	void open(ArgumentCommand downloadFileCommand);

	void close(ArgumentCommand openFileCommand);

	void suspend(ArgumentCommand cancelCommand);

	void resume(ArgumentCommand pasteCommand);

	void pause(ArgumentCommand photoCommand);

	void stop(Command uploadFileCommand);

	void openAlt(Command endChatCommand);

	void closeAlt(Command editCommand);

	void suspendAlt(Command clearCommand);

	void resumeAlt(Command backCommand);

	void begin(ArgumentCommand attachItemCommand);

	void register(ChatViewListener listener);

	void finish(ArgumentCommand setContactAndAccountCommand);

	void pauseAlt(Command updateContactCommand);

	void beginAlt(Command deleteContactCommand);

	void finishAlt(Command blockContactCommand);

	void dispose(ArgumentCommand setBurnTimeCommand);

	void disposeAlt(Command callCommand);

	default void setSendCommand(ArgumentCommand command) {
		start(command);
	}

	default void setDownloadCommand(ArgumentCommand command) {
		open(command);
	}

	default void setStickerMenuCommand(ArgumentCommand command) {
		close(command);
	}

	default void setCancelCommand(ArgumentCommand command) {
		suspend(command);
	}

	default void setPasteCommand(ArgumentCommand command) {
		resume(command);
	}

	default void setPhotoCommand(ArgumentCommand command) {
		pause(command);
	}

	default void setAttachCommand(Command command) {
		stop(command);
	}

	default void setRecordCommand(Command command) {
		openAlt(command);
	}

	default void setEditCommand(Command command) {
		closeAlt(command);
	}

	default void setClearCommand(Command command) {
		suspendAlt(command);
	}

	default void setOpenTargetCommand(Command command) {
		resumeAlt(command);
	}

	default void setAttachItemCommand(ArgumentCommand command) {
		begin(command);
	}

	default void setSelectionCommand(ArgumentCommand command) {
		finish(command);
	}

	default void setOpenContactsCommand(Command command) {
		pauseAlt(command);
	}

	default void setOpenCameraCommand(Command command) {
		beginAlt(command);
	}

	default void setOpenFileCommand(Command command) {
		finishAlt(command);
	}

	default void setStickerCommand(ArgumentCommand command) {
		dispose(command);
	}

	default void setRouteCommand(Command command) {
		disposeAlt(command);
	}
}
