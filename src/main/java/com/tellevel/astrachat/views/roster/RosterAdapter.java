package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.tellevel.astrachat.views.IconEntry;
import com.tellevel.mangga.AndroidApplication;

import app.contacts3.AccountContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatService;

/**
 * A list of rows (ViewConverter) kept in the order the subclass inserts them, of which the rows
 * matching the search text are shown. The adapter is also the TextWatcher of the search field.
 * Rows are changed on the UI thread only.
 */
public abstract class RosterAdapter extends BaseAdapter implements Filterable, TextWatcher {
	protected Activity activity;
	protected String filterText = "";
	private final List entries = new ArrayList();
	private List visibleEntries = entries;
	private Filter filter;

	public RosterAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A list that outlives its activity is handed to the next one here.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds an item (a row's data, or an Integer header label) through insertItem.
	 */
	public void add(Object item) {
		insertItem(item, false);
	}

	/**
	 * Makes the row for the item and puts it in its place; a silent change leaves the refresh of
	 * the list to the caller.
	 */
	protected abstract void insertItem(Object item, boolean silent);

	/**
	 * Search terms of the row at index; the row is shown while one of them contains the search
	 * text, ignoring case.
	 */
	protected abstract String[] getFilterTerms(int index);

	protected void onItemRemoved(ViewConverter item) {
	}

	protected void onItemBound(ViewConverter item) {
	}

	protected void onListReset() {
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ViewConverter getEntry(int index) {
		return (ViewConverter) entries.get(index);
	}

	/**
	 * The shown row at position, or null.
	 */
	public ViewConverter findEntry(int position) {
		return position >= 0 && position < visibleEntries.size() ? (ViewConverter) visibleEntries.get(position) : null;
	}

	public int findItem(ItemMatcher<ViewConverter> matcher) {
		for (int i = 0; i < entries.size(); i++) {
			if (matcher.matches(getEntry(i))) {
				return i;
			}
		}
		return -1;
	}

	protected void insertAt(int index, ViewConverter item, boolean silent) {
		entries.add(index, item);
		changed(silent);
	}

	public void moveEntry(int from, int to) {
		ViewConverter item = (ViewConverter) entries.remove(from);
		// The target was counted with the row still in place.
		entries.add(to > from ? to - 1 : to, item);
		changed(true);
	}

	/**
	 * Removes the row showing the item (or the row itself).
	 */
	protected void removeFromAdapter(Object item, boolean silent) {
		for (int i = 0; i < entries.size(); i++) {
			ViewConverter entry = getEntry(i);
			if (entry == item || entry.equals(item) || item.equals(entry.getData())) {
				entries.remove(i);
				onItemRemoved(entry);
				changed(silent);
				return;
			}
		}
	}

	/**
	 * Drops the rows of the contacts manager's account; the manager then adds its contacts again.
	 */
	protected void reset(Object context, boolean silent) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			ViewConverter entry = getEntry(i);
			if (context instanceof ChatService && entry.getData() instanceof AccountContact
					&& ((AccountContact) entry.getData()).getAccount().equals(((ChatService) context).getAccount())) {
				entries.remove(i);
				onItemRemoved(entry);
			}
		}
		onListReset();
		changed(silent);
	}

	/**
	 * While the screen is locked the search is cleared, so no row stays hidden behind it.
	 */
	public void refreshLockState() {
		if (AndroidApplication.isEncrypted() && filterText.length() > 0) {
			filterText = "";
			applyFilter();
			notifyDataSetChanged();
		}
	}

	private void changed(boolean silent) {
		applyFilter();
		if (!silent) {
			notifyDataSetChanged();
		}
	}

	private void applyFilter() {
		if (filterText.length() == 0) {
			visibleEntries = entries;
			return;
		}
		String text = filterText.toLowerCase();
		List shown = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			String[] terms = getFilterTerms(i);
			for (int j = 0; j < terms.length; j++) {
				if (terms[j] != null && terms[j].toLowerCase().contains(text)) {
					shown.add(entries.get(i));
					break;
				}
			}
		}
		visibleEntries = shown;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					results.values = constraint == null ? "" : constraint.toString();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The rows are read on the UI thread, where they change.
					filterText = (String) results.values;
					applyFilter();
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		getFilter().filter(s.toString());
	}

	@Override
	public int getCount() {
		return visibleEntries.size();
	}

	@Override
	public Object getItem(int position) {
		ViewConverter entry = findEntry(position);
		return entry != null ? entry.getData() : null;
	}

	@Override
	public long getItemId(int position) {
		ViewConverter entry = findEntry(position);
		return entry != null ? entry.getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewConverter entry = findEntry(position);
		View view = entry.getView(convertView);
		onItemBound(entry);
		return view;
	}

	/**
	 * Row views of contacts; image and timestamp (the row id) are what avatar loads use.
	 */
	public static class ViewHolder extends IconEntry {
	}
}
