package com.tellevel.astrachat.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class BadgeUpdater {

	protected Context context;

	public BadgeUpdater(Context context) {
		this.context = context;
	}

	public static BadgeUpdater forDevice(Context context) {

		String manufacturer = Build.MANUFACTURER.toLowerCase();

		// Get the activity that is launched when you tap on the app icon
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		ComponentName launchedActivity = launchIntent.resolveActivity(context
				.getPackageManager());
		BadgeUpdater.launcherActivityName = launchedActivity.getClassName();

		try {
			if (manufacturer.contains("samsung")) {

				return new SamsungBadgeUpdater(context);

			} else if (manufacturer.contains("sony")) {

				return new SonyBadgeUpdater(context);

			}

		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
		return null;

	}

	protected static String launcherActivityName;

	public abstract void setBadgeCount(int number);

}
