package unnamed;

/**
 * The contact editing screen: it is handed the commands to go back, save the contact, delete it
 * and block it.
 */
public interface ChatListView extends ViewInterface {

	void setBackCommand(Command backCommand);

	void setSaveCommand(Command saveCommand);

	void setDeleteContactCommand(Command deleteContactCommand);

	void setBlockContactCommand(Command blockContactCommand);
}
