package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.Contact;
import app.resources.AppResources.DrawableIds;
import com.tellevel.astrachat.views.RosterContext;

import java.util.Date;

/**
 * Roster row of a phonebook contact that is not a chat contact: the name, the first mobile
 * number and the phonebook photo.
 */
public class PhoneContactConverter extends ViewConverter {
	private final int nicknameId;
	private final int presenceId;
	private final int avatarId;
	private final LruCache avatarCache;

	public PhoneContactConverter(RosterContext context, int layoutId, int viewType, Contact contact, int nicknameId,
			int presenceId, int avatarId, LruCache avatarCache) {
		super(context, layoutId, viewType, contact);
		this.nicknameId = nicknameId;
		this.presenceId = presenceId;
		this.avatarId = avatarId;
		this.avatarCache = avatarCache;
	}

	@Override
	public View getView(View convertView) {
		RosterAdapter2.ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(layoutId, null);
			holder = new RosterAdapter2.ViewHolder();
			holder.nicknameView = (TextView) convertView.findViewById(nicknameId);
			holder.presenceView = (TextView) convertView.findViewById(presenceId);
			holder.image = (ImageView) convertView.findViewById(avatarId);
			convertView.setTag(holder);
		} else {
			holder = (RosterAdapter2.ViewHolder) convertView.getTag();
		}

		Activity activity = context.getActivity();
		Contact contact = (Contact) data;
		synchronized (holder) {
			holder.timestamp = itemId;
			Object avatar;
			synchronized (avatarCache) {
				avatar = avatarCache.get(itemId);
			}
			if (avatar instanceof Bitmap) {
				holder.image.setImageBitmap((Bitmap) avatar);
			} else {
				holder.image.setImageResource(DrawableIds.default_avatar);
				// A failed load leaves a Date before which it is not tried again.
				if (!(avatar instanceof Date) || System.currentTimeMillis() >= ((Date) avatar).getTime()) {
					Drawable placeholder = activity.getResources().getDrawable(DrawableIds.default_avatar);
					new AvatarLoadTask2(activity, avatarCache, contact.uid, placeholder.getIntrinsicWidth(),
							placeholder.getIntrinsicHeight(), holder).execute(activity, new Void[0]);
				}
			}
		}
		holder.nicknameView.setText(contact.displayName);
		holder.presenceView.setText(contact.mobileNumbers[0]);
		holder.presenceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		return convertView;
	}
}
