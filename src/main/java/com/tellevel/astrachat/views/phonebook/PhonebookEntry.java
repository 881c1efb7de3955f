/*
 * Builds the view for one phonebook row: the contact's name, first mobile number, avatar and a
 * checkbox tied to the shared selection map. A new view is inflated only when no recycled one is
 * given, and its child views are kept in a ViewHolder set as its tag. The avatar is taken from the
 * shared cache when it holds a Bitmap. Otherwise the default image is shown and AvatarLoadTask2 is
 * started, unless the cache holds a Date that has not yet passed. Checkbox changes update the map
 * and ask the activity to refresh the OK button count.
 */
package com.tellevel.astrachat.views.phonebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.Contact;
import app.resources.AppResources;

import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.astrachat.views.roster.AvatarLoadTask2;
import com.tellevel.astrachat.views.roster.ViewConverter;

import java.util.Date;
import java.util.HashMap;

public class PhonebookEntry extends ViewConverter
	{
		/**
		 * Ids of the child views looked up inside the inflated row layout.
		 */
		private int checkBoxId;
		private int avatarId;
		private int presenceId;
		private int nicknameId;
		private LruCache avatarCache;
		/**
		 * The same map instance the adapter reads, so a change here is visible to
		 * getSelectedCount.
		 */
		private HashMap selectedContacts;

		public PhonebookEntry(final RosterContext context, final int layout, final int type,
				final Contact contact, final int nickName, final int presence, final int avatar,
				final int checkBox, final LruCache avatarCache, final HashMap selectedContacts )
			{
				super(context, layout, type, contact);

				this.nicknameId = nickName;
				this.presenceId = presence;
				this.avatarId = avatar;
				this.avatarCache = avatarCache;
				this.checkBoxId = checkBox;
				this.selectedContacts = selectedContacts;
			}

		@Override
		public View getView(View convertView)
			{
				PhonebookAdapter.ViewHolder holder;

				if (convertView == null)
					{
						// Inflated without a parent; the holder below is built only on this path.
						convertView = this.getInflater().inflate(this.layoutId, null);
						
						// hide the personal message line if the layout has one
						View pmView = convertView.findViewById(AppResources.ViewIds.personal_message);
						if (pmView != null)
							{
								pmView.setVisibility(View.GONE);
							}

						holder = new PhonebookAdapter.ViewHolder();
						holder.nicknameView = (TextView) convertView.findViewById(this.nicknameId);
						holder.presenceView = (TextView) convertView.findViewById(this.presenceId);
						holder.image = (ImageView) convertView.findViewById(this.avatarId);
						holder.checkBox = (CheckBox) convertView.findViewById(this.checkBoxId);

						// Storing the holder lets a recycled view skip the findViewById lookups.
						convertView.setTag(holder);
					}
				else
					{
						holder = (PhonebookAdapter.ViewHolder) convertView.getTag();
					}

				final Activity activity = this.context.getActivity();

				// finding the avatar might be slow, so try to
				// make notice that we don't plan to set a
				// picture on this one now if we already know
				// it will be changed later
				synchronized ( holder )
					{
						// Marks the holder with this row's item id, which is also the cache key;
						// the holder lock is held around the marking and the cache read.
						holder.timestamp = this.itemId;

						Object currentAvatar = null;

						// The same cache is handed to the avatar load task, so reads lock on it.
						synchronized ( this.avatarCache )
							{
								currentAvatar = this.avatarCache.get(holder.timestamp);
							}

						if (currentAvatar instanceof Bitmap)
							{
								// the cache contains a bitmap so we place that
								// in the image view
								holder.image.setImageBitmap((Bitmap) currentAvatar);
							}
						else
							{
								holder.image.setImageResource(AppResources.DrawableIds.default_avatar);

								// An empty cache slot or a Date already passed both lead to a
								// load.
								boolean goAndLoadAvatar = true;

								// A Date is the earliest time to try again. If it is ten seconds
								// ahead, the default avatar stays and no task starts.
								if (currentAvatar instanceof Date)
									{
										Date nextCheckDate = (Date) currentAvatar;

										if (System.currentTimeMillis() < nextCheckDate.getTime())
											{
												// we're not allowed to query again
												// yet so we don't
												goAndLoadAvatar = false;
											}
									}

								if (goAndLoadAvatar)
									{
										this.loadAvatar(activity, holder, convertView);
									}
							}
					}

				// The name shown is "last first", or only the first name when the last is null.
				String nickname = ((Contact) this.data).lastName;
				String firstName = ((Contact) this.data).firstName;
				
				if(nickname == null)
					{
						nickname = firstName;
					}
				else if( firstName != null )
					{
						nickname = nickname + " " + firstName;
					}
				
				holder.nicknameView.setText(nickname);
				// The second text line shows the contact's first mobile number.
				holder.presenceView.setText(((Contact) this.data).mobileNumbers[0]);

				// The listener is replaced on every bind, so a recycled checkbox writes for the
				// row it now shows.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								// The id comes from the checkbox tag that the last bind set, not
								// from the captured entry.
								final Long id = (Long) buttonView.getTag();
								
								if(buttonView.isChecked())
									{
										PhonebookEntry.this.selectedContacts.put(id, ((Contact)PhonebookEntry.this.data).mobileNumbers[0] );
									}
								else
									{
										PhonebookEntry.this.selectedContacts.remove(id);
									}
								
								// working with the GUI needs to run on the (only) thread that created it
								activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
											{
												((InvitePhonebookActivity)activity).changeNumberofSelected(PhonebookEntry.this.selectedContacts.size());
											}
									});
							}
					});

				// Tag and listener are set before setChecked. A change there runs this row's
				// listener, which only repeats what the map already holds.
				holder.checkBox.setTag( this.getId() );
				holder.checkBox.setChecked(this.selectedContacts.containsKey( this.getId() ));
				
				return convertView;
			}

		private void loadAvatar(final Activity activity, final PhonebookAdapter.ViewHolder holder,
				final View convertView)
			{
				// The default avatar's intrinsic size is used as the target size for the loaded
				// picture.
				final Drawable placeholderDrawable = activity.getResources().getDrawable(
						AppResources.DrawableIds.default_avatar);

				final int width = placeholderDrawable.getIntrinsicWidth();
				final int height = placeholderDrawable.getIntrinsicHeight();

				// The task gets the shared cache, the contact's uid and the holder; it is not
				// awaited, and the row keeps the default image until a Bitmap is set.
				new AvatarLoadTask2(activity, this.avatarCache, ((Contact) this.data).uid, width, height, holder)
						.execute(activity, new Void[0]);
			}
	}
