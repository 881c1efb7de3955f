package app.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import util.StringUtils;

import xmpp.stream.Jid;

import app.xmpp.stanza.Presence;

import app.resources.AppResources;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Date;

import unnamed.Account;
import unnamed.Avatar;
import unnamed.AccountManager;
import unnamed.BitmapImage;

/**
 * Static helpers that turn presences, show values and last-seen times into avatars, text and
 * icons.
 */
public class PresenceUtils {
	
	/**
	 * Returns a scaled avatar bitmap for the given jid
	 * @param jid
	 * @return
	 */
	public static Bitmap getAvatar(Context context, Jid jid, Account accountInfo, int w, int h, boolean isOTROn) {
		
		Bitmap b;
		
		// With OTR on, the encrypted default is returned as decoded, ignoring jid, w and h.
		if (isOTROn) {
			b = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.default_avatar_encrypted);
		}
		else {
			
			// The default avatar is kept unless a bot name matches or a cached avatar exists.
			Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.default_avatar);
			
			// The translate check comes first, so a jid matching both bot patterns gets the
			// translate icon.
			if (PresenceUtils.isTranslateBot(jid)) {
				originalBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.translate);
			}
			else if (PresenceUtils.isWeatherBot(jid)) {
				originalBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.weatherbot);
			}
			else {
				Avatar avatar = AccountManager.getSessionInfo(accountInfo).getPresenceService().getAvatar(jid);
				if (avatar != null) {
					BitmapImage image = (BitmapImage) avatar.getImage();
					originalBitmap = image.getBitmap();
				}
			}
			
			// All non-OTR branches are scaled to w by h with filtering.
			b = Bitmap.createScaledBitmap(originalBitmap, w, h, true);
			
		}
		
		return b;
		
	}
	
	/**
	 * Determine if this jid is a weatherbot object
	 * @param jid
	 * @return
	 */
	private static boolean isWeatherBot(Jid jid) {
		// This is a substring match on the bare jid, so any bare jid containing either word
		// matches.
		return jid.getBareJid().contains("cuacabot") || jid.getBareJid().contains("weatherbot");
	}
	
	/**
	 * Determine if this JID is a translate bot entity
	 * @param jid
	 * @return
	 */
	private static boolean isTranslateBot(Jid jid) {
		return jid.getBareJid().contains("terjemahanbot") || jid.getBareJid().contains("translatebot");
	}
	
	/**
	 * Represents bitmap as byte array
	 * @param bitmap
	 * @return
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value of 100 has no effect.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	}
	
	/**
	 * Get status line from given presence
	 * 
	 * @param presence
	 * @return
	 */
	public static String getDisplayStatus(Context context, Presence presence, boolean listIsGroup) {
		// A non-empty status text always wins over the show value.
		if (!StringUtils.isEmpty(presence.getStatus())) {
			return presence.getStatus();
		}
		else {
			// For non-group lists this returns null, which callers must handle.
			if (listIsGroup) {
				return getStatusMessage(context, presence);
			}
			else {
				return null;
			}
		}
	}
	
	public static String getStatusMessage(Context context, Presence presence) {
		// Any presence that is not available reads as offline whatever its show. CHAT and other
		// show values fall through to available.
		if (presence.isAvailableType()) {
			if (presence.getShow() == Presence.Show.AWAY) {
				return context.getResources().getString(AppResources.StringIds.message_status_away);
			}
			else if (presence.getShow() == Presence.Show.XA) {
				return context.getResources().getString(AppResources.StringIds.message_status_xa);
			}
			else if (presence.getShow() == Presence.Show.DND) {
				return context.getResources().getString(AppResources.StringIds.message_status_dnd);
			}
			else {
				return context.getResources().getString(AppResources.StringIds.message_status_available);
			}
		}
		else {
			return context.getResources().getString(AppResources.StringIds.message_status_offline);
		}
	}
	
	
	/**
	 * Get drawable icon from given presence
	 * 
	 * @param context
	 * @param presence
	 * @return
	 */
	public static Drawable getStatusIcon(Context context, Presence presence) {
		
		if (presence.isAvailableType()) {
			// AWAY and XA share one icon.
			if (presence.getShow() == Presence.Show.AWAY || presence.getShow() == Presence.Show.XA) {
				return context.getResources().getDrawable(AppResources.DrawableIds.away);
			}
			else if (presence.getShow() == Presence.Show.DND) {
				return context.getResources().getDrawable(AppResources.DrawableIds.dnd);
			}
			else {
				return context.getResources().getDrawable(AppResources.DrawableIds.chat);
			}
		}
		else {
			return context.getResources().getDrawable(AppResources.DrawableIds.offline);
		}
		
	}
	
	/**
	 * Get the status label for given presence. When the presence status() field is empty, then
	 * it will get the status label based on the presence Show value. This function is usually for display purpose
	 * @param presence
	 * @return
	 */
	public static String getStatusLabel(Context context, Presence presence, boolean isGroupItem) {
		
		// 
		// First, try to see presence's status field.
		String displayStatus = presence.getStatus();

		//
		// if status field in Presence is empty, then use the presence show value to infer the status text.
		//  
		if (StringUtils.isEmpty(displayStatus)) {
			
			Presence.Show show = presence.getShow();

			if (isGroupItem) {
		        if (!presence.isAvailableType()) {
		        	displayStatus = context.getString(AppResources.StringIds.message_status_offline);
		        }
		        else if (show == Presence.Show.AWAY) {
		        	displayStatus = context.getString(AppResources.StringIds.message_status_away);
				}
		        else if (show == Presence.Show.DND) {
		        	displayStatus = context.getString(AppResources.StringIds.message_status_dnd);
				}
		        else if (show == Presence.Show.XA) {
		        	displayStatus = context.getString(AppResources.StringIds.message_status_xa);
				}
		        else {
		        	displayStatus = context.getString(AppResources.StringIds.message_status_available);
		        }
			}
			else {
				// Unlike getStatusMessage, non-group items get null even when the presence is
				// unavailable.
				displayStatus = null;
			}
	        
		}
		
		return displayStatus;
	}
	
	/**
	 * Get the status icon for given presence show value
	 * @param show
	 * @return
	 */
	public static Drawable getStatusIconFor(Context context, Presence.Show show) {
		
		// show must not be null. Any value not listed maps to the offline icon.
		if (show.equals(Presence.Show.CHAT)
				|| show.equals(Presence.Show.AVAILABLE)) {
			return context.getResources().getDrawable(AppResources.DrawableIds.chat);
		}
		else if (show.equals(Presence.Show.AWAY) || show.equals(Presence.Show.XA)) {
			return context.getResources().getDrawable(AppResources.DrawableIds.away);
		}
		else if (show.equals(Presence.Show.DND)) {
			return context.getResources().getDrawable(AppResources.DrawableIds.dnd);
		}
		else {
			return context.getResources().getDrawable(AppResources.DrawableIds.offline);
		}
		
	}

	/**
	 * Returns a human readable "Last seen on ..." timecode
	 * @param time Milisec since epoch (long)
	 * @return
	 */
	public static String getLastSeenText(Context context, long time) {
		// Long.MIN_VALUE marks an unknown last-seen time.
		if (time == Long.MIN_VALUE) {
			return context.getString(AppResources.StringIds.label_last_seen_unknown);
		}
		else if (DateUtils.isToday(time)) {
			DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
			return String.format(context.getString(AppResources.StringIds.label_last_seen), format.format(new Date(time)));
		}
		else {
			DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
			return String.format(context.getString(AppResources.StringIds.label_last_seen), format.format(new Date(time)));
		}
	}
	
	/**
	 * Get proper presence icon based on last seen in milisec
	 * @param context
	 * @param time Milisec since epoch (long)
	 * @return
	 */
	public static Drawable getLastSeenIcon(Context context, long time) {
		if (time == Long.MIN_VALUE) {
			return context.getResources().getDrawable(AppResources.DrawableIds.offline);
		}
		else if ((System.currentTimeMillis() - time) <= DateUtils.DAY_IN_MILLIS) {
			return context.getResources().getDrawable(AppResources.DrawableIds.away);
		}
		else {
			return context.getResources().getDrawable(AppResources.DrawableIds.offline);
		}
	}
}
