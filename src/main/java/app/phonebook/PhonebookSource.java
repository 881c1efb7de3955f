package app.phonebook;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The invite-phonebook screen as its presenter sees it: the contacts model (onDataChanged), a
 * back command and the command that sends the invitation to the chosen numbers.
 */
public interface PhonebookSource extends ViewInterface {
	void setBackCommand(Command command);

	void setSendInvitationCommand(ArgumentCommand command);
}
