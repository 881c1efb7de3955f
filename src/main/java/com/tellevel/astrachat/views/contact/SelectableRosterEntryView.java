/*
 * Builds one checkable contact row and reuses a recycled view through a ViewHolder kept in its
 * tag. The avatar comes from the shared LRU cache when a Bitmap is stored there. Otherwise the
 * default image is shown and loadAvatar runs, unless the cache holds a Date that is still in the
 * future. The checkbox reads and writes the selection map it shares with SelectableRosterAdapter,
 * and each change pushes the new count to SendMessageActivity.
 */
package com.tellevel.astrachat.views.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts3.AccountContact;
import app.resources.AppResources;

import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.astrachat.views.phonebook.PhonebookAdapter;
import com.tellevel.astrachat.views.roster.ContactEntry;

import java.util.Date;
import java.util.HashMap;

import unnamed.ChatService;

public class SelectableRosterEntryView extends ContactEntry
{

	private HashMap selectedContacts;
	private int checkboxId;

	public SelectableRosterEntryView(RosterContext context, int listEntryId, int index, AccountContact item, int nicknameId, int avatarId, int personalMessageId, int presenceId, int checkboxId,
									 LruCache avatarCache, ChatService[] accounts, HashMap selectedContacts)
	{
		super(context, listEntryId, index, item, nicknameId, avatarId, personalMessageId, presenceId, avatarCache, accounts);

		this.checkboxId = checkboxId;
		this.selectedContacts = selectedContacts;
	}

	@Override
	public View getView(View convertView)
	{
		PhonebookAdapter.ViewHolder viewHolder;
		// A fresh view is inflated and its child views are looked up once. A recycled view gets
		// the same holder back from its tag.
		if (convertView == null)
		{
			viewHolder = new PhonebookAdapter.ViewHolder();
			convertView = getInflater().inflate(layoutId, null);

			viewHolder.nicknameView = (TextView) convertView.findViewById(nicknameId);
			viewHolder.image = (ImageView) convertView.findViewById(avatarId);
			viewHolder.presenceView = (TextView) convertView.findViewById(presenceId);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(checkboxId);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (PhonebookAdapter.ViewHolder) convertView.getTag();
		}

		ChatService account = findAccount(((AccountContact) data).getAccount());
		final Activity activity = context.getActivity();
		// The holder stays locked while its timestamp and image are set, so other code locking the
		// same holder sees both change together.
		synchronized (viewHolder)
		{
			viewHolder.timestamp = itemId;
			Bitmap avatarBitmap;
			Object cachedAvatar;
			boolean loadCachedAvatar = true;

			// The cache is locked only for the lookup, because its lock is shared with every other
			// row.
			synchronized (avatarCache)
			{
				cachedAvatar = avatarCache.get(itemId);
			}

			if (cachedAvatar instanceof Bitmap)
			{
				avatarBitmap = (Bitmap) cachedAvatar;
				viewHolder.image.setImageBitmap(avatarBitmap);
			}
			else
			{
				// No cached bitmap; a cached Date postpones loading until that time
				viewHolder.image.setImageResource(AppResources.DrawableIds.default_avatar);

				// Example: a cached Date five seconds ahead keeps the default image and skips
				// loading. Once that time has passed, or when nothing is cached at all, loadAvatar
				// is called.
				if (cachedAvatar instanceof Date)
				{
					Date scheduledAt = (Date) cachedAvatar;
					if (System.currentTimeMillis() < scheduledAt.getTime())
					{
						loadCachedAvatar = false;
					}
				}
				if (loadCachedAvatar)
				{
					loadAvatar(activity, viewHolder, convertView, account);
				}
			}
		}

		viewHolder.nicknameView.setText(((AccountContact) data).getContactName());
		viewHolder.presenceView.setVisibility(View.GONE);

		// A recycled checkbox gets a fresh listener for this row before setTag and setChecked
		// below. If setChecked changes the state, this listener fires and already sees this row's
		// id in the tag.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The tag holds the id set below, so these keys match the ones toggleSelection in
				// the adapter uses.
				final Long tag = (Long) buttonView.getTag();
				if (buttonView.isChecked())
				{
					selectedContacts.put(tag, ((AccountContact) data).getContact().getJid().getBareJid());
				}
				else
				{
					selectedContacts.remove(tag);
				}
				// The count is posted to the UI thread, and the cast means the row works only
				// inside a SendMessageActivity.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						((SendMessageActivity) activity).changeNumberofSelected(selectedContacts.size());
					}
				});
			}
		});
		viewHolder.checkBox.setTag(getId());
		// The checked state is rebuilt from the map, so a recycled view never shows another row's
		// selection.
		viewHolder.checkBox.setChecked(selectedContacts.containsKey(getId()));

		return convertView;
	}
}
