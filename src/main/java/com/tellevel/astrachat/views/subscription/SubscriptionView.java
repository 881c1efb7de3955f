package com.tellevel.astrachat.views.subscription;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The subscription screen: go back, or subscribe to the chosen package.
 */
public interface SubscriptionView extends ViewInterface {
	void setBackCommand(Command command);

	void setSubscribeCommand(ArgumentCommand command);
}
