/*
 * Keeps the app's launcher badge in step through a badge content provider. The constructor inserts
 * a row with count 0 for this package and launcher activity. setBadgeCount then updates that row's
 * count.
 */
package com.tellevel.astrachat.views;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class SamsungBadgeUpdater extends BadgeUpdater {

	private static String badgeCountKey = "badgecount";
	private static String packageKey = "package";
	private static String classKey = "class";
	private static Uri contentUri = Uri.parse("content://com.sec.badge/apps");

	public SamsungBadgeUpdater(Context context) {
		super(context);

		insertBadge(0);
	}

	private void insertBadge(int number) {
		ContentValues cv = new ContentValues();
		cv.put(packageKey, context.getPackageName());
		cv.put(classKey, launcherActivityName);
		cv.put(badgeCountKey, number);
		// Uses the context and launcherActivityName fields that this class inherits from
		// BadgeUpdater.
		context.getContentResolver().insert(contentUri, cv);
	}

	@Override
	public void setBadgeCount(int number) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(badgeCountKey, number);
			// Rows are matched only by package name, so every row for this app gets the new count.
			context.getContentResolver().update(contentUri, cv,
					packageKey + "=?",
					new String[] { context.getPackageName() });
		} catch (Exception exception) {
			// If the update throws, the count is written as a fresh inserted row instead.
			insertBadge(number);
		}
	}

}
