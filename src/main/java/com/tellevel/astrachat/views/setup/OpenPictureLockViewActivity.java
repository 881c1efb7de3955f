/*
 * Shows a picture decoded from Base64 text held by the route model and waits for the user to tap a
 * point on it to unlock. Taps stay disabled until the tutorial overlay is dismissed, or until it
 * is hidden at once when the model is not active. Each added point goes to nextCommand through a
 * ValueProvider. If the command refuses it, a toast, a shake and a cleared point set ask for
 * another try. setModel must be called before onCreate, which reads the model.
 */
package com.tellevel.astrachat.views.setup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import app.resources.AppResources.AnimIds;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import com.tellevel.astrachat.views.PointedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ValueProvider;
import unnamed.Point;
import unnamed.PictureLockRoute;

public class OpenPictureLockViewActivity extends ViewActivityBase implements PointedImageView.PointAddedListener {
	private PictureLockRoute model;
	private ArgumentCommand nextCommand;
	private Command backCommand;
	private PointedImageView pictureLock;
	/**
	 * Makes the tutorial decision happen on the first model update only; later updates change
	 * nothing.
	 */
	private boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pictureLock = (PointedImageView) findViewById(ViewIds.picture_lock);

		// The string from getFileName is treated as Base64-encoded image bytes, not as a path;
		// decodeByteArray yields null if those bytes are not a decodable image.
		byte[] decodedString = Base64.decode(model.getFileName(), Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		pictureLock.setImageBitmap(decodedByte);
		// Selection is off until disableTutorial turns it on, so taps made while the overlay shows
		// add no point.
		pictureLock.setSelectionEnabled(false);
		pictureLock.setListener(this);

		getSupportActionBar().setTitle(getString(StringIds.label_open_picture_lock));
	}

	@Override
	protected void updateViewFromModel() {
		if(!initialized) {
			// An active model keeps the overlay and waits for its OK button; otherwise the overlay
			// is removed and taps are enabled right away.
			if(model.isActive()) {
				enableTutorial();
			} else {
				disableTutorial();
			}

			initialized = true;
		}
	}

	private void enableTutorial() {
		findViewById(ViewIds.btn_ok_tutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disableTutorial();
			}
		});
	}

	private void disableTutorial() {
		findViewById(ViewIds.tutorial_layout).setVisibility(View.GONE);
		pictureLock.setSelectionEnabled(true);
	}

	@Override
	public int getContentViewId() {
		return LayoutIds.open_picture_lock;
	}

	public void setModel(PictureLockRoute m) {
		this.model = m;
	}

	public void setNextCommand(ArgumentCommand next_command1) {
		this.nextCommand = next_command1;
	}

	public void setBackCommand(Command back_command1) {
		this.backCommand = back_command1;
	}

	@Override
	public void onBackPressed() {
		// closeCustomMenu gets the press first; backCommand runs only when it returns false.
		if (!closeCustomMenu()) backCommand.execute();
	}

	@Override
	public void onPointAdded(final Point point) {
		// The provider reads the chosen point from the view when the command asks, not the point
		// handed to this callback.
		ValueProvider argument = new ValueProvider() {
			@Override
			public Object getValue() {
				return pictureLock.getChosenPoint();
			}
		};

		if (nextCommand.canExecute(argument)) nextCommand.execute(argument);
		else {
			Toast.makeText(this, getString(StringIds.label_unlock_try_again), Toast.LENGTH_SHORT).show();

			Animation shake = AnimationUtils.loadAnimation(this, AnimIds.shake);
			pictureLock.startAnimation(shake);
			// Clearing the points after the shake lets the user start the next attempt from an
			// empty selection.
			pictureLock.clearPoints();
		}
	}
}
