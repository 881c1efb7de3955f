package com.melreno.mangga;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/**
 * Plays the phone's part for the app under Robolectric: launches the launcher as Android does,
 * brings up every activity and service the app starts, finishes the ones it finishes, shows what the screen
 * holds, and taps, types, goes back, waits and delivers SMS; it plays the SMS app, and ends the
 * app's activities when the app ends its own process.
 */
public class Phone {
	private final List controllers = new ArrayList();
	private final Set startedServices = new HashSet();
	/** The phone's contacts, once the first one is given. */
	private AddressBook addressBook;
	/** Activities that another one covers, stopped until they come back to the front. */
	private final Set stopped = new HashSet();
	private ActivityController current;
	/** What the app last asked of another application, until answered. */
	private Intent request;
	/** Each open activity that was started for a result, and the one that awaits it. */
	private final Map callers = new HashMap();

	/** Starts the app from its launcher icon. */
	public Phone launch() {
		// the phone plays whatever sound the app hands its media player (ringtones)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the phone fires each alarm the app sets once the clock reaches it
		ShadowAlarmManager.setAutoSchedule(true);
		armStartAlarms();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ManggaMainActivity.class.getName());
		current = open(ManggaMainActivity.class, intent);
		settle();
		return this;
	}

	/**
	 * The alarms that the app set while it started, before the phone fired any, are set again so
	 * that they fire too (the app's alarms are one-shot).
	 */
	private static void armStartAlarms() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(Shadows.shadowOf(alarms).getScheduledAlarms())) {
			alarms.set(alarm.type, alarm.triggerAtTime, alarm.operation);
		}
	}

	/** Lets the main thread run what is due, then follows the activities the app started. */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 50 && !ended(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			startServices(app);
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// the same start as the app asked for it, with a request code when it awaits a result
			ShadowActivity.IntentForResult asked = current == null ? null : Shadows.shadowOf(activity()).getNextStartedActivityForResult();
			if (next.getComponent() == null && next.getData() != null && "smsto".equals(next.getData().getScheme())) {
				// the phone's SMS app, the text filled in: the user presses Send, and the app that asked gets the result
				SmsNetwork.send(next.getData().getSchemeSpecificPart(), next.getStringExtra("sms_body"));
				if (asked != null && asked.requestCode >= 0) {
					Shadows.shadowOf(activity()).receiveResult(next, Activity.RESULT_OK, null);
				}
				continue;
			}
			if (next.getComponent() == null) {
				// another application's part (a picker, the camera): answer() plays it
				request = next;
				continue;
			}
			try {
				Class type = Class.forName(next.getComponent().getClassName());
				Object caller = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
				ActivityController opened = open(type, next);
				if (asked != null && asked.requestCode >= 0) {
					callers.put(opened, caller);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no activity " + next.getComponent(), e);
			}
		}
		if (ended()) {
			// the process is gone, and its activities with it: nothing of theirs runs again
			controllers.clear();
			current = null;
			return;
		}
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController c = (ActivityController) controllers.get(i);
			Activity a = (Activity) c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				c.pause().stop().destroy();
				ActivityController caller = (ActivityController) callers.remove(c);
				if (caller != null && !((Activity) caller.get()).isDestroyed()) {
					// the activity that asked gets the result before it comes back, as on Android
					Shadows.shadowOf((Activity) caller.get()).receiveResult(a.getIntent(), Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
				}
			}
			if (a.isDestroyed()) {
				controllers.remove(i);
			}
		}
		ActivityController top = controllers.isEmpty() ? null : (ActivityController) controllers.get(controllers.size() - 1);
		if (top != null && stopped.remove(top) && !((Activity) top.get()).isFinishing()) {
			// the activity below comes back to the front, as after back on a phone
			top.restart().resume().topActivityResumed(true).windowFocusChanged(true);
		}
		current = top;
	}

	/**
	 * Brings an activity up as setup() does; a service that its onCreate starts gets its start
	 * command before anything that onCreate bound is told of the connection, as on Android.
	 */
	private ActivityController open(Class type, Intent intent) {
		ActivityController below = controllers.isEmpty() ? null : (ActivityController) controllers.get(controllers.size() - 1);
		if (below != null && !((Activity) below.get()).isFinishing()) {
			below.windowFocusChanged(false).topActivityResumed(false).pause();
		}
		ActivityController controller = Robolectric.buildActivity(type, intent).create();
		startServices(RuntimeEnvironment.getApplication());
		controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
		controllers.add(controller);
		if (below != null && !((Activity) below.get()).isFinishing()) {
			below.stop();
			stopped.add(below);
		}
		return controller;
	}

	/**
	 * Android calls onStartCommand on a started service; Robolectric only records the start, so
	 * the phone binds to each newly started service and delivers it (once per service).
	 */
	private void startServices(Application app) {
		for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null;) {
			final Intent intent = started;
			if (intent.getComponent() == null || !startedServices.add(intent.getComponent())) {
				continue;
			}
			// an inline executor: the start is delivered as soon as the service is bound
			app.bindService(new Intent(intent), Context.BIND_AUTO_CREATE, Runnable::run, new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder binder) {
					try {
						((Service) binder.getClass().getMethod("getService").invoke(binder)).onStartCommand(intent, 0, 1);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("can not start " + name, e);
					}
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			});
		}
	}

	/** Whether the app has ended its own process, as Reset all does once its data is removed. */
	public boolean ended() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	public Activity activity() {
		return current == null ? null : (Activity) current.get();
	}

	/** The root of what is shown: the latest dialog or popup when one is showing, else the activity. */
	public View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
		return activity().getWindow().getDecorView();
	}

	/** The screen as text: the activity, then each shown view with its id name and text. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(ended() ? "(the app's process ended)" : activity() == null ? "(no activity)" : activity().getClass().getSimpleName()).append('\n');
		if (activity() != null) {
			describe(root(), out);
		}
		if (request != null) {
			out.append("asks another application: ").append(request.getAction()).append(' ').append(request.getType()).append('\n');
		}
		return out.toString();
	}

	private void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		if (id != null || (text != null && text.length() > 0) || view.isClickable()) {
			out.append(id == null ? "-" : id).append(" ").append(view.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				out.append(" \"").append(text).append('"');
			} else if (hint != null && hint.length() > 0) {
				out.append(" (").append(hint).append(')');
			}
			if (imageName(view) != null) {
				out.append(" [").append(imageName(view)).append(']');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** The name of the app's image resource that an image view shows (such as a message's sent state), or null. */
	private static String imageName(View view) {
		try {
			int id = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			return id <= 0 ? null : view.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String idName(View view) {
		if (view.getId() <= 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The shown view with the given id name, or else the one showing that text, or else of that class. */
	public View find(String idName) {
		View view = find(root(), idName, true);
		if (view == null) {
			view = find(root(), idName, false);
		}
		if (view == null) {
			view = find(root(), idName, null);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + activity().getClass().getSimpleName());
		}
		return view;
	}

	/** The first shown view whose id has the name (as screen() prints it), or else the text, or (null) the class. */
	private View find(View view, String name, Boolean byId) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (byId == null ? name.equals(view.getClass().getSimpleName()) : byId ? name.equals(idName(view))
				: view instanceof TextView && name.equals(((TextView) view).getText().toString()) && !inDisabledRow(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name, byId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the view is in a list row that can't be chosen, such as a section title. */
	private static boolean inDisabledRow(View view) {
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof ListView) {
				ListView list = (ListView) row.getParent();
				int position = list.getPositionForView(row);
				return position >= 0 && !list.getAdapter().isEnabled(position);
			}
		}
		return false;
	}

	/**
	 * Taps a view as a finger does: the nearest view that takes a click gets it, and a row of a
	 * list is tapped as the list's item.
	 */
	public Phone tap(String idName) {
		press(find(idName), false);
		settle();
		return this;
	}

	/** Holds a finger on a view: a long click, and on a list's row the list's item long click. */
	public Phone hold(String idName) {
		press(find(idName), true);
		settle();
		return this;
	}

	private static void press(View view, boolean longPress) {
		for (View target = view; target.getParent() instanceof View; target = (View) target.getParent()) {
			// a view that takes the click itself gets it before the list's row does
			if (target.getParent() instanceof AdapterView && !(longPress ? target.isLongClickable() : target.isClickable())) {
				AdapterView list = (AdapterView) target.getParent();
				int position = list.getPositionForView(target);
				if (!longPress) {
					list.performItemClick(target, position, list.getItemIdAtPosition(position));
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
				}
				return;
			}
			if (longPress ? target.isLongClickable() : target.isClickable()) {
				if (longPress) {
					target.performLongClick();
				} else {
					target.performClick();
				}
				return;
			}
		}
		if (longPress) {
			view.performLongClick();
		} else {
			view.performClick();
		}
	}

	public Phone type(String idName, String text) {
		((TextView) find(idName)).setText(text);
		settle();
		return this;
	}

	public Phone back() {
		activity().onBackPressed();
		settle();
		return this;
	}

	/** Chooses an item of the screen's options menu by its title, as the menu key's panel does. */
	public Phone menu(String title) {
		Menu menu = new RoboMenu(activity());
		activity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				activity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				settle();
				return this;
			}
		}
		throw new IllegalArgumentException("no menu item " + title + " on " + activity().getClass().getSimpleName());
	}

	/** Answers the app's request to another application as that one would: RESULT_OK with the data. */
	public Phone answer(Intent data) {
		Shadows.shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, data);
		request = null;
		settle();
		return this;
	}

	/**
	 * Lets the app's own threads work for a while, the main thread running meanwhile; the phone's
	 * clock moves on with the time waited, so that delayed tasks and alarms fall due.
	 */
	public Phone waitFor(long millis) {
		long last = System.currentTimeMillis();
		long end = last + millis;
		while (!ended()) {
			long now = System.currentTimeMillis();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			settle();
			if (now >= end) {
				return this;
			}
			try {
				Thread.sleep(Math.min(50, end - now));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return this;
			}
		}
		return this;
	}

	/** Waits up to the given time until the screen's activity is of the given class. */
	public boolean waitForScreen(Class activityClass, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			settle();
			if (activityClass.isInstance(activity())) {
				return true;
			}
			waitFor(100);
		}
		return activityClass.isInstance(activity());
	}

	/** Waits up to the given time until the screen (as screen() prints it) shows the text. */
	public boolean waitForText(String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!screen().contains(text) && System.currentTimeMillis() < end) {
			waitFor(100);
		}
		return screen().contains(text);
	}

	/** Saves a picture of the screen. */
	public Phone png(String file) throws IOException {
		View root = root();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return this;
	}

	/**
	 * Delivers the text messages the web services' outbox holds for the number, as Android
	 * delivers an incoming SMS: an SMS_RECEIVED broadcast with the PDUs. Returns how many.
	 */
	public int deliverSms(String webServices, String number) throws IOException {
		InputStream in = new URL(webServices + "/sms/outbox?to=" + URLEncoder.encode(number, "UTF-8")).openStream();
		byte[] body;
		try {
			body = in.readAllBytes();
		} finally {
			in.close();
		}
		int count = 0;
		for (String line : new String(body, "UTF-8").split("\n")) {
			String[] parts = line.split("\t", 3);
			if (parts.length == 3) {
				RuntimeEnvironment.getApplication().sendBroadcast(sms(parts[0], parts[2]));
				count++;
			}
		}
		settle();
		return count;
	}

	/** An incoming text message as Android broadcasts it: SMS_RECEIVED with the PDUs. */
	public static Intent sms(String sender, String text) {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {deliverPdu(sender, text)});
		sms.putExtra("format", "3gpp");
		return sms;
	}

	/** A GSM SMS-DELIVER PDU of a text in the 7-bit alphabet's ASCII part (letters, digits, space, ':'). */
	private static byte[] deliverPdu(String sender, String text) {
		byte[] head = {0x00, 0x04, (byte) sender.length(), (byte) 0x81};
		byte[] address = new byte[(sender.length() + 1) / 2];
		for (int i = 0; i < sender.length(); i++) {
			address[i / 2] |= (sender.charAt(i) - '0') << (4 * (i % 2));
		}
		if (sender.length() % 2 == 1) {
			address[address.length - 1] |= 0xF0;
		}
		byte[] middle = {0x00, 0x00, 0x52, 0x10, 0x71, 0x21, 0x43, 0x00, 0x00, (byte) text.length()};
		byte[] data = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7;
			int septet = text.charAt(i) & 0x7F;
			data[bit / 8] |= (byte) (septet << (bit % 8));
			if (bit % 8 > 1) {
				data[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
			}
		}
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(head, 0, head.length);
		pdu.write(address, 0, address.length);
		pdu.write(middle, 0, middle.length);
		pdu.write(data, 0, data.length);
		return pdu.toByteArray();
	}

	/** Gives the phone's address book a contact with a mobile number. */
	public Phone contact(String name, String number) {
		if (addressBook == null) {
			addressBook = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		}
		addressBook.add(name, number);
		return this;
	}

	/**
	 * Plays another application that shares with this one: ACTION_SEND of a text (EXTRA_TEXT) or
	 * of a picture file (EXTRA_STREAM), to the activity whose filter takes it.
	 */
	public Phone share(String type, String text, File picture) {
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (picture != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		} else {
			send.putExtra(Intent.EXTRA_TEXT, text);
		}
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
		try {
			open(Class.forName(target.activityInfo.name), send.setClassName(target.activityInfo.packageName, target.activityInfo.name));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + target.activityInfo.name, e);
		}
		settle();
		return this;
	}

	public void close() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController c = (ActivityController) controllers.get(i);
			if (!((Activity) c.get()).isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		controllers.clear();
	}
}
