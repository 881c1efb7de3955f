/*
 * Connects a roster screen to a ContactActionsModel. The constructor stores 27 values, 19 of them
 * ChatItem2, and createViewModel passes all of them to the model. onBindView attaches one command
 * per roster action to a RosterListener view and then sets the view's page index from the model's
 * mode. Most commands ask the model whether the action is allowed and which ChatItem2 route to
 * show, then give any non-null route to applicationContext.attachView. Argument commands read
 * their target from a ValueProvider and expect either an Account or an AccountContact pair.
 */
package unnamed;

import app.contacts3.AccountContact;
import app.contacts3.ContactActionsModel;
import com.tellevel.astrachat.views.roster.RosterListener;

public class RosterPresenter extends AbstractPresenter
{
	public RosterPresenter(ChatItem2 rosterItems, ChatItem2 onlineContacts,
			ChatItem2 offlineContacts, ChatItem2 groupItems,
			ChatItem2 pendingItems, ChatItem2 favoriteItems,
			ChatItem2 recentItems, ChatItem2 chatItems,
			ChatItem2 blockedItems, ChatItem2 mutedItems, ChatItem2 hiddenItems,
			ChatItem2 archivedItems, ChatItem2 draftItems, ChatItem2 starredItems,
			ChatItem2 sharedItems,ChatItem2 tagItems,ChatItem2 historyItems, ChatItem2 notifyItems, ChatItem2 selectedItem,
			Account[] contacts,
			ChatConnection[] groups, ChatHistoryRepository[] menuItems,
			ChatService[] actionItems, int sortMode,boolean showOffline,boolean showGroups, String[] labels)
	{
		this.rosterItems = rosterItems;
		this.onlineContacts = onlineContacts;
		this.offlineContacts = offlineContacts;
		this.groupItems = groupItems;
		this.pendingItems = pendingItems;
		this.favoriteItems = favoriteItems;
		this.recentItems = recentItems;
		this.chatItems = chatItems;
		this.blockedItems = blockedItems;
		this.mutedItems = mutedItems;
		this.hiddenItems = hiddenItems;
		this.archivedItems = archivedItems;
		this.draftItems = draftItems;
		this.starredItems = starredItems;
		this.sharedItems = sharedItems;
		this.tagItems = tagItems;
		this.historyItems = historyItems;
		this.notifyItems = notifyItems;
		this.selectedItem = selectedItem;
		this.contacts = contacts;
		this.groups = groups;
		this.menuItems = menuItems;
		this.actionItems = actionItems;
		this.sortMode = sortMode;
		this.showOffline = showOffline;
		this.showGroups = showGroups;
		
		this.labels = labels;
	}

	protected ControllerModel createViewModel()
	{
		// Arguments are passed in the constructor's own order. Because nineteen of them share the
		// type ChatItem2, swapping two would still compile, so the two parameter lists must be
		// kept aligned by hand.
		return new ContactActionsModel(rosterItems, onlineContacts, offlineContacts,
				groupItems, pendingItems, favoriteItems,recentItems,
				chatItems,blockedItems,mutedItems,hiddenItems,archivedItems, draftItems,
				starredItems, sharedItems,tagItems, historyItems, notifyItems, selectedItem,
				contacts, groups, menuItems, actionItems,
				sortMode,showOffline,showGroups,labels);
	}

	protected Class getViewClass()
	{
		return RosterListener.class;
	}

	protected void onBindView()
	{
		// Both casts throw ClassCastException unless createViewModel and getViewClass produce
		// these exact types, so those methods and these casts must change together.
		ContactActionsModel model = (ContactActionsModel) viewModel;
		RosterListener view = (RosterListener) this.view;

		bindContactMenu(view,model);
		
		bindSortAction(view,model);
		bindBlockAction(view,model);
		
		bindMoveAction(view,model);
		bindRemoveAction(view,model);
		bindCopyAction(view,model);
		
		bindAckItemAction(view,model);
		bindContactSelect(view,model);
		
		bindNewChatAction(view,model);
		bindRefreshAction(view,model);
		bindContactOpen(view,model);
		
		bindChatAction(view,model);
		bindDetailsAction(view,model);
		bindStatusAction(view,model);
		bindDeleteAction(view,model);
		bindPinAction(view,model);
		bindMuteAction(view,model);
		bindItemSelect(view,model);
		bindProfileAction(view, model);
		
		
		// This runs last, after all nineteen bind calls, and takes the index from the model's
		// getMode.
		view.setCurrentPageIndex(model.getMode());
	}

