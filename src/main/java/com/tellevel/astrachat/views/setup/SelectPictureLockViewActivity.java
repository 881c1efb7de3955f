/*
 * Guides the user through choosing a picture lock. The user picks an image from the gallery, it is
 * bound to a cache file and sent to a crop activity, and the cropped path goes to
 * setImagePathCommand. The PictureLockModel2 model reports a numeric state. Each update stores it
 * and lets handleStateChange switch the flipper page, tutorial text, progress overlay and titles.
 * Taps go to setPictureLockCommand in states 1 to 4 and to confirmPictureLockCommand in states 5
 * and 6. State 7 shows progress and runs saveCommand after one second. The reset button resets the
 * lock in states 5 and 6 and reopens the gallery in all other states.
 */
package com.tellevel.astrachat.views.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.resources.AppResources.AnimIds;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;
import app.services.FileCacheLocator;
import app.share.ShareIntents;

import com.tellevel.astrachat.views.PointedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;

import java.io.File;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ValueProvider;
import unnamed.Point;
import unnamed.PictureLockModel2;

public class SelectPictureLockViewActivity extends ViewActivityBase implements PointedImageView.PointAddedListener {
	/**
	 * Request codes that tell the gallery and crop results apart in onActivityResult.
	 */
	final private int OPEN_GALLERY_REQUEST = 0;
	final private int CROP_IMAGE_REQUEST = 1;

	/**
	 * Child indexes of the ViewFlipper: the tutorial page and the page holding the picture.
	 */
	final private int VIEW_TUTORIAL = 0;
	final private int VIEW_START = 1;


	private Command backCommand;
	private ArgumentCommand setPictureLockCommand;
	private ArgumentCommand confirmPictureLockCommand;
	private ArgumentCommand setImagePathCommand;
	private Command resetPictureLockCommand;

	private PictureLockModel2 model;

	private PointedImageView pictureLock;
	private Button btnReset;
	private ViewFlipper viewFlipper;
	private TextView btnOKTutorial;
	private TextView tutorial;

	/**
	 * Holds the last state read from the model; at -1, before the first update, onPointAdded
	 * ignores taps.
	 */
	private int state = -1;

	/**
	 * The file the picked image is copied to before cropping.
	 */
	private File cameraOutputFile;
	private Command saveCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pictureLock = (PointedImageView) findViewById(ViewIds.picture_lock);
		viewFlipper = (ViewFlipper) findViewById(ViewIds.flipperSelectPictureLock);
		btnOKTutorial = (TextView) findViewById(ViewIds.btn_ok_tutorial);
		tutorial = (TextView) findViewById(ViewIds.tutorial);
		btnReset = (Button) findViewById(ViewIds.btnReset);

