/*
 * Builds a new InvitePromptProvider for the roster screen on each call, wiring in the invite and
 * purchase commands, the guest account, a shared account cache and the roster state.
 */
package com.tellevel.mangga.views.roster;

import app.wizard.AccountCache;

import com.tellevel.astrachat.views.roster.InvitePromptProvider;
import com.tellevel.astrachat.views.roster.PromptProvider;
import com.tellevel.astrachat.views.roster.RosterViewActivity;

import unnamed.AppConfig;

public class ManggaRosterViewActivity extends RosterViewActivity {
	/**
	 * Static, so every instance of this activity shares one cache.
	 */
	private static AccountCache manager;

	@Override
	protected PromptProvider getNotificationQueue() {
		final InvitePromptProvider queue = new InvitePromptProvider();
		queue.setResources(getResources());
		queue.setPhonebookAction(invitePhonebookCommand);
		queue.setFacebookAction(inviteFacebookCommand);
		queue.setDispatcher(purchaseSubscriptionCommand);
		queue.setSubscription(model.findGuestAccount());
		// Created from the main account found on the first call, then reused by later calls.
		if (manager == null) {
			manager = new AccountCache(model.findMainAccount());
		}
		queue.setSubscriptionInfo(manager);
		queue.setEnabled(model.getRosterState());
		queue.setPreferences(AppConfig.getInstance());
		return queue;
	}
}
