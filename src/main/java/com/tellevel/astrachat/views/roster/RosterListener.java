package com.tellevel.astrachat.views.roster;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The roster screen as its presenter sees it: the model (onDataChanged), the page to open and one
 * command per roster action.
 */
public interface RosterListener extends ViewInterface {
    void setNewChatCommand(Command command);

    void setOpenChatCommand(ArgumentCommand command);

    void setCallCommand(ArgumentCommand command);

    void setDeleteChatCommand(ArgumentCommand command);

    void setAddContactCommand(ArgumentCommand command);

    void setUpdateContactCommand(ArgumentCommand command);

    void setDeleteContactCommand(ArgumentCommand command);

    void setBlockContactCommand(ArgumentCommand command);

    void setEditProfileCommand(ArgumentCommand command);

    void setSettingsCommand(Command command);

    void setPurchaseSubscriptionCommand(ArgumentCommand command);

    void setRefreshPhonebookCommand(Command command);

    void setInvitePhonebookCommand(Command command);

    void setInviteFacebookCommand(Command command);

    void setAcceptSubscriptionCommand(ArgumentCommand command);

    void setCancelSubscriptionCommand(ArgumentCommand command);

    void setRejectSubscriptionCommand(ArgumentCommand command);

    void setMarkReadCommandAll(ArgumentCommand command);

    void setMarkReadAllCommandAll(Command command);

    void setCurrentPageIndex(int index);
}
