/*
 * Send command for the chat text. It checks that its argument holds a String and passes non-empty
 * text to the view model's findItem. It is enabled only with text present and an open
 * conversation.
 */
package unnamed;

import util.StringUtils;

class SendTextCommand extends ArgumentCommand {
	final ChatViewController owner;
	
	SendTextCommand(ChatViewController owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute(final ValueProvider modelBoundObject) {
		if (modelBoundObject == null) {
			throw new NullPointerException("attempt to pass a Null modelBoundObject into sendCommand in ChatViewController");
		}
		
		final Object parm = modelBoundObject.getValue();
		// Null or a non-String value raises NullPointerException.
		if (parm == null || !(parm instanceof String)) {
			throw new NullPointerException("attempt to pass invalid data into sendCommand in ChatViewController: " + parm);
		}
		
		final String invocationParameter = (String) parm;

		if (!StringUtils.isEmpty(invocationParameter)) {
			((ChatViewContract)owner.viewModel).findItem(invocationParameter);
		}
	}

	@Override
	public boolean canExecute(final ValueProvider modelBoundObject) {
		// Calling onTextChanged here refreshes the owner's hasText from the given value before it
		// is read.
		owner.onTextChanged((String)modelBoundObject.getValue());
		return owner.hasText && ((ChatViewModel)owner.viewModel).hasConversation();
	}
}
