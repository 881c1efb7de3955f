/*
 * Caches a group row's views plus the stamp of the item last bound to it.
 */
package com.tellevel.astrachat.views.roster;

import android.widget.ImageView;
import android.widget.TextView;

public class RosterViewHolder {
  public TextView groupNameView;
  public TextView statusView;
  public ImageView iconView;
  public long stamp;
}
