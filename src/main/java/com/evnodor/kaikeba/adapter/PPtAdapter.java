/*
 * Pages through a fixed list of prebuilt views: instantiateItem adds the view at a position to the
 * container and returns that view as the page key, isViewFromObject matches by identity, and
 * destroyItem removes the same view.
 */
package com.evnodor.kaikeba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PPtAdapter extends PagerAdapter {

  private List<View> mViews;

  public PPtAdapter(List<View> mViews) {
    this.mViews = mViews;
  }

  @Override
  public int getCount() {
    // A null list means no pages.
    return mViews == null ? 0 : mViews.size();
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

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
