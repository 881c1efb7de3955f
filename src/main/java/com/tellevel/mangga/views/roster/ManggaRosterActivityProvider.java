/*
 * Tells the roster view binder to open ManggaRosterViewActivity as its view.
 */
package com.tellevel.mangga.views.roster;

import com.tellevel.astrachat.views.roster.RosterViewBinder;

public class ManggaRosterActivityProvider extends RosterViewBinder {
	@Override
	public Class getViewClass() {
		return ManggaRosterViewActivity.class;
	}
}