	/**
	 * getViewGroupRoute serves here only as a null test. The view attached is the selectedItem
	 * given to the constructor, and only when canViewGroup is also true.
	 */
	private void bindProfileAction(RosterListener view, final ContactActionsModel model)
	{
		view.setMarkReadAllCommandAll(new Command()
		{
			public void execute()
			{
				if(canExecute() && (model.getViewGroupRoute() != null))
					applicationContext.attachView(selectedItem);
			}

			public boolean canExecute()
			{
				return model.canViewGroup();
			}
		});
	}
	
	/**
	 * canExecute throws IllegalArgumentException for any value that is not an AccountContact,
	 * including null, because instanceof is false for null. execute calls canExecute first, so
	 * that check guards it too. Here the contact is passed before the account.
	 */
	private void bindItemSelect(RosterListener view, final ContactActionsModel model)
	{
		view.setOpenChatCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type");
				
				AccountContact con = (AccountContact)arg.getValue();
				return model.canUnblock(con.getContact(),con.getAccount());
			}

			public void execute(ValueProvider arg)
			{
				if(canExecute(arg))
				{
					AccountContact con = (AccountContact)arg.getValue();
					ChatItem2 route = model.getContactRoute(con.getContact(),con.getAccount());
					if(route != null)
						applicationContext.attachView(route);
				}
			}
		});
	}
	/**
	 * execute does not call canExecute. It asks getAddContactRoute directly and attaches only a
	 * non-null route.
	 */
	private void bindChatAction(RosterListener view, final ContactActionsModel model)
	{
		view.setSettingsCommand(new Command()
		{
			public void execute()
			{
				ChatItem2 route = model.getAddContactRoute();
				if(route != null)
					applicationContext.attachView(route);
			}

			public boolean canExecute()
			{
				return model.canAddContact();
			}
		});
	}

	/**
	 * The value is cast to Account with no instanceof test. A value of another type throws
	 * ClassCastException rather than IllegalArgumentException, and a null value reaches the model.
	 * execute does not consult hasAccount.
	 */
	private void bindContactOpen(RosterListener view, final ContactActionsModel model)
	{
		view.setPurchaseSubscriptionCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				return model.hasAccount((Account)arg.getValue());
			}

			public void execute(ValueProvider arg)
			{
				ChatItem2 route = model.getAccountInfoRoute((Account)arg.getValue());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * As with the add-contact command, execute skips canSignOut and relies on getSignOutRoute
	 * returning null to attach nothing.
	 */
	private void bindRefreshAction(RosterListener view, final ContactActionsModel model)
	{
		view.setRefreshPhonebookCommand(new Command()
		{
			public void execute()
			{
				ChatItem2 route = model.getSignOutRoute();
				if(route != null)
					applicationContext.attachView(route);
			}

			public boolean canExecute()
			{
				return model.canSignOut();
			}
		});
	}

	/**
	 * canExecute reports the boolean from getHomeRoute2, while execute uses startNewChat without
	 * checking it.
	 */
	private void bindNewChatAction(RosterListener view, final ContactActionsModel model)
	{
		view.setNewChatCommand(new Command()
		{
			public void execute()
			{
				ChatItem2 route = model.startNewChat();
				if(route != null)
					applicationContext.attachView(route);
			}

			public boolean canExecute()
			{
				return model.getHomeRoute2();
			}
		});
	}

	/**
	 * Unlike the AccountContact commands, canExecute returns false for a non-Account value instead
	 * of throwing. The && short-circuits, so canDelete only ever sees an Account. execute throws
	 * IllegalArgumentException for such values and does not call canDelete.
	 */
	private void bindContactSelect(RosterListener view, final ContactActionsModel model)
	{
		view.setEditProfileCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				// For example, a value of type AccountContact yields false here but would throw in
				// execute below.
				return (arg.getValue() instanceof Account) && model.canDelete((Account)arg.getValue());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof Account))
					throw new IllegalArgumentException("model of wrong type.");

				Account account = (Account)arg.getValue();
				ChatItem2 route = model.getDeleteAccountRoute(account);
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * Account comes before contact in both model calls. execute repeats the type check itself
	 * because it does not call canExecute.
	 */
	private void bindAckItemAction(RosterListener view, final ContactActionsModel model)
	{
		view.setUpdateContactCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.isNotGuest(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getAccountContactRoute(con.getAccount(),con.getContact());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * The pattern is the same as the previous command: canReport decides availability, and execute
	 * goes straight to getReportRoute with account first.
	 */
	private void bindCopyAction(RosterListener view, final ContactActionsModel model)
	{
		view.setAcceptSubscriptionCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canReport(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getReportRoute(con.getAccount(),con.getContact());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * canRemove and getRemoveRoute both take account first. execute runs even when canRemove would
	 * be false, unless the caller checks first.
	 */
	private void bindRemoveAction(RosterListener view, final ContactActionsModel model)
	{
		view.setBlockContactCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canRemove(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getRemoveRoute(con.getAccount(),con.getContact());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * Contact comes before account in both canIncomingCall and getIncomingCallRoute, so the pair's
	 * order differs from the remove and report commands.
	 */
	private void bindMoveAction(RosterListener view, final ContactActionsModel model)
	{
		view.setCallCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canIncomingCall(con.getContact(),con.getAccount());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getIncomingCallRoute(con.getContact(),con.getAccount());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * isValidPair gates availability and getViewProfileRoute supplies the view. Both take contact
	 * first, and execute does not consult isValidPair.
	 */
	private void bindSortAction(RosterListener view, final ContactActionsModel model)
	{
		view.setMarkReadCommandAll(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.isValidPair(con.getContact(),con.getAccount());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getViewProfileRoute(con.getContact(),con.getAccount());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * canChat and getChatRoute both take contact first, and a null route leaves the screen
	 * unchanged.
	 */
	private void bindBlockAction(RosterListener view, final ContactActionsModel model)
	{
		view.setDeleteChatCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type");
				
				AccountContact con = (AccountContact)arg.getValue();
				return model.canChat(con.getContact(),con.getAccount());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type");
				
				AccountContact con = (AccountContact)arg.getValue();
				ChatItem2 route = model.getChatRoute(con.getContact(),con.getAccount());
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * This follows the same Account-only pattern as the edit-profile command: a wrong type makes
	 * canExecute return false and makes execute throw.
	 */
	private void bindContactMenu(RosterListener view, final ContactActionsModel model)
	{
		view.setAddContactCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				// Short-circuit evaluation keeps isNotLocked from receiving anything but an
				// Account.
				return (arg.getValue() instanceof Account) && model.isNotLocked((Account)arg.getValue());
			}

			public void execute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof Account))
					throw new IllegalArgumentException("model of wrong type.");

				Account account = (Account)arg.getValue();
				ChatItem2 route = model.getAccountRoute(account);
				if(route != null)
					applicationContext.attachView(route);
			}
		});
	}

	/**
	 * After canCreateGroup agrees, the result of getCreateGroupRoute is attached with no null
	 * test.
	 */
	private void bindDetailsAction(RosterListener view, final ContactActionsModel model)
	{
		view.setInvitePhonebookCommand(new Command()
		{
			public void execute()
			{
				if(canExecute())
					applicationContext.attachView(model.getCreateGroupRoute());
			}

			public boolean canExecute()
			{
				return model.canCreateGroup();
			}
		});
	};

	/**
	 * The result of getInviteRoute is likewise attached without a null test, once canInvite is
	 * true.
	 */
	private void bindStatusAction(RosterListener view, final ContactActionsModel model)
	{
		view.setInviteFacebookCommand(new Command()
		{
			public void execute()
			{
				if(canExecute())
					applicationContext.attachView(model.getInviteRoute());
			}

			public boolean canExecute()
			{
				return model.canInvite();
			}
		});
	}

	/**
	 * execute calls canExecute first, so a value that is not an AccountContact throws there before
	 * canBlock or getBlockRoute are reached. A false from canBlock makes execute do nothing.
	 */
	private void bindDeleteAction(RosterListener view, final ContactActionsModel model)
	{
		view.setDeleteContactCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canBlock(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(canExecute(arg))
				{
					if(!(arg.getValue() instanceof AccountContact))
						throw new IllegalArgumentException("model of wrong type.");
	
					AccountContact con = (AccountContact)arg.getValue();
					ChatItem2 route = model.getBlockRoute(con.getAccount(),con.getContact());
					if(route != null)
						applicationContext.attachView(route);
				}
			}
		});
	}

	/**
	 * The order is the same as the block command: the type check, then canDeleteContact, then
	 * getDeleteContactRoute, all with account first.
	 */
	private void bindPinAction(RosterListener view, final ContactActionsModel model)
	{
		view.setCancelSubscriptionCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canDeleteContact(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(canExecute(arg))
				{
					if(!(arg.getValue() instanceof AccountContact))
						throw new IllegalArgumentException("model of wrong type.");
	
					AccountContact con = (AccountContact)arg.getValue();
					ChatItem2 route = model.getDeleteContactRoute(con.getAccount(),con.getContact());
					if(route != null)
						applicationContext.attachView(route);
				}
			}
		});
	}
	/**
	 * Renaming follows that order as well, with canRenameContact deciding whether
	 * getRenameContactRoute is ever requested.
	 */
	private void bindMuteAction(RosterListener view, final ContactActionsModel model)
	{
		view.setRejectSubscriptionCommand(new ArgumentCommand()
		{
			public boolean canExecute(ValueProvider arg)
			{
				if(!(arg.getValue() instanceof AccountContact))
					throw new IllegalArgumentException("model of wrong type.");

				AccountContact con = (AccountContact)arg.getValue();
				return model.canRenameContact(con.getAccount(),con.getContact());
			}

			public void execute(ValueProvider arg)
			{
				if(canExecute(arg))
				{
					if(!(arg.getValue() instanceof AccountContact))
						throw new IllegalArgumentException("model of wrong type.");
	
					AccountContact con = (AccountContact)arg.getValue();
					ChatItem2 route = model.getRenameContactRoute(con.getAccount(),con.getContact());
					if(route != null)
						applicationContext.attachView(route);
				}
			}
		});
	}

	protected void onStart()
	{
	}

	protected void onStop()
	{

	}

	protected void onPause()
	{

	}

	protected void onResume()
	{

	}
	
	private ChatItem2 rosterItems;
	private ChatItem2 onlineContacts;
	private ChatItem2 offlineContacts;
	private ChatItem2 groupItems;
	private ChatItem2 pendingItems;
	private ChatItem2 favoriteItems;
	private ChatItem2 recentItems;
	private ChatItem2 chatItems;
	private ChatItem2 blockedItems;
	private ChatItem2 mutedItems;
	private ChatItem2 hiddenItems;
	private ChatItem2 archivedItems;
	private ChatItem2 draftItems;
	private ChatItem2 starredItems;
	private ChatItem2 sharedItems;
	private ChatItem2 tagItems;
	private ChatItem2 historyItems;
	private ChatItem2 notifyItems;
	
	/**
	 * Besides going to the model, this is the exact view the mark-all-read command attaches.
	 */
	private ChatItem2 selectedItem;
	
	/**
	 * Only this array is final. The remaining fields can be reassigned, though the shown code
	 * writes them only in the constructor.
	 */
	private final Account[] contacts;
	private ChatConnection[] groups;
	
	private ChatHistoryRepository[] menuItems;
	private ChatService[] actionItems;
	/**
	 * sortMode and the two flags are read only when building the model; the page index comes from
	 * getMode instead.
	 */
	private int sortMode;
	private boolean showOffline;
	private boolean showGroups;
	
	/**
	 * labels is the last argument to the model, after the two flags.
	 */
	private String[] labels;
}
