/*
 * Edit text whose right-hand icon (the clear drawable unless the layout supplies one) empties the
 * field when released. It registers itself as its own icon listener in init, which the base
 * constructors call, and it does nothing on the press half of the gesture.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.AppResources;

public class ClearableEditText extends ClickableDrawableEditText implements ClickableDrawableEditText.OnDrawableClickListener
{
	public ClearableEditText(Context context)
	{
		super(context);
	}
	
	public ClearableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ClearableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init()
	{
		super.init();
		setOnDrawableClickLIstener(this);
	}
	
	@Override
	protected int getDefaultIconId()
	{
		return AppResources.DrawableIds.clear;
	}

	@Override
	public void onIconPressed()
	{
	}

	@Override
	public void onIconReleased()
	{
		setText("");
	}

}
