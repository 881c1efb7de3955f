/*
 * Roster adapter whose contact rows can be checked, up to maxSelections at a time. The
 * selectedContacts map, keyed by row id with the contact's bare JID as value, is passed to every
 * SelectableRosterEntryView it creates. Checkbox clicks in rows and toggleSelection,
 * selectUpToLimit and clearSelection here therefore all edit the same map. drainQueue copies the
 * selected JIDs out into a new Vector and leaves the map unchanged.
 */
package com.tellevel.astrachat.views.contact;

import android.app.Activity;

import app.contacts3.AccountContact;
import app.resources.AppResources;

import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.astrachat.views.roster.ContactEntry;
import com.tellevel.astrachat.views.roster.RosterAdapter2;
import com.tellevel.astrachat.views.roster.ViewConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import unnamed.ChatService;
import unnamed.Command;
import unnamed.ResultHandler;

public class SelectableRosterAdapter extends RosterAdapter2 implements RosterContext
{

	private HashMap selectedContacts = new HashMap();
	private int maxSelections;

	public SelectableRosterAdapter(Activity activity, ChatService[] accounts, String[] capabilities, int maxSelections)
	{
		// Both commands given to the base adapter do nothing and report canExecute false.
		super(activity, accounts, new Command()
		{
			@Override
			public void execute()
			{
			}

			@Override
			public boolean canExecute()
			{
				return false;
			}
		}, new Command()
		{
			@Override
			public void execute()
			{
			}

			@Override
			public boolean canExecute()
			{
				return false;
			}
		}, false, capabilities, false);

		this.maxSelections = maxSelections;
	}

	public boolean toggleSelection(int index)
	{
		// The result is true only when an entry was added or removed. It is false when the index
		// is past the end, when the row is not a selectable contact, or when the cap is reached.
		// Example: with maxSelections 3 and three selected, an unselected row returns false, while
		// a selected row is removed and returns true.
		boolean selectionStatusChanged = false;

		if (index >= getCount())
		{
			return selectionStatusChanged;
		}

		ViewConverter viewConverter = getEntry(index);

		if (viewConverter instanceof SelectableRosterEntryView)
		{
			SelectableRosterEntryView entryView = (SelectableRosterEntryView) viewConverter;
			if (selectedContacts.containsKey(entryView.getId()))
			{
				selectedContacts.remove(entryView.getId());
			}
			else
			{
				if (selectedContacts.size() >= maxSelections)
				{
					return false;
				}
				addSelection(entryView);
			}
			selectionStatusChanged = true;
		}

		return selectionStatusChanged;
	}

	private void addSelection(SelectableRosterEntryView entryView)
	{
		// The row data must be an AccountContact for this cast, and the stored value is the
		// contact's bare JID.
		selectedContacts.put(entryView.getId(), ((AccountContact) entryView.getData()).getContact().getJid().getBareJid());
	}

	public Vector drainQueue()
	{
		// The Vector follows HashMap iteration order, which is not the order of the rows.
		Vector recipients = new Vector();
		for (Iterator allContacts = selectedContacts.entrySet().iterator(); allContacts.hasNext();)
		{
			Map.Entry entry = (Map.Entry) allContacts.next();
			recipients.add(entry.getValue());
		}

		return recipients;
	}

	public int getSelectedCount()
	{
		return selectedContacts.size();
	}

	public void selectUpToLimit()
	{
		// Rows are toggled in order until maxSelections contacts are selected. Rows already
		// selected are toggled off.
		for (int getCount = 0; getCount < getCount() && getSelectedCount() < maxSelections; getCount++)
		{
			// Rows that are not selectable entries are passed over without adding to the count.
			toggleSelection(getCount);
		}
	}

	public void clearSelection()
	{
		selectedContacts.clear();
	}

	@Override
	protected ContactEntry createContactEntry(int index, AccountContact currentContact)
	{
		// The shared map goes to each row, so checking a row updates the selection this adapter
		// reports.
		return new SelectableRosterEntryView(this, AppResources.LayoutIds.address_books_list_entries, index, currentContact,
				AppResources.ViewIds.nickname, AppResources.ViewIds.avatar, AppResources.ViewIds.personal_message,
				AppResources.ViewIds.presence, AppResources.ViewIds.checkbox, avatarCache, accounts, selectedContacts);
	}
}
