/*
 * Base for views that attach to a ViewHost. attach stores the host and calls onAttached only for a
 * non-null host. update forwards to the host's update. The remaining interface callbacks do
 * nothing, and getState returns 0.
 */
package com.tellevel.astrachat.views;

import unnamed.ControllerModel;
import unnamed.ViewInterface;

public abstract class ViewBase implements ViewInterface {
	protected ViewHost presenter;

	protected abstract void onAttached();

	public void attach(ViewHost presenter) {
		this.presenter = presenter;
		if (this.presenter != null) {
			// onAttached is skipped when detaching with null.
			this.onAttached();
		}
	}

	@Override
	public void update() {
		if (this.presenter != null) {
			// With no host attached, update requests are dropped.
			this.presenter.update();
		}
	}

	@Override
	public void onDataChanged(ControllerModel firedModel) {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public Object getState() {
		return 0;
	}

	@Override
	public void setState(Object state) {
	}

	public abstract Class getViewClass();
}
