/*
 * Activity that shows one image full screen with pinch zoom. It takes the image either as raw
 * bytes or as a file path in the launch extras, and the bytes take precedence. It can block
 * screenshots and can close itself after a delay. A file opened by path is deleted when the
 * activity is destroyed. Any failure to load shows a toast and finishes.
 */
package com.tellevel.astrachat.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import app.resources.AppResources;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.Log2;
import util.StringUtils;

public class FullScreenImage extends Activity
{
	/**
	 * Keys of the launch extras read in onCreate.
	 */
	public static final String IMAGE_SOURCE = "image source";
	public static final String IMAGE_FILE_PATH = "image filepath";
	public static final String ALLOW_SCREENSHOT = "allow screenshot";
	public static final String CLOSE_IN_MILLIS = "close in millis";
	
	private PhotoViewAttacher mAttacher;
	private Bitmap bitmap;
	
	
	
	/**
	 * Set only when the image came from a file, so onDestroy deletes that file and never the
	 * source of an image passed as bytes.
	 */
	private String filePath;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(!StringUtils.isEmpty(filePath))
		{
			File f = new File(filePath);
			if(f.exists())
				f.delete();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.fullscreen_image);
		final ImageView imageView = (ImageView) findViewById(AppResources.ViewIds.full_screenImage);
		final Bundle arguments = getIntent().getExtras();
		
		try
		{
		
			final byte[] imgData = arguments.getByteArray(IMAGE_SOURCE);
			if(imgData == null)
			{
				final String filepath = arguments.getString(IMAGE_FILE_PATH);
				// canNotOpenImage only requests finish, so onCreate goes on below with bitmap
				// still null.
				if(StringUtils.isEmpty(filepath))
				{
					Log2.debug("Chat", "Can not open full screen image. Image data and filepath is null");
					canNotOpenImage();						
				}
				else
				{
					File imgFile = new File(filepath);
					
					if(imgFile.exists())
					{
						bitmap = BitmapFactory.decodeFile(imgFile.getPath());
						filePath = filepath;
					}
					else
					{
						Log2.debug("Chat", "Can not open full screen image. File doesn't exist");
						canNotOpenImage();
					}
				}
			}
			else
			{
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			}
			
			boolean allowScreenshot = true;
			// FLAG_SECURE keeps the window out of screenshots. Screenshots are allowed unless the
			// extra is explicitly false.
			if(Build.VERSION.SDK_INT >= 11)
			{
				allowScreenshot = arguments.getBoolean(ALLOW_SCREENSHOT, true);
				
				if (!allowScreenshot)
				{
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
	
			// Long.MAX_VALUE marks "never close"; any other value schedules finish after that many
			// milliseconds.
			long closeAfterTime = Long.MAX_VALUE;
			try
			{
				closeAfterTime = arguments.getLong(CLOSE_IN_MILLIS, Long.MAX_VALUE);
				

				// The bitmap and zoom attacher are bound on the UI thread 100 ms after onCreate,
				// through the decor view's queue.
				getWindow().getDecorView().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						imageView.setImageBitmap(bitmap);
						mAttacher = new PhotoViewAttacher(imageView);
						mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
						mAttacher.setZoomable(true);
					}
				} , 100);
				
				if (closeAfterTime != Long.MAX_VALUE)
				{
					// A Handler created here uses the main looper, so finish runs on the UI
					// thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							finish();
						}
					}, closeAfterTime);
				}
			}
			catch(OutOfMemoryError e)
			{	
				Log2.debug("Chat", "Can not open full screen image "  + e);
				canNotOpenImage();			
				
				Toast.makeText(this, getString(AppResources.StringIds.message_can_not_open_picture), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		catch(NullPointerException e)
		{
			Log2.debug("Chat", "Can not open full screen image "  + e);
			canNotOpenImage();
			
			finish();
		}
		catch(OutOfMemoryError e)
		{
			Log2.debug("Chat", "Can not open full screen image "  + e);
			canNotOpenImage();
		}
	}
	
	private void canNotOpenImage()
	{
		Toast.makeText(this, getString(AppResources.StringIds.message_can_not_open_picture), Toast.LENGTH_SHORT).show();
		finish();
	}
}
