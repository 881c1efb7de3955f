/*
 * Password field whose right-hand reveal icon shows the plain text while pressed and masks it
 * again on release. It wires itself as its own icon listener in init, which runs during
 * construction.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import app.resources.AppResources;

public class RevealablePasswordEditText extends ClickableDrawableEditText implements ClickableDrawableEditText.OnDrawableClickListener
{
	public RevealablePasswordEditText(Context context)
	{
		super(context);
	}
	
	public RevealablePasswordEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public RevealablePasswordEditText(Context context, AttributeSet attrs, int defStyle)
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
		return AppResources.DrawableIds.reveal;
	}

	@Override
	public void onIconPressed()
	{
		// HideReturnsTransformationMethod shows the characters as typed.
		setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}

	@Override
	public void onIconReleased()
	{
		// Masks the text again; this runs only when the release lands over the icon.
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