		// Resolved once per creation under the external storage directory in a folder named after
		// the application, with a .jpg extension; onBackPressed deletes it when leaving.
		cameraOutputFile = FileCacheLocator.getFileCache().resolveFile(
				Environment.getExternalStorageDirectory() + File.separator + getString(StringIds.application_name) + File.separator,
				getString(StringIds.application_name), ".jpg");
	}

	@Override
	protected void updateViewFromModel() {
		// Every update re-runs handleStateChange even when the state is unchanged, so in state 1
		// each update decodes the bitmap again and clears the points.
		this.state = model.getState();

		handleStateChange(state);
	}

	private void handleStateChange(int state) {
		switch(state) {
			case 0:
				getSupportActionBar().setTitle(getString(StringIds.label_set_picture_lock));
				viewFlipper.setDisplayedChild(VIEW_TUTORIAL);
				break;

			case 1:
				disableProgress();
				enableTutorial(StringIds.tutorial_set_picture_unlock);
				getSupportActionBar().setTitle(getString(StringIds.label_set_picture_lock));
				viewFlipper.setDisplayedChild(VIEW_START);
				pictureLock.setVisibility(View.VISIBLE);
				// Decodes with downsampling so a large photo is not loaded at full size into the
				// view.
				pictureLock.setImageBitmap(decodeScaledBitmapFromSdCard(model.getPictureFile(), 400, 400));
				pictureLock.setListener(this);
				pictureLock.clearPoints();
				// Selection waits for the tutorial's OK button, whose listener enables it.
				pictureLock.setSelectionEnabled(false);
				btnReset.setText(StringIds.change_picture);
				break;

			case 4:
				pictureLock.setSelectionEnabled(false);
				break;

			case 5:
				showProgress(StringIds.please_wait);
				// The tutorial is hidden while the progress overlay shows; after 2000 ms the
				// runnable swaps in the confirmation tutorial, relabels reset and clears the first
				// selection. The runnable runs even if the state has changed during the wait.
				disableTutorial();

				// Show confirmation tutorial after two seconds
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						disableProgress();
						enableTutorial(StringIds.tutorial_confirm_picture_unlock);
						btnReset.setText(StringIds.reset_picture_lock);
						getSupportActionBar().setTitle(getString(StringIds.label_confirm_picture_lock));
						pictureLock.clearPoints();
						pictureLock.setSelectionEnabled(false);
					}
				}, 2000);

				break;

			case 6:
				// Shakes the image and clears the points; taps in this state still go to the
				// confirm command for another try.
				Animation shake = AnimationUtils.loadAnimation(this, AnimIds.shake);
				pictureLock.startAnimation(shake);
				pictureLock.clearPoints();
				break;

			case 7:
				showProgress(StringIds.confirming);
				disableTutorial();

				// After 1000 ms of progress display saveCommand runs, without checking whether the
				// state is still 7.
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						disableProgress();
						saveCommand.execute();
					}
				}, 1000);

				break;
		}
	}

	private void showProgress(int message) {
		findViewById(ViewIds.progress_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(ViewIds.progress_title)).setText(message);
	}

	private void disableProgress() {
		findViewById(ViewIds.progress_layout).setVisibility(View.GONE);
	}

	/**
	 * Two passes: the first reads only the bounds, which fill outWidth and outHeight, and the
	 * second decodes pixels using the sample size chosen from them.
	 */
	private Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Uses rounded ratios and takes the smaller. For example, a 1600x1200 image against 400x400
	 * gives round(1200/400)=3 and round(1600/400)=4, so 3; BitmapFactory rounds that down to a
	 * power of two, 2, giving 800x600. Taking the smaller ratio keeps both sides at or above about
	 * the requested size. If the bounds pass failed, outWidth and outHeight are -1, the test is
	 * false, and 1 is returned.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int halfHeight = Math.round((float) height / (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
		}

		return inSampleSize;
	}

	private void enableTutorial(int message) {
		// Reset is disabled while the tutorial shows; the OK listener hides the overlay and turns
		// selection on.
		btnReset.setEnabled(false);
		findViewById(ViewIds.tutorial_layout).setVisibility(View.VISIBLE);
		tutorial.setText(message);
		btnOKTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disableTutorial();
				pictureLock.setSelectionEnabled(true);
			}
		});
	}

	private void disableTutorial() {
		btnReset.setEnabled(true);
		findViewById(ViewIds.tutorial_layout).setVisibility(View.GONE);
	}
	@Override
	public int getContentViewId() {
		return LayoutIds.select_picture_lock;
	}

	public void setSaveCommand(Command saveCommand) {
		this.saveCommand = saveCommand;
	}

	public void setModel(PictureLockModel2 model) {
		this.model = model;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored when a custom menu closes or backCommand cannot execute; otherwise the
		// copied image file is deleted before leaving.
		if (!closeCustomMenu() && backCommand.canExecute()) {
			if (cameraOutputFile != null && cameraOutputFile.exists()) cameraOutputFile.delete();
			backCommand.execute();
		}
	}

	public void setResetPictureLockCommand(Command reset_picture_lock_command1) {
		this.resetPictureLockCommand = reset_picture_lock_command1;
	}

	public void setSetPictureLockCommand(ArgumentCommand set_picture_lock_command1) {
		this.setPictureLockCommand = set_picture_lock_command1;
	}

	public void setConfirmPictureLockCommand(ArgumentCommand confirm_picture_lock_command1) {
		this.confirmPictureLockCommand = confirm_picture_lock_command1;
	}

	public void setSetImagePathCommand(ArgumentCommand set_image_path_command) {
		this.setImagePathCommand = set_image_path_command;
	}

	public void setBackCommand(Command back_command1) {
		this.backCommand = back_command1;
	}

	public void openGallery(View view) {
		this.preventEncrypt = true;

		Intent intent = new Intent();
		intent.setType("image/*");

		// KitKat and later use ACTION_PICK, and earlier versions use ACTION_GET_CONTENT; both are
		// filtered to image types and shown in a chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
		} else intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent,
						getString(StringIds.label_select_picture)),
				OPEN_GALLERY_REQUEST);
	}

	public void confirm(View view) {
		confirmPictureLockCommand.execute(new ValueProvider() {
			@Override
			public Object getValue() {
				// Sends the current chosen point to the confirm command whatever the state.
				return pictureLock.getChosenPoint();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is dropped for every request code, so
		// super only ever sees successful results.
		if (resultCode != Activity.RESULT_OK) return;

		if (requestCode == OPEN_GALLERY_REQUEST) {
			// Binds the picked content URI to cameraOutputFile, then starts the crop activity on
			// that file's path. preventEncrypt is set again for this second outside activity.
			FileCacheLocator.getFileCache().bindFile(data.getData().toString(), cameraOutputFile);
			this.preventEncrypt = true;
			this.startActivityForResult(ShareIntents.createCropImageIntent(this, cameraOutputFile.getPath(), true, 1, 1, 400, 400),
					CROP_IMAGE_REQUEST);

		} else if (requestCode == CROP_IMAGE_REQUEST) {
			// The crop result is read from the "image-path" extra and captured as final for the
			// provider.
			final String imagePath = data.getStringExtra("image-path");

			setImagePathCommand.execute(new ValueProvider() {
				@Override
				public Object getValue() {
					return imagePath;
				}
			});

		} else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPointAdded(Point point) {
		// Which command gets the point depends on the phase: states 1 to 4 set the lock, and 5 and
		// 6 confirm it; taps in any other state are dropped. As elsewhere, the provider reads the
		// chosen point from the view.
		if(state >= 1 && state <= 4) {
			setPictureLockCommand.execute(new ValueProvider() {
				@Override
				public Object getValue() {
					return pictureLock.getChosenPoint();
				}
			});
		} else if(state == 5 || state == 6) {
			confirmPictureLockCommand.execute(new ValueProvider() {
				@Override
				public Object getValue() {
					return pictureLock.getChosenPoint();
				}
			});
		}
	}

	public void onReset(View view) {
		// In the confirmation states reset clears the chosen lock; in every other state it opens
		// the gallery to pick a new picture.
		if(state == 5 || state == 6) {
			resetPictureLockCommand.execute();
		} else {
			openGallery(null);
		}
	}
}
