/*
 * Stand-in for the SuperCalendar library, which no registry serves: the pager of calendar pages
 * (see component.CalendarViewAdapter); page CURRENT_DAY_INDEX starts at today's month. Its height is
 * the one given to setViewheight, a sixth of it for a week.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;

public class MonthPager extends ViewPager {
    public static int CURRENT_DAY_INDEX = 1000;

    private int viewHeight;

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public MonthPager(Context context) {
        super(context);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewheight(int viewHeight) {
        this.viewHeight = viewHeight;
        requestLayout();
    }

    /** The row of the selected day on the shown page (0 when it isn't there). */
    public int getRowIndex() {
        return getAdapter() instanceof CalendarViewAdapter ? ((CalendarViewAdapter) getAdapter()).getSelectedRow() : 0;
    }

    /** Shows the page offset pages away (-1: the month before, 1: the month after). */
    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewHeight > 0) {
            boolean week = getAdapter() instanceof CalendarViewAdapter
                    && ((CalendarViewAdapter) getAdapter()).getCalendarType() == CalendarAttr.CalendayType.WEEK;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(week ? viewHeight / 6 : viewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
