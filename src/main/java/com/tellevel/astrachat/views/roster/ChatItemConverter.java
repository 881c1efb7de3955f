package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts3.AccountContact;
import app.emoticon.MessageTimeFormat;
import app.resources.AppResources.DrawableIds;
import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.mangga.AndroidApplication;

import java.util.Date;

import unnamed.AvatarProvider;

/**
 * One row of the recent chats: the contact's avatar and name, the last message, its time and the
 * number of unread messages. While the screen is locked the name and the message show as hashes.
 */
public class ChatItemConverter extends ViewConverter {
	private final int avatarId;
	private final int nicknameId;
	private final int lastChatId;
	private final int timestampId;
	private final int unreadId;
	private final LruCache avatarCache;
	private final AvatarProvider avatarProvider;
	private long timestamp;
	private String lastChat;
	private String hash;
	private int unreadCount;

	public ChatItemConverter(RosterContext context, int layoutId, int viewType, AccountContact contact, int avatarId,
			int nicknameId, int lastChatId, int timestampId, int unreadId, LruCache avatarCache, AvatarProvider avatarProvider) {
		super(context, layoutId, viewType, contact);
		this.avatarId = avatarId;
		this.nicknameId = nicknameId;
		this.lastChatId = lastChatId;
		this.timestampId = timestampId;
		this.unreadId = unreadId;
		this.avatarCache = avatarCache;
		this.avatarProvider = avatarProvider;
	}

	@Override
	public View getView(View convertView) {
		ActiveChatsAdapter.ActiveChatsViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(layoutId, null);
			holder = new ActiveChatsAdapter.ActiveChatsViewHolder();
			holder.image = (ImageView) convertView.findViewById(avatarId);
			holder.nameView = (TextView) convertView.findViewById(nicknameId);
			holder.lastChatView = (TextView) convertView.findViewById(lastChatId);
			holder.timeView = (TextView) convertView.findViewById(timestampId);
			holder.unreadView = (TextView) convertView.findViewById(unreadId);
			convertView.setTag(holder);
		} else {
			holder = (ActiveChatsAdapter.ActiveChatsViewHolder) convertView.getTag();
		}

		Activity activity = context.getActivity();
		AccountContact contact = (AccountContact) data;
		synchronized (holder) {
			holder.timestamp = itemId;
			Object avatar;
			synchronized (avatarCache) {
				avatar = avatarCache.get(itemId);
			}
			if (AndroidApplication.isEncrypted()) {
				holder.image.setImageResource(DrawableIds.default_avatar_encrypted);
			} else if (avatar instanceof Bitmap) {
				holder.image.setImageBitmap((Bitmap) avatar);
			} else {
				holder.image.setImageResource(DrawableIds.default_avatar);
				// A failed load leaves a Date before which it is not tried again.
				if (!(avatar instanceof Date) || System.currentTimeMillis() >= ((Date) avatar).getTime()) {
					Drawable placeholder = activity.getResources().getDrawable(DrawableIds.default_avatar);
					new AvatarLoadTask(avatarProvider, avatarCache, contact.getContact(), placeholder.getIntrinsicWidth(),
							placeholder.getIntrinsicHeight(), holder).execute(activity, new Void[0]);
				}
			}
		}

		if (AndroidApplication.isEncrypted()) {
			holder.nameView.setText(HashUtils.deriveShortHash(contact.getContactName(), null,
					contact.getAccount().getUsername() + contact.getContact().getJid().getNode()));
			holder.lastChatView.setText(hash);
		} else {
			holder.nameView.setText(contact.getContactName());
			holder.lastChatView.setText(lastChat);
		}
		holder.timeView.setText(MessageTimeFormat.formatRelative(timestamp, System.currentTimeMillis(), activity));
		holder.unreadView.setText(String.valueOf(unreadCount));
		holder.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The row shows no presence, priority, expiry or id: the adapter's values for them are dropped. */
	public void setOffline(boolean offline) {
	}

	public void setPriority(short priority) {
	}

	public void setLastChat(String lastChat) {
		this.lastChat = lastChat;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setExpireTime(long expireTime) {
	}

	public void setId(String id) {
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
