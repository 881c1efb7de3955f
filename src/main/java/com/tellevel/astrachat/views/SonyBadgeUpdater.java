/*
 * Reports the badge count to the launcher by broadcasting an update-badge intent with the launcher
 * activity name, package name and count.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.content.Intent;

public class SonyBadgeUpdater extends BadgeUpdater {

	public SonyBadgeUpdater(Context context) {
		super(context);

	}

	@Override
	public void setBadgeCount(int number) {

		Intent intent = new Intent();
		intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		intent.putExtra(
				"com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
				launcherActivityName);
		// The badge is shown only for positive counts; a count of 0 or below sends SHOW_MESSAGE
		// false, which hides it.
		if (number > 0) {
			intent.putExtra(
					"com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
					true);
		} else {
			intent.putExtra(
					"com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
					false);
		}
		// The raw count is sent as MESSAGE in every case, including when the badge is hidden.
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",
				number);
		intent.putExtra(
				"com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
				context.getPackageName());
		context.sendBroadcast(intent);

	}

}
