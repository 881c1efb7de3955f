/*
 * Renders a roster group header row that shows a connection state, or an invite icon when
 * connected. getView reuses the recycled row's RosterViewHolder, copies this item's itemId into
 * its stamp, and sets the group name from data, which must be an Integer string resource id. It
 * then configures the status text and icon according to `status`, which setStatus changes. The
 * next getView call reflects the change.
 */
package com.tellevel.astrachat.views.roster;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.astrachat.views.RosterContext;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;
import unnamed.Command;

public class GroupRosterItem extends ViewConverter{	
	public static final int STATUS_DISCONNECTED = 1;
	public static final int STATUS_CONNECTING = 2;
	public static final int STATUS_NORMAL = 3;
	public static final int STATUS_MIGRATING = 4;

	/**
	 * Groups start as disconnected, except the phonebook group, which the constructor sets to
	 * normal.
	 */
	protected int status = STATUS_DISCONNECTED;
	protected int inviteIconRes;
	protected Command inviteAction;

	public GroupRosterItem(RosterContext parent, int order, int rowLayoutId, int groupLabelId, 
			int inviteIconRes, Command inviteAction) {
		
		super(parent, order, rowLayoutId, groupLabelId);
		
		if (groupLabelId == StringIds.label_phonebook) {
			this.status = STATUS_NORMAL;
		}
		
		// A nonzero icon needs a command, because the normal state wires the icon's click to
		// inviteAction.execute().
		if (inviteAction == null && inviteIconRes != 0) {
			throw new IllegalArgumentException("Command must not be null if invitation icon resource is not 0");
		}
		
		this.inviteIconRes = inviteIconRes;
		this.inviteAction = inviteAction;
	}
	
	@Override
	public View getView(View convertView) {
		RosterViewHolder holder;
		
        // A new row is inflated and its views cached in a holder stored as the tag; a recycled row
        // reuses its tag.
        if (convertView == null) {
        	holder = new RosterViewHolder();
            convertView = getInflater().inflate(this.layoutId, null);

            holder.groupNameView = (TextView) convertView.findViewById(ViewIds.group_name);
            holder.statusView = (TextView) convertView.findViewById(ViewIds.connection_status);
            holder.iconView = (ImageView) convertView.findViewById(ViewIds.connection_icon);
            
            convertView.setTag(holder);
        } else {
        	holder = (RosterViewHolder) convertView.getTag();
        }
                
        /* Copy this item's stamp to the (possibly recycled) holder. */
        synchronized(holder) {
        	// The stamp is written under the holder lock so code comparing it with a row's current
        	// item sees a consistent value.
        	holder.stamp = itemId;
        }
        
		holder.groupNameView.setText(context.getActivity().getString((Integer) this.data));
		
		// Every branch resets visibility and click listeners, because a recycled row may still
		// carry settings from another state; an unknown status leaves the row as it was.
		switch(this.status) {
		case STATUS_DISCONNECTED: {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(StringIds.label_disconnected);        			        			
			holder.iconView.setBackgroundResource(DrawableIds.disconnected);
			// Clears any invite listener left over from a row previously shown in the normal
			// state.
			holder.iconView.setOnClickListener(null);
			((AnimationDrawable) holder.iconView.getBackground()).start();
			break;
		}
		case STATUS_CONNECTING: {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(StringIds.label_connecting);        			        			
			holder.iconView.setBackgroundResource(DrawableIds.connecting);
			holder.iconView.setOnClickListener(null);
			((AnimationDrawable) holder.iconView.getBackground()).start();
			break;
		}
		case STATUS_NORMAL: {
			// INVISIBLE rather than GONE keeps the layout space of the hidden views.
			holder.statusView.setVisibility(View.INVISIBLE);
			
			if (inviteIconRes == 0) {
				holder.iconView.setVisibility(View.INVISIBLE);
			} else {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setBackgroundResource(inviteIconRes);
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inviteAction.execute();
					}
				});
			}
			break;
		}
		case STATUS_MIGRATING: {
			holder.iconView.setVisibility(View.INVISIBLE);
			holder.iconView.setOnClickListener(null);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(StringIds.label_migrating);        			        			
			// A marquee only scrolls on a single-line, selected TextView; maxEms of 6 caps the
			// width so longer text scrolls.
			holder.statusView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.statusView.setSingleLine();
			holder.statusView.setMaxEms(6);
			// A repeat limit of -1 makes the marquee repeat indefinitely.
			holder.statusView.setMarqueeRepeatLimit(-1);
			holder.statusView.setSelected(true);
			break;
		}
		}
		
		return convertView;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupRosterItem) {
			// Two group items are equal when their Integer data values are equal; data must be an
			// Integer here or the cast throws.
			return ((Integer)((GroupRosterItem)obj).getData()).equals(this.getData());
		}
		
		if (obj instanceof String) {
			return obj.equals(this.getData());
		}
		
		return false;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
