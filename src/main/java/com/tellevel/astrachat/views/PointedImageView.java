/*
 * Image view that records a point at each touch release while selection is enabled, draws a circle
 * outlined in the theme's primary colour around each recorded point, and notifies one listener of
 * each new point. It consumes every touch even while selection is disabled. Like
 * ImageViewBackgroundRatio, it sizes its height to the drawable's aspect ratio, but rounds up.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import app.resources.AppResources;
import unnamed.Point;

public class PointedImageView extends ImageView
{
	
	public interface PointAddedListener
	{
		void onPointAdded(Point p);
	}
	
	private Paint paint = new Paint();
	/**
	 * Points are in view-local pixels from MotionEvent.getX/getY; getChosenPoint returns this same
	 * list, not a copy.
	 */
	private ArrayList chosenPoints = new ArrayList();


	private PointAddedListener pointAddedListener;
	
	private int pointRadius;
	private int[] windowLocation = new int[2];
	private boolean selectionEnabled;
	
	public PointedImageView(Context context)
	{
		super(context);	
		initPaint();
	}
	
	public PointedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}
	
	public PointedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint()
	{
		paint.setAntiAlias(true);
		paint.setStrokeWidth(6f);
		paint.setColor(getResources().getColor(AppResources.ColorIds.default_primary_theme));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The radius is 20 dp in pixels, for example 40 px at density 2.0.
		pointRadius = (int) (20 * getResources().getDisplayMetrics().density);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);		

		canvas.save();
		Point p;
		for(int i=0; i<chosenPoints.size(); ++i)
		{
			p = (Point) chosenPoints.get(i);
			canvas.drawCircle(p.x, p.y, pointRadius, paint);
		}
		canvas.restore();
	}
	
	public void clearPoints()
	{
		chosenPoints.clear();
		invalidate();
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The method returns true whether or not selection is enabled, so the view always takes
		// the whole gesture and the release arrives here.
		if(selectionEnabled)
		{
			float x = event.getX();
			float y = event.getY();
	
			float rawX = event.getX();
			float rawY = event.getY();
	
			// One point is added per release, at the position where the finger lifted.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				Point p = new Point(x, y);
				addPoint(p);
				
				if(pointAddedListener != null)
					pointAddedListener.onPointAdded(p);
			}
		}
		return true;
	}
		
	
	private void addPoint(Point point)
	{
		// invalidate schedules onDraw so the new circle appears.
		chosenPoints.add(point);
		invalidate();
	}
	
	public ArrayList getChosenPoint()
	{
		return chosenPoints;
	}
	
	public void setSelectionEnabled(boolean enabled)
	{
		this.selectionEnabled = enabled;
	}
	
	public void setListener(PointAddedListener listener)
	{
		this.pointAddedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable drawable = getDrawable();

		if (drawable != null)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Float math with ceil avoids truncation. Example: width 301 with a 100 by 50 drawable
			// gives 150.5, which rounds up to 151.
			int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Caches the view's on-screen position each time window focus changes.
		getLocationOnScreen(windowLocation);
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
