package com.tellevel.astrachat.views.roster;

import android.view.LayoutInflater;
import android.view.View;

import com.tellevel.astrachat.views.RosterContext;

/**
 * One row of a RosterAdapter: the item it shows, the layout and view type of its row, and an id
 * unique to this row, which is also the key of its avatar in the list's avatar cache.
 */
public abstract class ViewConverter {
	private static long lastId;

	protected final RosterContext context;
	protected final int layoutId;
	protected final int viewType;
	protected final long itemId;
	protected Object data;

	public ViewConverter(RosterContext context, int layoutId, int viewType, Object data) {
		this.context = context;
		this.layoutId = layoutId;
		this.viewType = viewType;
		this.data = data;
		synchronized (ViewConverter.class) {
			itemId = ++lastId;
		}
	}

	/**
	 * Fills convertView, or a new row when it is null, and returns it.
	 */
	public abstract View getView(View convertView);

	protected LayoutInflater getInflater() {
		return context.getActivity().getLayoutInflater();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getViewType() {
		return viewType;
	}

	public long getId() {
		return itemId;
	}
}
