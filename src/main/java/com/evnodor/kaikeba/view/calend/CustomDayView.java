package com.evnodor.kaikeba.view.calend;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

/**
 * Day cell of the check-in calendar: the day's number (grey outside the shown month, blue when
 * selected) and a mark on days already signed. Its layout holds the TextView tv_day and the View
 * v_mark.
 */
public class CustomDayView extends DayView {
    protected final TextView tv_day;
    protected final View v_mark;

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        tv_day = (TextView) findViewById(R.id.tv_day);
        v_mark = findViewById(R.id.v_mark);
    }

    @Override
    public void refreshContent(CalendarDate date, CalendarAttr.DayState state, boolean marked) {
        tv_day.setText(String.valueOf(date.getDay()));
        if (state == CalendarAttr.DayState.SELECT) {
            tv_day.setTextColor(Color.parseColor("#0EA5F5"));
        } else if (state == CalendarAttr.DayState.CURRENT_MONTH) {
            tv_day.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_day.setTextColor(Color.parseColor("#BBBBBB"));
        }
        v_mark.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public IDayRenderer copy() {
        return new CustomDayView(getContext(), layoutResource);
    }
}
