/*
 * Keeps the settings of one menu button until SwipeMenuListView calls createView, which turns them
 * into a centred TextView as tall as the row.
 */
package com.evnodor.kaikeba.view.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One button of a row's menu: a title on a background.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * Stays 0 unless setWidth is called, and the button is then laid out 0 pixels wide.
     */
    private int width;
    private String title;
    private int titleSize;
    /**
     * Left unset it is 0, a fully transparent colour, so the title is invisible without
     * setTitleColor.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    TextView createView() {
        TextView view = new TextView(context);
        // The width is the pixel value from setWidth; the height fills the row.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        // A size of 0 or less keeps the TextView's default text size.
        if (titleSize > 0) {
            view.setTextSize(titleSize);
        }
        view.setTextColor(titleColor);
        return view;
    }
}
