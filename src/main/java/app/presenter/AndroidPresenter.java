/*
 * Tracks the app's live activities and maps view interfaces to the classes that implement them. It
 * switches screens by starting the chosen view's activity and finishing the current one.
 * activities acts as a stack whose last element is the current activity, and lifecycle callbacks
 * add, prune and remove its entries. The state of that list decides when polling is switched, when
 * encryption is applied and when the whole application is paused. registerView must have run for
 * an interface before getView can create it.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.astrachat.views.ViewBase;
import com.tellevel.astrachat.views.ViewHost;
import com.tellevel.mangga.MainActivity;

import java.util.HashMap;
import java.util.Vector;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatService2;
import unnamed.Log2;
import unnamed.ServiceLocator;
import unnamed.ViewInterface;
import unnamed.ViewNotFoundException;
import unnamed.ViewPresenter;

public abstract class AndroidPresenter implements ViewPresenter {

	/**
	 * Holds the last data passed to displayView; restoreView reuses it, so it must be a Context.
	 */
	private Object	viewData;
	private boolean	encrypted		= false;
	/**
	 * Holds ViewHost entries, with MainActivity kept at index 0 and the newest other activity at
	 * the end.
	 */
	private Vector	activities		= new Vector();
	/**
	 * Keys views by the class name of their activity, which lets onActivityDestroy find a view
	 * from the destroyed activity's own class.
	 */
	private HashMap	viewsByClassName		= new HashMap();
	private HashMap	viewImplementations		= new HashMap();

	/**
	 * Initialises the presenter
	 */
	public abstract void initialise();

	@Override
	public void onEvent(ChatService2 event)
	{
	}
	
	@Override
	public void displayView(ViewInterface iView, Object data) {
		// data is cast to Context before the null check on iView, so a non-Context value fails
		// here first.
		Context context = (Context) data;
		setViewData(data);

		ViewBase view = (ViewBase) iView;
		if (iView == null)
		{
			throw new NullPointerException(getClass().getName()
					+ ".displayView");
		}

		// no activities so just start a new activity
		if (activities.size() == 0)
		{
			iView.onPause();

			Intent intent = new Intent(context, view.getViewClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			// add this view
			viewsByClassName.put(view.getViewClass().getName(), view);
			return;
		}

		// there is at least one existing view
		ViewHost currentActivity = (ViewHost) activities
				.lastElement();
		iView.onPause();

		Intent intent = new Intent((Activity) currentActivity,
				view.getViewClass());

		((Activity) currentActivity).startActivity(intent);
		
		// do not show an animation
		((Activity) currentActivity).overridePendingTransition(0, 0);

		// add to views
		viewsByClassName.put(view.getViewClass().getName(), view);

		// close old activity
		((Activity) currentActivity).finish();
	}

	/**
	 * Remove a view from the stack
	 */
	@Override
	public void removeView(ViewInterface iView)
	{
		ViewBase view = (ViewBase) iView;

		// remove from the map
		viewsByClassName.remove(view.getViewClass().getName());

		iView.onReset();

	}

	@Override
	public ViewInterface getView(Class iViewInterface)
			throws ViewNotFoundException
	{
		if (iViewInterface == null)
		{
			throw new NullPointerException(
					"iViewInterface was null in AndroidPresenter#getView");
		}
		if (!iViewInterface.isInterface())
		{
			throw new IllegalArgumentException(
					"iViewInterface must be an interface");
		}
		if (!ViewInterface.class.isAssignableFrom(iViewInterface))
		{
			throw new IllegalArgumentException(
					"iViewInterface must be a subclass of IView");
		}

		if (!viewImplementations.containsKey(iViewInterface))
		{
			throw new ViewNotFoundException(iViewInterface.getName()
					+ " does not have a registered view");
		}
		else
		{
			// Each successful call builds a new instance through the no-argument constructor; if
			// that fails, the error is logged and null is returned.
			Class implementation = (Class) viewImplementations.get(iViewInterface);
			try
			{
				return (ViewInterface) implementation.newInstance();
			}
			catch (InstantiationException e)
			{
				Log2.error("Could not create new instance of "
						+ implementation.getName()
						+ ", class cannot be instantiated or has no default constructor.");
			}
			catch (IllegalAccessException e)
			{
				Log2.error("Could not create new instance of "
						+ implementation.getName()
						+ ", default constructor not accessible");
			}
			return null;
		}
	}

	/**
	 * Associates an IView interface with its view implementation.
	 * 
	 * @param iViewInterface Interface of the view that will be registered
	 * @param implementation
	 *            Activity that implements the interface
	 */
	protected void registerView(Class iViewInterface, Class implementation)
	{
		if (iViewInterface == null)
		{
			throw new NullPointerException(
					"iViewInterface was null in AndroidPresenter#registerView");
		}

		if (implementation == null)
		{
			throw new NullPointerException(
					"implementation was null in AndroidPresenter#registerView");
		}

		// Rejects an implementation that is not a subtype of the interface, so the instance
		// getView creates can be cast to the requested interface.
		if (!iViewInterface.isAssignableFrom(implementation))
		{
			throw new IllegalArgumentException(
					"implementation must implement iViewInterface");
		}

		viewImplementations.put(iViewInterface, implementation);
	}

	@Override
	public Object detachView(ViewInterface activeView)
	{
		// State is read before removeView, which calls onReset on the view.
		Object state = activeView.getState();

		// remove the view
		removeView(activeView);

		return state;
	}

	@Override
	public void restoreView(ViewInterface iView, Object state)
	{
		// Shows the view again with the stored view data, then hands back the state taken by
		// detachView.
		displayView(iView, viewData);
		iView.setState(state);
	}

	public boolean isAllStopped() {
		
		// check all views against being stopped.
		for (int i = 0; i < activities.size(); i++) {
			
			ViewHost activity = ((ViewHost)activities.elementAt(i));
			
			// We've found a view that is running, so don't do anything!
			if (activity.isFinishing() == false && activity.isStopped() == false) {
				return false; 
			}
		}
		
		return true;
	}
	
	public void addActivity(ViewHost act)
	{
		// always insert the main activity as the first element
		if (act instanceof MainActivity) {
			activities.insertElementAt(act, 0);
		}
		// add this Activity
		else {
			activities.addElement(act);	
		}

		// remove destroyed views
		int i = 0;
		// i only advances when nothing is removed, since a removal shifts the next entry into slot
		// i.
		while (i < activities.size()) {
			ViewHost viewHost = (ViewHost) activities.elementAt(i);

			// if this view has been destroyed
			if (viewHost.isDestroyed()) {
				activities.removeElementAt(i);
			} else {
				i++;
			}
		}
	}

	public void onActivityStart(ViewHost activity) {

	}

	public void onActivityPause(ViewHost activity) {
		// ensure we have at least one activity here
		if (activities.size() > 0) {
			// Any pause while at least one activity is tracked turns account polling off.
			AccountManager.setPolling(false);
		}
	}

	public void onActivityStop(ViewHost activity) {
	}

	public void onActivityResume(ViewHost activity) {

		// if all current view are stopped
		if (isAllStopped()) {

			// Reached only when isAllStopped finds no tracked activity running. Polling resumes.
			// If encrypted is not set and the proxy is used, ApplicationControl is asked to
			// encrypt; if encrypted is set, the current activity's preventEncrypt flag is cleared
			// instead.
			AccountManager.setPolling(true);
			
			if (!encrypted) {
				if (AppConfig.useProxy) {
					try {
						ApplicationControl appControl = (ApplicationControl)ServiceLocator.create(ApplicationControl.class);
						appControl.setEncrypted(true);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
			} else {
				((ViewActivityBase) getCurrentActivity()).preventEncrypt = false;
			}
		}
	}

	public void onActivityDestroy(ViewHost view) {

		// if the activity was finishing
		if (view.isFinishing()) {
			// Only finishing activities leave the list here; other destroyed ones are pruned later
			// by addActivity.
			activities.removeElement(view);
		}

		// no more activities running, pause the application
		if (activities.size() == 0) {
			// Once the list is empty, the application is paused and the view for this activity's
			// class is detached with attach(null).
			try {
				ApplicationControl appControl = (ApplicationControl)ServiceLocator.create(ApplicationControl.class);
				appControl.pauseApplication();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

			ViewBase view2 = getViewByName(view.getClass().getName());
			if (view2 != null) {
				view2.attach(null);
			}
		}
	}
	
	public ViewHost getCurrentActivity() {
		return (activities.size() == 0) ? null : (ViewHost) activities.lastElement();
	}

	public ViewBase getViewByName(String name) {
		return (ViewBase) viewsByClassName.get(name);

	}

	public void setViewData(Object viewData) {
		this.viewData = viewData;
	}

	public void setEncrypted2(boolean encrypted) {
		this.encrypted = encrypted;
		
	}

}
