package unnamed;

import codec.barcode.Picture;

/**
 * Sends the picture the view supplies to the chat.
 */
class PhotoCommand extends ArgumentCommand {
	final ChatViewController owner;

	PhotoCommand(ChatViewController owner) {
		this.owner = owner;
	}

	@Override
	public void execute(ValueProvider value) {
		((ChatViewModel) owner.viewModel).sendPicture((Picture) value.getValue());
	}

	@Override
	public boolean canExecute(ValueProvider value) {
		return value.getValue() instanceof Picture && ((ChatViewModel) owner.viewModel).hasConversation();
	}
}
