/*
 * Renders one roster row for a chat-account contact, reusing a recycled row view through a
 * ViewHolder kept in the view's tag. getView first picks the avatar from the shared LRU cache: a
 * cached Bitmap is shown directly, and a cached Date holds off the next load until that time. It
 * then calls bindDetails to fill the status line and personal message, and finally sets the name
 * and a tag icon for the account type. findAccount maps the contact's Account to the ChatService
 * that supplies presence. loadAvatar either shows a bundled bot image or starts an AvatarLoadTask.
 * In encrypted mode the avatar is a fixed image, and the name and status message are replaced by
 * short hashes.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts3.AccountContact;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.StringIds;
import app.xmpp.PresenceUtils;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.TimedIq;
import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.RosterContext;
import com.tellevel.mangga.AndroidApplication;

import java.util.Date;

import unnamed.Account;
import unnamed.AppConfig;
import unnamed.ChatService;
import unnamed.Contact;
import util.StringUtils;

public class ContactEntry extends ViewConverter
{
    protected int nicknameId;
    protected int avatarId;
    protected int messageId;
    protected int presenceId;
    /**
     * Shared with the owning adapter and every other row it builds, and keyed by item id. It holds
     * either a Bitmap or a Date before which no load is retried, and every access here locks on
     * the cache itself.
     */
    protected LruCache avatarCache;
    /**
     * When true, the status line shows presence text and icon; when false, it shows last-seen data
     * instead. The adapter switches it as accounts connect and disconnect, and it takes effect on
     * the next getView.
     */
    private boolean showPresence = true;
    /**
     * Searched in array order by findAccount; the first service whose account equals the contact's
     * account is used.
     */
    protected ChatService[] accounts;

    public ContactEntry(RosterContext context, int layout, int type, AccountContact details, int nicknameId, int avatarId, int messageId, int presenceId, LruCache avatarCache, ChatService[] accounts)
    {
        super(context, layout, type, details);
        this.nicknameId = nicknameId;
        this.avatarId = avatarId;
        this.messageId = messageId;
        this.presenceId = presenceId;
        this.avatarCache = avatarCache;
        this.accounts = accounts;
    }

    @Override
    public View getView(View convertView)
    {
        RosterAdapter2.ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a layout is inflated and its
        // child views are looked up once and cached in a ViewHolder stored as the view's tag;
        // recycled rows reuse that holder.
        if (convertView == null)
        {
            convertView = getInflater().inflate(layoutId, null);

            viewHolder = new RosterAdapter2.ViewHolder();
            viewHolder.nicknameView = (TextView)convertView.findViewById(nicknameId);
            viewHolder.image = (ImageView)convertView.findViewById(avatarId);
            viewHolder.messageView = (TextView)convertView.findViewById(messageId);
            viewHolder.presenceView = (TextView)convertView.findViewById(presenceId);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (RosterAdapter2.ViewHolder)convertView.getTag();
        }

        // Resolved once per bind and passed to both the avatar load and bindDetails.
        ChatService account = findAccount(((AccountContact)data).getAccount());

        Activity activity = context.getActivity();

        // The holder's timestamp is set to this entry's item id under the holder's lock, recording
        // which item the recycled row is now bound to.
        synchronized(viewHolder)
        {
            viewHolder.timestamp = itemId;
            Object avatar;

            // Locked because the adapter's clearCache also synchronizes on this cache while
            // evicting.
            synchronized(avatarCache)
            {
                avatar = avatarCache.get(itemId);
            }

            // Encrypted mode takes precedence: the fixed encrypted avatar is shown and no load is
            // started, whatever the cache holds.
            if(AndroidApplication.isEncrypted())
            {
                viewHolder.image.setImageResource(DrawableIds.default_avatar_encrypted);
            }
            else if(avatar instanceof Bitmap)
            {
                viewHolder.image.setImageBitmap((Bitmap)avatar);
            }
            else
            {
                // The default avatar is set first, so a recycled row does not keep the previous
                // contact's picture while a load is pending.
                viewHolder.image.setImageResource(DrawableIds.default_avatar);

                boolean loadAvatar = true;

                // A cached Date holds off the next load until that time
                if(avatar instanceof Date)
                {
                    // Example: a cached Date one minute ahead makes loadAvatar false, so the
                    // default avatar stays until that minute has passed. Any other non-Bitmap
                    // value, including a cache miss, starts a load.
                    loadAvatar = System.currentTimeMillis() >= ((Date)avatar).getTime();
                }

                if(loadAvatar)
                {
                    loadAvatar(activity, viewHolder, convertView, account);
                }
            }
        }
        
        bindDetails(activity, account, viewHolder);

        if(AndroidApplication.isEncrypted())
        {
            // The shown name is a short hash of the contact name, with the account username plus
            // the contact JID's node as further input, so the real name does not appear.
            viewHolder.nicknameView.setText(HashUtils.deriveShortHash(((AccountContact) data).getContactName(), null, ((AccountContact) data).getAccount().getUsername() + ((AccountContact) data).getContact().getJid().getNode()));
        }
        else
        {
            viewHolder.nicknameView.setText(((AccountContact) data).getContactName());
        }

        // Accounts of type 2 get one tag drawable and every other type gets the application tag,
        // drawn at the start of the name.
        if(((AccountContact)data).getAccount().getAccountType() == 2)
        {
            viewHolder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(DrawableIds.fb_tag), null, null, null);
        }
        else
        {
            viewHolder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(DrawableIds.application_tag), null, null, null);
        }

        return convertView;
        }

        /**
         * Linear scan using equals; returns null when no service in accounts owns the account.
         */
        protected ChatService findAccount(Account account)
        {
        ChatService[] accountList = accounts;
        int length = accountList.length;
        for(int i = 0; i < length; i++)
        {
        ChatService acc = accountList[i];
        if(acc.getAccount().equals(account))
        {
        return acc;
        }
        }

        return null;
        }

        protected void bindDetails(Activity activity, ChatService ct, RosterAdapter2.ViewHolder viewHolder)
        {
        String statusText;
        Drawable statusIcon;

        String personalMessage;
        // The branches are tried in order, so a contact that is both pending delete and blocked
        // shows as pending delete. The first four states show a fixed label and icon and clear the
        // personal message; only the last one reads presence from ct.
        if(((AccountContact)data).getContact().isPendingDelete())
        {
        statusText = activity.getResources().getString(StringIds.pending_delete);
        statusIcon = activity.getResources().getDrawable(DrawableIds.deleted);

        personalMessage = "";
        }
        else if(((AccountContact)data).getContact().isBlocked())
        {
        statusText = activity.getResources().getString(StringIds.blocked);
        statusIcon = activity.getResources().getDrawable(DrawableIds.blocked);

        personalMessage = "";
        }
        else if(((AccountContact)data).getContact().isIncoming() && !((AccountContact)data).getContact().isSubscribed() && !AppConfig.HIDE_REQUEST_STATUS)
        {
        statusText = activity.getResources().getString(StringIds.request_sent);
        statusIcon = activity.getResources().getDrawable(DrawableIds.offline);

        personalMessage = "";
        }
        else if(((AccountContact)data).getContact().isOutgoing() && !((AccountContact)data).getContact().isSubscribed() && !AppConfig.HIDE_REQUEST_STATUS)
        {
        statusText = activity.getResources().getString(StringIds.request_retrieved);
        statusIcon = activity.getResources().getDrawable(DrawableIds.offline);

        personalMessage = "";
        }
        else
        {
        Presence presence = ct.getPresence(((AccountContact)data).getContact().getJid());
        long contactLastSeen = ((AccountContact)data).getContact().getLastSeen();

        // Without presence display, a contact that is available, or whose last-seen time
        // TimedIq.isFresh accepts, shows the "now" label. Otherwise the text and icon are derived
        // from the last-seen timestamp.
        if(showPresence)
        {
        statusText = PresenceUtils.getStatusMessage(activity, presence);
        statusIcon = PresenceUtils.getStatusIcon(activity, presence);
        }
        else if(presence.isAvailable() || TimedIq.isFresh(contactLastSeen))
        {
        statusText = activity.getString(StringIds.label_last_seen_now);
        statusIcon = activity.getResources().getDrawable(DrawableIds.chat);
        }
        else
        {
        statusText = PresenceUtils.getLastSeenText(activity, contactLastSeen);
        statusIcon = PresenceUtils.getLastSeenIcon(activity, contactLastSeen);
        }

        if(AndroidApplication.isEncrypted())
        {
        // Hashed with the same extra input as the displayed name, so the status text is not shown
        // in encrypted mode.
        personalMessage = HashUtils.deriveShortHash(presence.getStatus(), null, ((AccountContact) data).getAccount().getUsername() + ((AccountContact) data).getContact().getJid().getNode());
        }
        else
        {
        personalMessage = presence.getStatus();
        }
        }

        viewHolder.presenceView.setText(statusText);
        viewHolder.presenceView.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);

        // When StringUtils.isEmpty reports the message empty, the view is set to GONE, so the row
        // collapses rather than leaving a blank line.
        if(!StringUtils.isEmpty(personalMessage))
        {
        viewHolder.messageView.setVisibility(View.VISIBLE);
        viewHolder.messageView.setText(personalMessage);
        }
        else
        {
        viewHolder.messageView.setVisibility(View.GONE);
        }
        }

        /**
         * Bot contacts get a bundled image, decoded and scaled to the default avatar's size. Every
         * other contact starts an AvatarLoadTask that receives the account's presence service, the
         * shared cache, the contact, the target size and the holder.
         */
        protected void loadAvatar(Activity activity, RosterAdapter2.ViewHolder viewHolder, View convertView, ChatService account)
        {
            Contact contact = ((AccountContact)data).getContact();

            Drawable placeholder = activity.getResources().getDrawable((DrawableIds.default_avatar));
            // Using the placeholder's intrinsic size keeps loaded avatars the same size as the
            // default one.
            int w = placeholder.getIntrinsicWidth();
            int h = placeholder.getIntrinsicHeight();

            if(contact.getJid().isTranslateBot())
            {
                viewHolder.image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.translate), w, h, true));
            }
            else if(contact.getJid().isWeatherBot())
            {
                viewHolder.image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.weatherbot), w, h, true));
            }
            else
            {
                AvatarLoadTask loadTask = new AvatarLoadTask(account.getPresenceService(), avatarCache, contact, w, h, viewHolder);
                loadTask.execute(activity, new Void[0]);
            }
        }

        /**
         * Equality is decided by the wrapped AccountContact. An entry is also equal to a bare
         * AccountContact that equals its data, so it can be matched by its data alone.
         */
        @Override
        public boolean equals(Object obj)
        {
        if(obj instanceof ContactEntry)
        {
        return ((AccountContact)((ContactEntry)obj).getData()).equals(getData());
        }
        else if(obj instanceof AccountContact)
        {
        return obj.equals(getData());
        }

        return false;
        }

        public void setShowPresence(boolean enabled) {
        showPresence = enabled;
        }
        }
