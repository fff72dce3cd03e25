package com.evnodor.kaikeba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the supplied fragment list as pages; the list is kept as passed, so count and order
 * follow it.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mViews;
	private List<HomePagerAdapter> pages;
	public HomePagerAdapter(FragmentManager fm, List<Fragment> mViews) {
		super(fm);
		this.mViews = mViews;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mViews.get(position);
	}


}
