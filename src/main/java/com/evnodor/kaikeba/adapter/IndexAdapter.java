/*
 * Pages a fixed list of pre-built views in a ViewPager. instantiateItem adds a position's view to
 * the container and returns that view as the page key. isViewFromObject matches the key by
 * identity, and destroyItem removes the view again.
 */
package com.evnodor.kaikeba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.ToolsBitmap;

import java.util.List;

public class IndexAdapter extends PagerAdapter {
	private List<View> mViews;

	public IndexAdapter(List<View> mViews) {
		this.mViews = mViews;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	/**
	 * Expects every page to hold an ImageView with id img. After each bitmap is released the list
	 * is dropped, and getCount reports 0.
	 */
	public void del(){
		if(mViews!=null){
			for(View v:mViews){
				ImageView img_view=(ImageView)v.findViewById(R.id.img);
				ToolsBitmap.releaseImageViewResouce(img_view);
			}
			mViews.clear();
			mViews=null;
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container != null) {
			container.removeView(mViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (container != null) {
			container.addView(mViews.get(position));
		}
		return mViews.get(position);

	}
}
