/*
 * Inflates the add-account layout and runs the held command when its add button is pressed, but
 * only if the command reports it can run.
 */
package com.tellevel.astrachat.views.roster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.resources.AppResources;

import unnamed.Command;

public class AddAccountFragment extends Fragment implements View.OnClickListener {
	private Command command;
	private Button addButton;
	private boolean viewReady;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout layout = (LinearLayout)inflater.inflate(
				AppResources.LayoutIds.add_account, container, false);
		addButton = (Button)layout.findViewById(AppResources.ViewIds.btn_add);
		addButton.setOnClickListener(this);
		viewReady = true;
		
		return layout;

	}
	
	@Override
	public void onClick(View v) {
		// canExecute gates execution, so a press while the command is unavailable does nothing.
		if (command.canExecute()) {
			command.execute();
		}
	}
}
