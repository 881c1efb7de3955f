/*
 * Builds and shows a grid-style popup menu that slides up from the bottom of the screen, filled
 * from an ActionBarSherlock Menu. The constructor creates the PopupWindow once and caches its
 * TableLayout. populate() then rebuilds the table rows from the menu, skipping items whose group
 * is the action bar group. toggle() shows or hides the popup. A tap on a cell passes the MenuItem
 * to the listener and can close the popup. The activity and listener are held through
 * WeakReferences, so once either is cleared, populate, toggle and item clicks do nothing.
 */
package com.tellevel.astrachat.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import app.resources.AppResources;

import java.lang.ref.WeakReference;

public class CustomMenu {

	/**
	 * Callback that receives the MenuItem behind a tapped cell; the listener passed to the
	 * constructor gets every selection.
	 */
	public interface MenuListener {
		public void MenuItemSelectedEvent(MenuItem selection);
	}

	// communication back to parent activity...

	private WeakReference listenerRef = null;
	/**
	 * Read on each populate and toggle; a cleared reference makes those calls do nothing.
	 */
	private WeakReference activityRef = null;

	// popup members
	private LayoutInflater inflater = null;
	private TableLayout table;
	private PopupWindow popup = null;
	/**
	 * When true, a tap closes the popup right after the listener has handled the item.
	 */
	private boolean dismissOnClick = true;

	// layout variables
	private int rowCount = 0;
	/**
	 * Column counts used as the row width in populate; the defaults 3 and 6 can be replaced
	 * through the setters before the next populate.
	 */
	private int columns = 3;
	private int landscapeColumns = 6;
	/**
	 * Set again on every populate by comparing display width and height, so it tracks the current
	 * orientation.
	 */
	private boolean landscape;

	// show/hide...
	public synchronized void toggle(View parent) {

		// The keyboard is hidden first so the popup is not shown beside the soft input; it is then
		// anchored at the bottom of the parent's window.
		Activity activity = (Activity) activityRef.get();

		if (null != activity) {
			if (!isShowing()) {
				if (activity.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) activity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
				popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else {
				popup.dismiss();
			}
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void setColumns(int value) {
		this.columns = value;
	}

	public void setLandscapeColumns(int value) {
		this.landscapeColumns = value;
	}

	/**
	 * Only dismisses when visible, so calling it twice or on a hidden popup does nothing.
	 */
	public synchronized void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	// constructors
	public CustomMenu(Activity activity, MenuListener listener,
			LayoutInflater inflater) {

		this.activityRef = new WeakReference(activity);
		this.listenerRef = new WeakReference(listener);
		this.inflater = inflater;

		// determine available display width...
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// initialise...
		View layout = this.inflater.inflate(AppResources.LayoutIds.custom_menu,
				null);
		this.popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// PopupWindow only reacts to outside touches when it has a background, so an empty
		// BitmapDrawable is set to let outside taps close it.
		this.popup.setBackgroundDrawable(new BitmapDrawable());
		this.popup
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.popup.setWidth(display.getWidth()); // full width...

		// set up render surface...
		this.popup.setTouchable(true);
		// Not focusable, so the activity keeps key focus and handles Back and Menu keys itself.
		this.popup.setFocusable(false);
		this.popup.setOutsideTouchable(true);

		// cache the menu table...
		this.table = (TableLayout) layout
				.findViewById(AppResources.ViewIds.custom_menu_table);
	}

	// create the menu...
	public void populate(Menu menu) {

		Activity activity = (Activity) activityRef.get();
		if (null != activity) {

			Context context = activity.getApplicationContext();

			// determine available display width & orientation...
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Orientation is inferred from the display size rather than from the configuration; a
			// 1280x800 display counts as landscape.
			this.landscape = display.getWidth() > display.getHeight();

			int items = menu.size();
			int nonActionBarMenuItems = items;

			// Counts how many items will actually become cells, because action bar items take no
			// slot in the grid.
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getGroupId() == AppResources.ViewIds.action_bar) {
					nonActionBarMenuItems--;
				}
			}

			// Rebuilding is skipped while the popup is showing, so a second Menu press reaches
			// toggle and closes it instead. An empty menu, or one with only action bar items,
			// leaves the table as it was.
			if (items >= 1 && !isShowing() && nonActionBarMenuItems >= 1) {

				int max = this.columns;
				if (landscape) {
					max = this.landscapeColumns;
				}

				// Rows are the ceiling of items over columns; for example, 7 cells with 4 columns
				// gives 7/4 = 1 row, plus 1 for the remainder of 3, so 2 rows, while 3 cells give
				// a single row.
				if (nonActionBarMenuItems < max) {
					this.rowCount = 1;
				}

				else {
					this.rowCount = nonActionBarMenuItems / max; // floor
					if (nonActionBarMenuItems % max != 0) {
						this.rowCount++; // round up
					}
				}

				this.table.removeAllViews();

				// populate the menu...
				int n = 0;
				for (int row = 0; row < this.rowCount; row++) {

					TableRow tableRow = new TableRow(context);
					tableRow.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));

					// populate columns...
					for (int col = 0; (col < max) && (n < items); col++) {
						final MenuItem item = (MenuItem) menu.getItem(n++);

						if (item.getGroupId() != AppResources.ViewIds.action_bar) {

							// inflate and populate the menu item ui...
							View view = this.inflater.inflate(
									AppResources.LayoutIds.custom_menu_item,
									null);

							TextView textView = (TextView) view
									.findViewById(AppResources.ViewIds.custom_menu_item_caption);
							textView.setText(item.getTitle().toString());

							ImageView imageView = (ImageView) view
									.findViewById(AppResources.ViewIds.custom_menu_item_icon);
							imageView.setImageDrawable(item.getIcon());

							// respond to a menu item selection...
							view.setOnClickListener(new View.OnClickListener() {
								// The listener is fetched at tap time; if it has been collected,
								// the tap neither reports the item nor closes the popup.
								public void onClick(View V) {

									MenuListener listener = (MenuListener) listenerRef
											.get();
									if (null != listener) {
										listener.MenuItemSelectedEvent(item);
										if (dismissOnClick) {
											dismiss();
										}
									}
								}
							});

							// add the menu item to the current row...
							tableRow.addView(view);

						} else {
							col--;
						}
					}
					this.table.addView(tableRow);
				}
			}
		}
	}
};
