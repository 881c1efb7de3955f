/*
 * Supplies a fixed list of fragments to a ViewPager: getItem indexes the list and getCount returns
 * its size. The constructor rejects a null list. Both overloads of a return constant values, 0 and
 * null, whatever index or selection state they are given.
 */
package com.tellevel.astrachat.views;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter implements
		com.viewpagerindicator.a_2 {

	private List fragments;

	public FragmentListAdapter(FragmentManager fragmentManager,
			List fragments) {
		super(fragmentManager);
		if (fragments == null) {
			throw new NullPointerException("List of Fragments was null.");
		}
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int pos) {
		// The position is not range-checked, so an index outside the list makes List.get throw.
		return (Fragment) fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int a(int index) {
		return 0;
	}

	@Override
	public Drawable a(int index, boolean selected) {
		return null;
	}

}
