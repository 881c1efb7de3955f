package com.tellevel.astrachat.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import app.resources.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CustomMenuTest {

	@Test
	public void menuItemsAreInflatedFromTheAppResourcesLayouts() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CustomMenu menu = new CustomMenu(activity, null, activity.getLayoutInflater());
		MenuBuilder items = new MenuBuilder(activity);
		items.add("Settings");
		items.add(AppResources.ViewIds.action_bar, 0, 0, "Hidden");

		menu.populate(items);
		menu.toggle(activity.getWindow().getDecorView());

		assertTrue(menu.isShowing());
		PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		TextView caption = (TextView) popup.getContentView().findViewById(
				AppResources.ViewIds.custom_menu_item_caption);
		assertEquals("Settings", caption.getText().toString());
	}
}
