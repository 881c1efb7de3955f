package com.tellevel.astrachat.views.contact;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The add-contact-by-address screen as its presenter sees it: the command that adds the entered
 * contact and the one that goes back.
 */
public interface ContactListView extends ViewInterface {
	void setSelectCommand(Command command);

	void setOpenCommand(Command command);
}
