package com.tellevel.astrachat.views;

import android.app.Activity;

/**
 * What a list row needs from the list that holds it: the activity the list is shown in now.
 */
public interface RosterContext {
	Activity getActivity();
}
