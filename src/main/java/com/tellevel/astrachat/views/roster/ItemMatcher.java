package com.tellevel.astrachat.views.roster;

/**
 * Picks list entries for RosterAdapter.findItem.
 */
public interface ItemMatcher<T> {
	boolean matches(T item);
}
