/*
 * Stand-in for the SuperCalendar library, which no registry serves: the base of the app's day cells,
 * a view holding the given layout.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ldf.calendar.interf.IDayRenderer;

public abstract class DayView extends FrameLayout implements IDayRenderer {
    protected final int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }
}
