/*
 * Shows the welcome screen. On the first model update it hides the action bar and fills the terms
 * and legal views from HTML string resources with clickable links. The register button sends a
 * tracking event and runs the register command when it can execute. onDestroy drops the model and
 * command references.
 */
package com.tellevel.astrachat.views.setup;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import util.StringUtils;

import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.Command;
import unnamed.WelcomeViewModel;

public class WelcomeViewActivity extends ViewActivityBase {
	private WelcomeViewModel model;
	private Command registerCommand;
	private boolean initialized;

	@Override
	protected void updateViewFromModel() {
		// The setup runs on the first update only; later updates leave the views untouched.
		if(!initialized) {
			getSupportActionBar().hide();

			TextView tosView = (TextView) findViewById(ViewIds.tos);
			// LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
			tosView.setMovementMethod(LinkMovementMethod.getInstance());
			tosView.setText(Html.fromHtml(getResources().getString(StringIds.label_tos)));

			// The terms view is hidden when its rendered text is empty; the legal view is always
			// shown.
			if(StringUtils.isEmpty(tosView.getText().toString())) tosView.setVisibility(View.GONE);

			TextView legalView = (TextView) findViewById(ViewIds.legal);
			legalView.setMovementMethod(LinkMovementMethod.getInstance());
			legalView.setText(Html.fromHtml(getResources().getString(StringIds.message_legal)));

			initialized = true;
		}
	}

	@Override
	public int getContentViewId() {
		return LayoutIds.welcome;
	}

	public void onRegister(View view) {
		// The event is tracked only when the command can execute, so presses that do nothing are
		// not counted.
		if(registerCommand.canExecute()) {
			getTracker().trackEvent("UI action", "button press", "register", null);
			registerCommand.execute();
		}
	}

	public void setRegisterCommand(Command register_command1) {
		this.registerCommand = register_command1;
	}

	public void setModel(WelcomeViewModel m) {
		this.model = m;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are cleared after super.onDestroy so this finished activity no longer holds
		// the model or command.
		model = null;
		registerCommand = null;
	}
}
