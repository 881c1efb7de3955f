/*
 * Base preference activity that hooks into the app's presenter. On create it loads the preference
 * XML from getContentViewId and looks up the view registered under this activity's class name. If
 * a view is found, it attaches to that view, registers with the presenter and fills from the
 * model; if not, it finishes and restarts the configured main class. It tracks pause, stop and
 * destroy state for the host interface, reports start and stop to analytics, holds at most one
 * dialog, and tells the presenter when it is destroyed.
 */
package com.tellevel.astrachat.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import app.presenter.AndroidPresenter;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.ServiceLocator;
import unnamed.ViewPresenter;
import unnamed.ModelEvent;

public abstract class PreferenceActivityBase extends SherlockPreferenceActivity implements ViewHost
{
	/**
	 * Both start true, so the activity counts as paused and stopped until onStart and onResume
	 * have run.
	 */
	private boolean paused = true;
	private boolean stopped = true;
	private boolean destroyed = false;
	
	private Dialog dialog;
	private AnalyticsTracker tracker;
	
	public boolean isPaused()
	{
		return paused;
	}
	
	@Override
	public boolean isStopped()
	{
		return stopped;
	}
	
	@Override
	public boolean isDestroyed()
	{
		// The platform's isDestroyed exists only from API 17; older versions use the flag set in
		// onDestroy.
		if(Build.VERSION.SDK_INT < 17)
			return destroyed;
		else
			return super.isDestroyed();
	}
	
	/**
	 * The default of 0 means no menu resource; subclasses override this.
	 */
	protected int getMenuRes()
	{
		return 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The subclass's content id is used as a preference XML resource, not as a layout.
		addPreferencesFromResource(getContentViewId());
		
		AndroidPresenter presenter = null;
		
		try
		{
			// On a reflection failure presenter stays null.
			presenter = (AndroidPresenter) ServiceLocator.create(ViewPresenter.class);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}

		ViewBase view = presenter.getViewByName(this.getClass().getName());
		if(view == null)
		{		
			//No view registered for this activity: start over from the main activity
			finish();
			startActivity(new Intent(this, AppConfig.configClass));
		}
		else
		{
			// Order matters: the view is attached and the activity registered before
			// updateViewFromModel reads the model.
			view.attach(this);	
			presenter.addActivity(this);	
			updateViewFromModel();
		}
	}
		
	public abstract int getContentViewId();

	@Override
	protected void onStart()
	{
		super.onStart();
		stopped = false;
		EasyTracker.getInstance(this).activityStart(this);	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		stopped = true;
		EasyTracker.getInstance(this).activityStop(this);	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
		
		AndroidPresenter presenter = null;
		
		try
		{
			presenter = (AndroidPresenter) ServiceLocator.create(ViewPresenter.class);
		}
		catch (IllegalAccessException e)
		{	
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		
		// setDialog(null) dismisses any dialog still showing, so none outlives the destroyed
		// window.
		presenter.onActivityDestroy(this);
		setDialog(null);
	}
	/**
	 * The action bar's home button behaves as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onModelChanged(ModelEvent event)
	{
		supportInvalidateOptionsMenu();
	}
	
	protected abstract void updateViewFromModel();
	
	@Override
	public Object saveState()
	{
		return null;
	}

	@Override
	public void resumeState(Object obj)
	{
		//Do nothing
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result for request code 0, whatever its result code, ends the whole process.
		if(requestCode == 0)
		{
			System.exit(0);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Any previous dialog that is still showing is dismissed before it is replaced, so only one
	 * dialog is held at a time.
	 */
	protected void setDialog(Dialog dialogToKeepWindowLeak)
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		dialog = dialogToKeepWindowLeak;
	}
	

	protected Dialog getDialog(){
		return dialog;
	}
	
	protected AnalyticsTracker getTracker(){
		// Created lazily on first use; if creation fails the field stays null and the next call
		// tries again.
		if(tracker == null)
		{
			try
			{
				tracker = (AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
		}
		return tracker;
	}
}
