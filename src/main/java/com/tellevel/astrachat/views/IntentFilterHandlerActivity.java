/*
 * Activity that receives shared images or text from other apps. It wraps the shared content in a
 * TypedPayload and relaunches the app's configured main class in a new task, routed to a contact
 * picker that allows one contact. An image is decoded only if a cached copy exists under a path
 * built from its URI; otherwise the payload holds a null bitmap. Other MIME types return without
 * launching anything.
 */
package com.tellevel.astrachat.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import app.services.FileCacheLocator;
import app.services.StorageLocator;
import util.SettingsMap;
import util.StringUtils;

import com.tellevel.mangga.MainActivity;

import java.io.File;
import java.util.List;

import unnamed.Account;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.BitmapImage;
import unnamed.ChatItem2;
import unnamed.Log2;
import unnamed.Routes;
import unnamed.TypedPayload;

public class IntentFilterHandlerActivity extends Activity
{
	private TypedPayload intentFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// The MIME type is matched by substring, so any image type or text type qualifies.
		if(intent.getType().indexOf("image/") != -1)
		{
			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);		
			String filePath = FileCacheLocator.getFileCache().buildNameWithIndex(imageUri.toString(), 0);
			final File f = new File(filePath);
			Bitmap bmp = null;
			// Decoding happens only when the cache already has the file. Otherwise bmp stays null
			// and is still wrapped and forwarded.
			if (!StringUtils.isEmpty(filePath) && f.exists())
			{
				try
				{
					// The decode is requested at 640 by 640. On a decode error the activity
					// finishes without forwarding anything.
					bmp = (Bitmap) StorageLocator.getStorage().decodeThumbnail(imageUri.toString(), filePath, 640, 640);
				}
				catch (Exception ex)
				{
					Log2.error("Failed to decode file: " + filePath, ex);
					finish();
					return;
				}
			}
	
			intentFilter = new TypedPayload(0, new BitmapImage(bmp));
		}
		else if(intent.getType().indexOf("text/") != -1)
		{
			intentFilter = new TypedPayload(2, intent.getStringExtra(Intent.EXTRA_TEXT));
		}
		else
		{
			// This path does not call finish.
			return;
		}
		
		Intent appIntent = new Intent(getApplicationContext(), AppConfig.configClass);
		// CLEAR_TASK together with NEW_TASK starts the main class as the root of a fresh task.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		List<Account> accounts = AppConfig.getInstance().getAccounts();
		SettingsMap settings =  new SettingsMap();
		// These settings drive the contact picker route: the shared payload, a limit of one
		// contact, and every configured account.
		settings.setValue("file", intentFilter);
		settings.setValue("max contacts", 1);
		settings.setValue("account", accounts.toArray(new Account[accounts.size()]));
		
		ChatItem2 extras = new ChatItem2(Routes.CONTACT, ActionKeys.CONTACT_PICKER, settings);
		// The route is registered with MainActivity and handed over as the intent's data URI.
		appIntent.setData(MainActivity.registerRoute(extras, false));
		
		startActivity(appIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    finish();
	}
}
