/*
 * Image view that fills the width it is offered and sets its height to keep the drawable's aspect
 * ratio. Without a drawable it measures like a normal ImageView.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBackgroundRatio extends ImageView
{

	public ImageViewBackgroundRatio(Context context)
	{
		super(context);
	}
	
	public ImageViewBackgroundRatio(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ImageViewBackgroundRatio(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable drawable = getDrawable();

		if (drawable != null)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer math truncates, and the width measure mode is ignored. Example: width 300
			// with a 200 by 100 drawable gives a height of 300 * 100 / 200 = 150.
			int height = (width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
