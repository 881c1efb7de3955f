package com.tellevel.astrachat.views.contact;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The share screen as its presenter sees it: the share model (onDataChanged), the command that
 * sends to the chosen contacts and the one that goes back.
 */
public interface SendMessageViewPort extends ViewInterface {
	void setSendInvitationCommand(Command command);

	void setBackCommand(Command command);
}
