/*
 * Edit text that shows a right-hand icon only while it has text, and reports presses and releases
 * on that icon to one OnDrawableClickListener. The view installs itself as its own touch, focus
 * and text listener in init, which each constructor calls. The public setters for touch and focus
 * listeners only store the caller's listener, which is then forwarded from the view's own
 * handlers. Touches on the icon never reach that stored touch listener. Subclasses supply the
 * fallback icon through getDefaultIconId, which is called during construction.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import util.StringUtils;

/**
 * 
 * Creates an edit text with a clickable icon at the right hand side of the field
 * 
 *
 */
public abstract class ClickableDrawableEditText extends EditText implements TextWatcher, View.OnFocusChangeListener,
		View.OnTouchListener
{
	/**
	 * The icon is kept here even while hidden, because updateIconVisibility removes it from the
	 * compound drawables and later puts it back.
	 */
	private Drawable icon;
	private OnFocusChangeListener focusChangeListener;
	private OnDrawableClickListener drawableClickListener;
	private OnTouchListener touchListener;

	/**
	 * Selection saved on ACTION_DOWN over the icon, so that a tap on the icon does not leave the
	 * caret moved.
	 */
	private int selectionStart;
	private int selectionEnd;
	
	public ClickableDrawableEditText(Context context)
	{
		super(context);
		init();
	}
	
	public ClickableDrawableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ClickableDrawableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Stored rather than registered, because init has already made this view its own touch
	 * listener; onTouch forwards non-icon touches here.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l)
	{
		touchListener = l;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l)
	{
		focusChangeListener = l;		
	}

	public void setOnDrawableClickLIstener(OnDrawableClickListener l)
	{
		drawableClickListener = l;		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The hit test reads slot 2 of the compound drawables, so it only fires while the icon is
		// shown. Example: width 400, right padding 16, icon 48 wide, so any x above 336 counts as
		// the icon. Every event on the icon, including moves, returns true and is consumed.
		final float x = event.getX();

		boolean res = true;

		// the touch landed on the right-hand icon
		if (getCompoundDrawables()[2] != null && x > (getWidth() - getPaddingRight() - icon.getIntrinsicWidth()))
		{

			// The release handler runs before the selection is restored, so the clamp below sees
			// the text it left.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{

				if (drawableClickListener != null)
				{
					drawableClickListener.onIconReleased();
				}
				
				// restore the selection saved on touch down, clamped to the current text length
				if(selectionStart > length())
					selectionStart = selectionEnd = length();
				else if (selectionEnd > length())
					selectionEnd = length();
				
				setSelection(selectionStart, selectionEnd);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				selectionStart = getSelectionStart();
				selectionEnd = getSelectionEnd();
				
				if (drawableClickListener != null)
				{
					drawableClickListener.onIconPressed();
				}
			}

		}
		else
		{
			// With no outside listener, returning false lets the edit text handle the touch
			// normally.
			if (touchListener != null)
				res = touchListener.onTouch(v, event);
			else
				res = false;
		}

		return res;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// The icon visibility depends only on whether there is text, whatever the new focus state,
		// so a non-empty field keeps its icon after losing focus.
		final boolean isEmpty = StringUtils.isEmpty(getText().toString());
		updateIconVisibility(!isEmpty);
		
		if (focusChangeListener != null)
		{
			focusChangeListener.onFocusChange(v, hasFocus);
		}

	}

	protected void init()
	{
		
		//Get the right-hand icon from the layout
		icon = this.getCompoundDrawables()[2];
		
		//If null, use default icon
		if(icon == null)
			icon = getResources().getDrawable(getDefaultIconId());		
		
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with the drawable's current bounds.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		updateIconVisibility(false);

		// super is called because this class's own setters only store the listener instead of
		// registering it.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}
	
	protected void updateIconVisibility(boolean visible)
	{
		Drawable iconToShow = visible ? icon : null;
		// The left, top and bottom drawables are passed back unchanged, so only the right-hand
		// slot toggles.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], iconToShow, getCompoundDrawables()[3]);
	}
	
	protected abstract int getDefaultIconId();

	public static interface OnDrawableClickListener
	{

		/**
		 * when the icon has been pressed
		 */
		public void onIconPressed();

		/**
		 * when the icon has been released
		 */
		public void onIconReleased();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// This public method overrides TextView's own hook and also implements TextWatcher, so it
		// may run twice per edit. The update is the same each time.
		super.onTextChanged(s, start, before, count);
			
		// While unfocused, text changes such as programmatic setText leave the icon as it is.
		if(isFocused())
		{
			final boolean isEmpty = StringUtils.isEmpty(getText().toString());
			updateIconVisibility(!isEmpty);
		}
	}
}
