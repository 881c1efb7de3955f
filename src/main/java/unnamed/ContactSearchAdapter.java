/*
 * Backs a searchable contact list. The constructor starts a ContactLoadTask, and when it delivers
 * the list that list becomes the unfiltered contents, any query typed during loading is re-run,
 * and the list view refreshes. getView fills recycled rows with a name and an avatar: encrypted
 * mode shows a hashed name and a fixed avatar, while otherwise the avatar comes from an LRU cache
 * keyed by item id or is fetched by an AvatarLoadTask. The Filter matches names case-insensitively
 * and publishes the matches as filteredContacts.
 */
package unnamed;

import app.resources.AppResources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.IconEntry;
import com.tellevel.astrachat.views.roster.AvatarLoadTask;
import com.tellevel.mangga.AndroidApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements Filterable
{
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Holds a Bitmap or a retry Date per item id, at most 50 entries with the default sizing; it
	 * is also passed to AvatarLoadTask, so reads here lock on it.
	 */
	private final LruCache avatarCache;
	private List contacts;
	private List filteredContacts;
	/**
	 * A query that arrived before contacts were loaded, kept so onResult can apply it.
	 */
	private CharSequence pendingFilter;

	public ContactSearchAdapter(List contacts, Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		avatarCache = new LruCache(50);

		new ContactLoadTask(contacts, new ContactLoadTask.ResultListener() {
			@Override
			public void onResult(List contacts) {
				ContactSearchAdapter.this.contacts = contacts;
				// Filtering starts from the full list, the same instance as contacts.
				filteredContacts = ContactSearchAdapter.this.contacts;

				// publishResults saved this query while contacts was still null; now that the list
				// exists it is filtered again.
				if (pendingFilter != null && pendingFilter.length() > 0) {
					getFilter().filter(pendingFilter);
				}

				notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	public int getCount()
	{
		// Tests contacts rather than filteredContacts because onResult sets both together, so
		// before loading finishes the list shows zero rows.
		return contacts == null ? 0 : filteredContacts.size();
	}

	@Override
	public Object getItem(int i)
	{
		return filteredContacts.get(i);		
	}

	@Override
	public long getItemId(int i)
	{
		// The id is the contact's position in the full list, so it does not change with the
		// filter; for example the third contact overall shown at filtered row 0 gets id 2. With
		// duplicates indexOf gives the first position.
		return contacts.indexOf(filteredContacts.get(i));
	}

	public static class ContactViewHolder extends IconEntry {
		public TextView nameView;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup l) {
		app.contacts3.AccountContact contact = (app.contacts3.AccountContact)filteredContacts.get(pos);

		final ContactViewHolder holder;
		final View resultView;
		if (convertView == null) {
			resultView = inflater.inflate(AppResources.LayoutIds.contact_search_list_item, null);

			holder = new ContactViewHolder();
			holder.image = (ImageView) resultView.findViewById(AppResources.ViewIds.contact_search_avatar);
			holder.nameView = (TextView) resultView.findViewById(AppResources.ViewIds.contact_search_name);

			resultView.setTag(holder);
		} else {
			holder = (ContactViewHolder)convertView.getTag();
			resultView = convertView;
		}

		// The name is replaced by a short hash salted with the account username plus the contact
		// JID, so equal names give different text per account and contact.
		if (AndroidApplication.isEncrypted()) {
			String salt = contact.getAccount().getUsername() + contact.getContact().getJid().toString();
			holder.nameView.setText(HashUtils.deriveShortHash(contact.getContactName(), null, salt));
		} else {
			holder.nameView.setText(contact.getContactName());
		}

        // holder.timestamp is set to this row's item id under the holder's lock, recording which
        // item the recycled row now shows before the avatar is looked up.
        synchronized(holder) {
            long id = getItemId(pos);
            holder.timestamp = id;

            Object record;
            synchronized (avatarCache) {
                record = avatarCache.get(holder.timestamp);
            }

            if (AndroidApplication.isEncrypted()) {
                Bitmap emptyBitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.DrawableIds.default_avatar_encrypted);
                holder.image.setImageBitmap(Bitmap.createScaledBitmap(emptyBitmap, 32, 32, true));
            } else if (record instanceof Bitmap) {
                holder.image.setImageBitmap((Bitmap) record);
            } else {
                holder.image.setImageResource(AppResources.DrawableIds.default_avatar);

                // a cached Date marks when the avatar may be requested again
                boolean getImage;
                if (record instanceof Date) {
                    Date date = (Date) record;
                    getImage = (System.currentTimeMillis() >= date.getTime());
                } else {
                    // No cache entry, or an entry of another type, means the avatar is requested
                    // right away.
                    getImage = true;
                }

                // For example, a cached Date 30 seconds ahead keeps the default image and skips
                // loading until that time has passed.
                if (getImage) {
                    bindAvatar(holder, resultView, AccountManager.getSessionInfo(contact.getAccount()), contact);
                }
            }
        }

		return resultView;
	}

	/**
	 * Converts 32 by 32 dp to pixels for the screen density (64 by 64 px at density 2.0), then
	 * shows a bundled bitmap for the translate or weather bot, or starts an AvatarLoadTask that
	 * uses the session's presence service and the shared cache.
	 */
	private void bindAvatar(IconEntry holder, View resultView, ChatService server, app.contacts3.AccountContact contact) {
		Contact c = contact.getContact();

		float width = 32, height = 32;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int intWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
		int intHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
		
		if (c.getJid().isTranslateBot()) {
			Bitmap emptyBitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.DrawableIds.translate);
			holder.image.setImageBitmap(Bitmap.createScaledBitmap(emptyBitmap, intWidth, intHeight, true));
		} else if (c.getJid().isWeatherBot()) {
			Bitmap emptyBitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.DrawableIds.weatherbot);
			holder.image.setImageBitmap(Bitmap.createScaledBitmap(emptyBitmap, intWidth, intHeight, true));
		} else {
			new AvatarLoadTask(server.getPresenceService(),avatarCache, c, intWidth, intHeight, holder).execute(activity);
		}
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter, so the re-run in onResult and outside callers use
		// separate instances.
		return new Filter() {
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// performFiltering returns null while contacts is still loading, so the query is
				// remembered instead of replacing the shown results.
				if (filterResults == null) {
					pendingFilter = charSequence;
				} else {
					// Only the displayed subset changes; contacts keeps the full list that
					// getItemId indexes into.
					filteredContacts = (List)filterResults.values;
					notifyDataSetChanged();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				if (contacts == null) {
					return null;
				}

				FilterResults results = new FilterResults();

				List newList = matchContacts(charSequence);

				results.count = newList.size();
				results.values = newList;
				return results;
			}

			public List matchContacts(CharSequence charSequence) {
				List results;
				// A null or empty query gives an empty list rather than every contact, and in
				// encrypted mode every query gives no matches.
				if (charSequence == null || charSequence.length() == 0) {
					results = new ArrayList();
				} else {
					results = new ArrayList();
					if (!AndroidApplication.isEncrypted()) {
						for (app.contacts3.AccountContact contact : (List<app.contacts3.AccountContact>) contacts) {
							// Case-insensitive substring match, so "ann" matches "Joanna".
							if (contact.getContactName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
								results.add(contact);
							}
						}
					}
				}
				return results;
			}
		};
	}
}
