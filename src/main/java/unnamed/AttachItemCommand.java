package unnamed;

/**
 * Sends the file the view supplies to the chat.
 */
class AttachItemCommand extends ArgumentCommand {
	final ChatViewController owner;

	AttachItemCommand(ChatViewController owner) {
		this.owner = owner;
	}

	@Override
	public void execute(ValueProvider value) {
		((ChatViewModel) owner.viewModel).setTransfer((FileAttachment) value.getValue());
	}

	@Override
	public boolean canExecute(ValueProvider value) {
		return value.getValue() instanceof FileAttachment && ((ChatViewModel) owner.viewModel).hasConversation();
	}
}
