/*
 * Turns a sorted set of contacts into list rows and keeps one selection map that every row shares.
 * Each contact becomes a PhonebookEntry built with the same selection map and avatar cache. Row
 * checkboxes and toggleSelection therefore write the same map, and getSelectedCount and
 * getSelectedContacts read it. toggleSelection refuses an addition once maxSelection entries are
 * held.
 */
package com.tellevel.astrachat.views.phonebook;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.widget.CheckBox;

import app.contacts.Contact;
import app.resources.AppResources;
import util.StringUtils;

import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.astrachat.views.roster.RosterAdapter;
import com.tellevel.astrachat.views.roster.RosterAdapter2;
import com.tellevel.astrachat.views.roster.ViewConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

public class PhonebookAdapter extends RosterAdapter implements RosterContext
	{
		/**
		 * Maps each entry's id to that contact's first mobile number; the values are the numbers
		 * handed to the SMS intent.
		 */
		private HashMap selectedContacts = new HashMap();
		private int maxSelection;

		@Override
		protected void insertItem(Object object, boolean allowRepeats)
			{
				this.addContact((Contact)object, allowRepeats);
			}

		public static class ViewHolder extends RosterAdapter2.ViewHolder
			{
				public CheckBox checkBox;
			}
		
		/**
		 * Holds at most 50 entries and is shared by all rows; each value is either a loaded Bitmap
		 * or a Date before which no new avatar load is tried.
		 */
		private LruCache avatarCache = new LruCache(50);

		public PhonebookAdapter(Activity activity, SortedSet contacts, int maxSelection)
			{
				super(activity);

				this.maxSelection = maxSelection;

				for (Iterator iter = contacts.iterator(); iter.hasNext();)
					{
						Contact contact = (Contact) iter.next();

						this.addContact(contact, true);
					}
			}

		@Override
		protected void onListReset()
			{
			}

		@Override
		protected void onItemRemoved( final ViewConverter item )
			{
			}

		@Override
		protected String[] getFilterTerms( final int position )
			{
				final PhonebookEntry entry = (PhonebookEntry)this.getEntry( position );
				final Contact contact = (Contact) entry.getData();

				// The search key is the first name when the last name is empty, the last name when
				// the first is empty, and otherwise "Doe Ann" for last "Doe", first "Ann".
				String title = StringUtils.isEmpty( contact.lastName )
						? contact.firstName
						: StringUtils.isEmpty( contact.firstName )
								? contact.lastName
								: ( contact.lastName + " " + contact.firstName );

				return new String[]
					{title};
			}

		protected void addContact(Contact contact, boolean allowRepeats)
			{
				final PhonebookEntry pe = new PhonebookEntry(this, AppResources.LayoutIds.address_books_list_entries,
						2, contact, AppResources.ViewIds.nickname,
						AppResources.ViewIds.presence, AppResources.ViewIds.avatar,
						AppResources.ViewIds.checkbox, this.avatarCache,
						this.selectedContacts);

				// Appends at the current end, so rows keep the order in which contacts are added;
				// the constructor walks the sorted set with repeats allowed.
				this.insertAt(this.getCount(), pe, allowRepeats);
			}
		
		@Override
		public Activity getActivity()
			{
				return this.activity;
			}

		public ArrayList getSelectedContacts()
			{
				ArrayList result = new ArrayList();
				
				for( Iterator iter = this.selectedContacts.entrySet().iterator(); iter.hasNext(); )
					{
						Map.Entry mapEntry = (Map.Entry) iter.next();
						result.add( mapEntry.getValue() );
					}
				
				return result;
			}

		public int getSelectedCount()
			{
				return this.selectedContacts.entrySet().size();
			}

		public boolean toggleSelection(int position)
			{
				// A position past the end returns false, which the activity reports with the same
				// toast as a full selection.
				if ( position >= this.getCount() )
					{
						return false;
					}
				
				PhonebookEntry entry = (PhonebookEntry) this.findEntry(position);

				// Whether the id is already in the map decides between selecting and deselecting.
				// With maxSelection 5 and 5 selected, tapping a selected row removes it and
				// tapping any other row returns false.
				final boolean addAction = !this.selectedContacts.containsKey(entry.getId());
				
				if(addAction)
					{
						if( this.selectedContacts.size() >= this.maxSelection )
							{
								return false;
							}
						
						// Stores mobileNumbers[0], so every contact listed here needs at least one
						// mobile number.
						this.selectedContacts.put(entry.getId(), ((Contact)entry.getData()).mobileNumbers[0] );
					}
				else
					{
						this.selectedContacts.remove(entry.getId());
					}
				
				return true;
			}
	}
