/*
 * List view that reports whether the user scrolled up or down, and still lets callers set an
 * ordinary scroll listener. init registers one internal listener with the base class. That
 * listener forwards every callback to the caller's listener and compares the first visible
 * position with the one from the previous callback to pick a direction. The direction listener is
 * held weakly.
 */
package com.tellevel.astrachat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class ListViewWithScrollDetection extends ListView
{
	public interface ScrollDetectionListener
	{
		void onScrollUp();
		void onScrollDown();
	}

	/**
	 * Weak reference, so the view does not keep the direction listener alive; a collected listener
	 * simply gets no calls.
	 */
	private WeakReference detectListener;
	private OnScrollListener scrollListener;
	
	public ListViewWithScrollDetection(Context context)
	{
		super(context);
		init();
	}
	
	public ListViewWithScrollDetection(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ListViewWithScrollDetection(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		// This is the only listener registered with ListView, because the overridden
		// setOnScrollListener below only stores the caller's listener.
		super.setOnScrollListener(new OnScrollListener() {
            // Starts at 0, so the first callback at position 0 reports nothing.
            public int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	if(scrollListener != null)
            	{
            		scrollListener.onScrollStateChanged(view, scrollState);
            	}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	if(scrollListener != null)
            	{
            		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            	}
            	
            	if(detectListener != null)
            	{
	                // A check should be inserted here to make sure that the current orientation of the device is vertical (since this code will
	                // still fire in a horizontal orientation)
	                dispatchScrollDirection(view, firstVisibleItem);
            	}
            }

            private void dispatchScrollDirection(AbsListView view, int firstVisibleItem) {
                ScrollDetectionListener listener = (ScrollDetectionListener) detectListener.get();
                if (listener != null) {
                    // Example: a previous first item of 4 and a new one of 3 calls onScrollUp, 5
                    // calls onScrollDown, and 4 again reports nothing. Scrolling within one row
                    // changes no position and so reports nothing.
                    if (firstVisibleItem < lastFirstVisibleItem) {
                    	listener.onScrollUp();
                    } else if (firstVisibleItem > lastFirstVisibleItem) {
                    	listener.onScrollDown();
                    }
                }
                // Updated even when the listener has been collected, so a direction never comes
                // from a stale position.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener listener)
	{
		this.scrollListener = listener;
	}
	
	public void setOnDetectScrollListener(ScrollDetectionListener listener)
	{
		this.detectListener = new WeakReference(listener);
	}
}
