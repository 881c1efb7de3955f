package com.tellevel.astrachat.views;

import unnamed.ModelEvent;

/**
 * A screen that shows a view: the presenter tracks it and asks it to refresh.
 */
public interface ViewHost {
	void update();

	boolean isStopped();

	boolean isDestroyed();

	boolean isFinishing();

	Object saveState();

	void resumeState(Object state);

	void onModelChanged(ModelEvent event);
}
