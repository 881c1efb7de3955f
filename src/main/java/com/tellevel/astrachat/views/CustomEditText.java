/*
 * Edit text that lets a listener intercept the back key before the soft keyboard handles it, and
 * that adjusts the editor options sent to the keyboard. The only constructor takes attributes, so
 * the view is meant to be inflated from layout.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class CustomEditText extends EditText 
{
	/**
	 * Interface is used to capture the soft keyboard 'back' button event
	 *
	 */
	public interface OnEditTextBackPressedListener
	{
		boolean onEditTextBackPressed();
	}
	
    /**
     * May be null; when it is, the back key is dispatched normally.
     */
    OnEditTextBackPressedListener backPressListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);      
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        
    	// Pre-IME dispatch sees the key before the keyboard uses it to close itself. Only the key
    	// release is routed, and the listener's return value decides whether the event is
    	// consumed.
    	if (backPressListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
    	{
    		return backPressListener.onEditTextBackPressed();
    	}
    	return super.dispatchKeyEventPreIme(event);
    }

    public void setListener(OnEditTextBackPressedListener listener) {
        backPressListener = listener;
    }
    
    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs)
    {

        InputConnection conn = super.onCreateInputConnection(outAttrs);
        int inputMode = (outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION);
        if (inputMode == EditorInfo.IME_ACTION_SEND)
        {
            outAttrs.imeOptions ^= inputMode;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }
        // Clearing this flag lets the keyboard show the configured action, such as send, on its
        // enter key instead of a plain newline.
        if((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0)
        {
        	outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;	
        }
        return conn;
    }
    
    @Override
    public void setImeOptions (int imeOptions)
    {        
        super.setImeOptions(imeOptions);
    }
}
