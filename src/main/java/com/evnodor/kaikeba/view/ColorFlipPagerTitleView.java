package com.evnodor.kaikeba.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab title whose colour flips halfway through a page change: the title being left takes the
 * normal colour and the one being entered the selected colour once the pager is past the middle.
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float percent) {
        setTextColor(percent >= 0.5f ? getNormalColor() : getSelectedColor());
    }

    @Override
    public void onEnter(int index, int totalCount, float percent) {
        setTextColor(percent >= 0.5f ? getSelectedColor() : getNormalColor());
    }
}
