/*
 * Serves a fixed list of fragments to a ViewPager through the support-library
 * FragmentPagerAdapter. The page count and each page come straight from that list, indexed by
 * position.
 */
package com.evnodor.kaikeba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;
	private List<HomePagerAdapter> pages;
	/**
	 * The list is kept by reference, so the count and the pages reflect its current contents.
	 */
	public HomePagerAdapter(FragmentManager fm, List<Fragment> mFragments) {
		super(fm);
		this.mFragments = mFragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}


}
