package com.evnodor.kaikeba.view.calend;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evnodor.kaikeba.R;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;

/**
 * The check-in calendar's other look: like CustomDayView, but the selected day stands on a filled
 * background (the View v_select of its layout) in white.
 */
public class ThemeDayView extends CustomDayView {
    private final View v_select;

    public ThemeDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        v_select = findViewById(R.id.v_select);
    }

    @Override
    public void refreshContent(CalendarDate date, CalendarAttr.DayState state, boolean marked) {
        super.refreshContent(date, state, marked);
        boolean selected = state == CalendarAttr.DayState.SELECT;
        v_select.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (selected) {
            tv_day.setTextColor(Color.WHITE);
        }
    }

    @Override
    public IDayRenderer copy() {
        return new ThemeDayView(getContext(), layoutResource);
    }
}
