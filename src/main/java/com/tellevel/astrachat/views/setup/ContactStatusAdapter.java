/*
 * Renders an array of CustomStatus entries as rows, each with the status message and an icon
 * chosen by availability. The constructor keeps the layout, text and icon view ids along with the
 * array, and getView looks each row up directly in that array. getDropDownView reuses getView, so
 * the closed view and the drop-down list look the same.
 */
package com.tellevel.astrachat.views.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AppResources;
import app.xmpp.stanza.Presence;

import unnamed.CustomStatus;

public class ContactStatusAdapter extends ArrayAdapter {
	
	/**
	 * Kept from the constructor argument; getView indexes it by position, so every position must
	 * be below its length.
	 */
	private CustomStatus[] items;
	private int iconId;
	private int textId;
	private int layoutId;
	
	public ContactStatusAdapter(Context context, int resource, int textViewResourceId, int iconId, CustomStatus[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.iconId = iconId;
		this.layoutId = resource;
		this.textId = textViewResourceId;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The row layout is inflated only when no recycled view is offered; a recycled view is
		// reused, and its text and icon are overwritten below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, null);
		}
		CustomStatus o = items[position];
		// For a null entry, the inflated or recycled view is returned without being filled.
		if (o != null) {
			TextView text = (TextView)v.findViewById(textId);
			if (text != null) {
				text.setText(o.getMessage());
			}
			ImageView icon = (ImageView)v.findViewById(iconId);
			if (icon != null) {
				icon.setImageDrawable(this.statusIcon(o));
			}
		}
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	/**
	 * AWAY and XA both map to the away drawable and DND to dnd; every other availability, a null
	 * one included, falls through to chat.
	 */
	private Drawable statusIcon(CustomStatus status) {
		if (status.getAvailability() == Presence.Show.AWAY) {
			return this.getContext().getResources().getDrawable(AppResources.DrawableIds.away);
		} else if (status.getAvailability() == Presence.Show.DND) {
			return this.getContext().getResources().getDrawable(AppResources.DrawableIds.dnd);
		} else if (status.getAvailability() == Presence.Show.XA) {
			return this.getContext().getResources().getDrawable(AppResources.DrawableIds.away);
		} else {
			return this.getContext().getResources().getDrawable(AppResources.DrawableIds.chat);
		}
	}
}
