/*
 * Base activity that links each screen to the presenter taken from ServiceLocator. Every lifecycle
 * step updates a local flag and is then forwarded to the presenter. onCreate looks up the view
 * registered under the activity's class name and attaches it. When there is none, the activity
 * finishes and opens AppConfig.configClass. update() moves model refreshes onto the UI thread and
 * merges requests that pile up. The Menu key opens a CustomMenu built from the options menu. A
 * rightward fling calls goBackFromSwiping. A long press while the app is encrypted sends the user
 * to the screen lock and swallows that touch.
 */
package com.tellevel.astrachat.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.tellevel.mangga.AndroidApplication;

import app.presenter.AndroidPresenter;
import app.resources.AppResources;
import util.SettingsMap;

import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.ActionKeys;
import unnamed.ChatItem2;
import unnamed.ModelEvent;
import unnamed.ViewPresenter;
import unnamed.Routes;
import unnamed.ServiceLocator;

public abstract class ViewActivityBase extends SherlockFragmentActivity implements
		ViewHost, CustomMenu.MenuListener {

	/**
	 * Apart from posting work, the handler serves as the lock that guards updateRequested in
	 * update().
	 */
	protected Handler handler = new Handler();

	/**
	 * The activity starts out paused and stopped; onResume and onStart clear these flags, and
	 * onPause and onStop set them again.
	 */
	private boolean paused = true;
	private boolean stopped = true;
	private boolean destroyed = false;

	/**
	 * Set by onLongPress and cleared by dispatchTouchEvent, which swallows the touch event in
	 * which the long press was detected.
	 */
	private boolean longPressHandled = false;

	/**
	 * Passed to the presenter's setEncrypted2 on every onStop.
	 */
	public boolean preventEncrypt = false;
	/**
	 * Pixel thresholds for onFling: vertical drift above 250 cancels the swipe, and a swipe counts
	 * when it moves more than 120 to the right at a horizontal speed above 200.
	 */
	private static final int MAX_SWIPE_DISTANCE = 250;
	private static final int MAX_SWIPE_VELOCITY = 200;
	private static final int MIN_SWIPE_DISTANCE = 120;

	private GestureDetector gestureDetector;;
	private GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			boolean result = false;
			// A fling that drifts more than 250 pixels vertically, for example from y=100 to
			// y=400, is not treated as a swipe.
			if (Math.abs(e1.getY() - e2.getY()) > MAX_SWIPE_DISTANCE) {
				return false;
			}
			// Only a rightward movement counts, since e2.x minus e1.x must be positive and above
			// the minimum; leftward flings are ignored.
			if (e2.getX() - e1.getX() > MIN_SWIPE_DISTANCE
					&& Math.abs(velocityX) > MAX_SWIPE_VELOCITY) {
				ViewActivityBase.this.goBackFromSwiping();
			}
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// A long press does something only while the application reports itself as encrypted.
			if (AndroidApplication.isEncrypted()) {
				ViewActivityBase.this.routeToOpenScreenLock();
				ViewActivityBase.this.longPressHandled = true;
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Builds a SETUP route item for the OPEN_SCREEN_LOCK action, storing the current route as
	 * routeBack, and hands it to the application to attach. Nothing happens unless
	 * canUnlockFromThisActivity returns true, which it does not by default.
	 */
	protected void routeToOpenScreenLock() {

		if (this.canUnlockFromThisActivity()) {

			ChatItem2 unlockAppItem = new ChatItem2(Routes.SETUP,
					ActionKeys.OPEN_SCREEN_LOCK, new SettingsMap());

			unlockAppItem.getParams().setValue(
							"routeBack",

							((AndroidApplication) this.getApplication())
									.getCurrentRoute());

			((AndroidApplication) this.getApplication())
					.attachView(unlockAppItem);
		}
	}

	/**
	 * Empty hook for subclasses, called by a qualifying rightward fling.
	 */
	protected void goBackFromSwiping() {

	}

	/**
	 * Runs again after each supportInvalidateOptionsMenu call from onModelChanged. Each run stores
	 * the new menu and replaces customMenu with a fresh instance using 4 portrait and 6 landscape
	 * columns. A menu resource of 0 inflates nothing, but the menu is still stored.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		int res = this.getMenuRes();
		if (res != 0) {
			inflater.inflate(res, menu);
		}
		updateMenu(menu);
		this.customMenu = new CustomMenu(this, this, this.getLayoutInflater());
		this.customMenu.setLandscapeColumns(6);
		this.customMenu.setColumns(4);
		return true;
	}

	public boolean isPaused() {
		return this.paused;
	}

	@Override
	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Below API 17 the framework has no isDestroyed, so the flag set in onDestroy is used; newer
	 * platforms use the framework's answer.
	 */
	@Override
	public boolean isDestroyed() {

		if (Build.VERSION.SDK_INT < 17) {
			return this.destroyed;
		} else {
			return super.isDestroyed();
		}
	}

	private CustomMenu customMenu;
	private boolean updateRequested;

	private Dialog dialog;
	private AnalyticsTracker tracker;

	protected void updateMenu(Menu menu) {
		this.menu = menu;
	}

	private Menu menu;

	protected int getMenuRes() {
		return 0;
	}

	/**
	 * On the UI thread it clears the pending flag and refreshes, unless the activity is destroyed.
	 * From another thread it posts at most one Runnable until that Runnable runs; for example,
	 * three background calls before the UI thread runs lead to a single refresh.
	 */
	@SuppressLint("NewApi")
	public void update() {

		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

			if (!isDestroyed()) {

				synchronized (this.handler) {

					this.updateRequested = false;
				}

				this.updateViewFromModel();
			}
		} else {
			synchronized (this.handler) {
				if (updateRequested) {
					return;
				}
				updateRequested = true;
			}
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing() && !destroyed) {
						update();
					}
				}
			});
		}
	}

	protected abstract void updateViewFromModel();

	public abstract int getContentViewId();

	/**
	 * The content view is set before the view lookup, so an attached view can find its widgets in
	 * onAttached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentViewId());

		AndroidPresenter presenter = getPresenter();
		ViewBase view = getView();
		// No view is registered under this class name, so the activity closes itself and opens the
		// configuration activity instead.
		if (view == null) {
			finish();
			this.startActivity(new Intent(this, AppConfig.configClass));
		} else {
			view.attach(this);
			presenter.addActivity(this);

			this.gestureDetector = new GestureDetector(this, this.listener);

			// From ICE_CREAM_SANDWICH on, the native action bar's home icon margins and subtitle
			// drawable padding are adjusted, using the platform's action_bar_subtitle id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				homeParams.setMargins(0, 3, 10, 3);
				findViewById(android.R.id.home).setLayoutParams(homeParams);

				int subtitleId = Resources.getSystem().getIdentifier(
						"action_bar_subtitle", "id", "android");
				TextView title = (TextView) findViewById(subtitleId);
				title.setCompoundDrawablePadding(3);
			}
		}
	}

	/**
	 * Each call asks ServiceLocator for the ViewPresenter service, and a failure to create it is
	 * raised as an Error.
	 */
	protected AndroidPresenter getPresenter() {
		try {
			return (AndroidPresenter) ServiceLocator
					.create(ViewPresenter.class);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new Error("IPresenter not regisered");
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new Error("IPresenter not regisered");
		}
	}

	/**
	 * Views are registered under the activity's fully qualified class name.
	 */
	protected ViewBase getView() {
		return getPresenter().getViewByName(getClass().getName());
	}

	protected EasyTracker getEasyTracker() {
		return EasyTracker.getInstance((Context) this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.stopped = false;
		getPresenter().onActivityStart(this);

		getEasyTracker().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.paused = false;
		getPresenter().onActivityResume(this);
		// Refreshes directly on resume, so the screen reflects the model even when no update was
		// requested while paused.
		this.updateViewFromModel();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
		getPresenter().onActivityPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.stopped = true;
		// The encryption setting is passed before onActivityStop so the presenter has it when it
		// handles the stop.
		getPresenter().setEncrypted2(preventEncrypt);
		getPresenter().onActivityStop(this);
		getEasyTracker().activityStop(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		this.destroyed = true;
		getPresenter().onActivityDestroy(this);
		// Passing null dismisses any dialog that is still showing before the activity goes away.
		this.setDialog(null);
	}

	@Override
	public void onModelChanged(ModelEvent event) {
		this.supportInvalidateOptionsMenu();
	}

	@Override
	public Object saveState() {
		return null;
	}

	@Override
	public void resumeState(Object state) {
	}

	/**
	 * Back first closes an open custom menu; only when none is showing does it fall through to the
	 * default handling.
	 */
	@Override
	public void onBackPressed() {
		if (!closeCustomMenu()) {
			super.onBackPressed();
		}
	}

	protected boolean closeCustomMenu() {
		if (customMenu != null && customMenu.isShowing()) {
			customMenu.dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		switch (requestCode) {
		case 0:
			// A result for request code 0 ends the whole process, whatever the result code.
			System.exit(0);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			break;
		}
	}

	/**
	 * While the app is encrypted and this activity can unlock, the incoming dialog is dismissed
	 * and replaced with null, so nothing is shown over the lock. Any previous dialog is dismissed
	 * before the new one is stored and shown.
	 */
	public void setDialog(Dialog dialog) {
		if (AndroidApplication.isEncrypted() && canUnlockFromThisActivity()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = dialog;
		if (this.dialog != null && !this.dialog.isShowing()) {
			this.dialog.show();
		}
	}

	protected Dialog getDialog() {
		return this.dialog;
	}

	/**
	 * Created on first use; if creation fails the field stays null, null is returned, and the next
	 * call tries again.
	 */
	protected AnalyticsTracker getTracker() {
		if (this.tracker == null) {
			try {
				this.tracker = (AnalyticsTracker) ServiceLocator
						.create(AnalyticsTracker.class);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return tracker;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean consumed = false;

		switch (keycode) {
		// The Menu key opens the custom menu only after onCreateOptionsMenu has stored a menu;
		// before that it falls back to default handling.
		case KeyEvent.KEYCODE_MENU:
			if (menu != null) {
				showMenu();
				consumed = true;
			} else {
				consumed = super.onKeyDown(keycode, event);
			}
			break;
		default:
			consumed = super.onKeyDown(keycode, event);
			break;
		}
		return consumed;
	}

	@Override
	public void onUserInteraction() {
		// Every touch or key interaction resets the application's last-touch timer.
		this.resetTimer();
		super.onUserInteraction();
	}

	public void encrypt() {
		this.setDialog(null);
	}

	public void decrypt() {
	}

	/**
	 * populate comes before toggle; while the popup is showing, populate does nothing and toggle
	 * closes it.
	 */
	private void showMenu() {
		if (this.customMenu != null) {
			this.customMenu.populate(menu);
			this.customMenu.toggle(findViewById(android.R.id.content));
		}
	}

	@Override
	public void MenuItemSelectedEvent(MenuItem selection) {
		// your on click / menu item selected event goes here...
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event first, so onLongPress can set longPressHandled
		// before the event is dispatched.
		this.gestureDetector.onTouchEvent(ev);

		boolean consumed = false;
		if (this.longPressHandled) {
			consumed = true;
			this.longPressHandled = false;
		} else {
			consumed = super.dispatchTouchEvent(ev);
		}
		return consumed;
	}

	/**
	 * Uses the platform subtitle view from ICE_CREAM_SANDWICH on and the library's subtitle id
	 * below it.
	 */
	protected void setActionBarSubtitleDrawable(Drawable drawable) {
		TextView title;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int subtitleId = Resources.getSystem().getIdentifier(
					"action_bar_subtitle", "id", "android");
			title = (TextView) findViewById(subtitleId);
		} else {
			title = (TextView) findViewById(AppResources.ViewIds.abs__action_bar_subtitle);
		}
		title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
	}

	public void resetTimer() {
		((AndroidApplication) this.getApplication()).resetLastTouch();
	}

	protected boolean canUnlockFromThisActivity() {

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
}
