/*
 * Stand-in for the SuperCalendar library, which no registry serves: one page of the calendar, a grid
 * of 6 rows of 7 day cells (Sunday first), or one row of it for a week. CalendarViewAdapter fills it.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.model.CalendarDate;

public class Calendar extends ViewGroup {
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private CalendarDate seedDate;
    /** The one row shown, or -1 for all. */
    private int shownRow = -1;

    public Calendar(Context context) {
        super(context);
    }

    /** The first day of the page's month, or of its week. */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public void setSeedDate(CalendarDate seedDate) {
        this.seedDate = seedDate;
    }

    public void setShownRow(int row) {
        if (shownRow != row) {
            shownRow = row;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = shownRow < 0 ? ROWS : 1;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / COLUMNS;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? cellWidth * rows : MeasureSpec.getSize(heightMeasureSpec);
        int cellHeight = height / rows;
        for (int i = 0; i < getChildCount(); i++) {
            boolean shown = shownRow < 0 || i / COLUMNS == shownRow;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(shown ? cellWidth : 0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(shown ? cellHeight : 0, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rows = shownRow < 0 ? ROWS : 1;
        int cellWidth = (r - l) / COLUMNS;
        int cellHeight = (b - t) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / COLUMNS;
            if (shownRow >= 0 && row != shownRow) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int top = (shownRow < 0 ? row : 0) * cellHeight;
            int left = (i % COLUMNS) * cellWidth;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
