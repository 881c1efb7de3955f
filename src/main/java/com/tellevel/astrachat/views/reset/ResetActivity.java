/*
 * Shows the reset screen while a wipe runs, switching between a progress view and a failure view
 * as the ShutdownWatchdog state changes. A presenter supplies the model and the wipe command
 * through the setters before updateViewFromModel reads them. The state cached here makes each new
 * model state handled once, and entering state 0 both shows progress and starts the wipe.
 */
package com.tellevel.astrachat.views.reset;

import android.view.View;
import android.widget.ViewFlipper;

import app.resources.AppResources;
import app.session.ShutdownWatchdog;
import app.share.ShareIntents;

import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.Command;

/**
 * Activity shown while the wipe command runs; it shows either the progress view or the failure view.
 */
public class ResetActivity extends ViewActivityBase {

	private boolean initialized;
	
	private ViewFlipper viewFlipper;

	private Command wipeCommand;
	
	private ShutdownWatchdog model;
	/**
	 * Starts at -1 so the first update always differs from the model's state and runs handleState.
	 */
	private int state = -1;
	
	private final int WIPING_IN_PROGRESS_VIEW = 0; 
	private final int WIPING_FAILED_VIEW = 1;

	@Override
	protected void updateViewFromModel() {
		if (!initialized) {
			viewFlipper = (ViewFlipper)findViewById(AppResources.ViewIds.view_flipper);
			
			initialized = false;
		}
		
		if (state != model.getState()) {	
			state = model.getState();
			handleState(state);
		}
	}
	
	private void handleState(int state) {
		switch(state) {
			case 0:
				viewFlipper.setDisplayedChild(WIPING_IN_PROGRESS_VIEW);
				// Only reached when the state has just changed to 0, so the wipe starts once per
				// entry into that state; a null command throws here.
				wipeCommand.execute();
				break;

			case 1:
				viewFlipper.setDisplayedChild(WIPING_IN_PROGRESS_VIEW);
				break;

			case 2:
				viewFlipper.setDisplayedChild(WIPING_FAILED_VIEW);
				break;

			default:
				break;
		}
	}

	@Override
	public int getContentViewId() {
		return AppResources.LayoutIds.reset;
	}
	
	
    @Override
    public void onBackPressed() {
        // Overridden such that this option is disabled.
    }

	public void setModel(ShutdownWatchdog model) {
		this.model = model;
	}
	
	public void setWipeCommand(Command wipeCommand) {
		this.wipeCommand = wipeCommand;
	}

	@SuppressWarnings("unused")
	public void openApplicationSetting(View view) {
		// Opens the system settings screen for this application, using the intent ShareIntents
		// builds.
		startActivity(ShareIntents.createAppSettingsIntent(this));
	}
	
}
