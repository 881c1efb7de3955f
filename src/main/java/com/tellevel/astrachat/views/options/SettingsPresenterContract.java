package com.tellevel.astrachat.views.options;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The settings screen: the commands it leaves through, each bound by OptionsPresenter.
 */
public interface SettingsPresenterContract extends ViewInterface {
	void setSaveCommand(Command command);

	void setAddFacebookCommand(Command command);

	void setBackCommand(Command command);

	void setResetCommand(Command command);

	void setChatSupportCommand(Command command);

	void setResetFacebookPasswordCommand(Command command);

	void setSecurityOptionCommand(Command command);

	void setEditAccountCommand(Command command);

	void setNotificationSettingCommand(Command command);
}
