/*
 * Stand-in for the SuperCalendar library, which no registry serves: the pages of a MonthPager, three
 * Calendar views reused by position (getPagers().get(position % 3) shows that position). A page is a
 * month (6 weeks from the Sunday on or before its first day) or a week; each day cell is a copy of
 * the day renderer, shown in its state and with the mark when the mark data holds its date text.
 * Tapping a day selects it and tells the listener: onSelectDate, or onSelectOtherMonth for a day of
 * a neighbouring month.
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    private static final int PAGES = 3;
    private static final int CELLS = 42;

    private final OnSelectDateListener onSelectDateListener;
    private final ArrayList<Calendar> pagers = new ArrayList<>();
    /** The position each of the pagers shows. */
    private final int[] pagePositions = new int[PAGES];
    private CalendarAttr.CalendayType calendarType;
    private IDayRenderer dayRenderer;
    private HashMap<String, String> markData = new HashMap<>();
    private CalendarDate selected = new CalendarDate();
    /** The first day of the month, or the Sunday of the week, shown at anchorPosition. */
    private CalendarDate anchor;
    private int anchorPosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;

    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayRenderer) {
        this.onSelectDateListener = onSelectDateListener;
        this.calendarType = calendarType;
        this.dayRenderer = dayRenderer;
        anchor = pageStart(selected);
        for (int i = 0; i < PAGES; i++) {
            pagers.add(new Calendar(context));
        }
        for (int i = 0; i < PAGES; i++) {
            int position = currentPosition - 1 + i;
            pagePositions[position % PAGES] = position;
        }
        fillCells();
        refreshPages();
    }

    public CalendarAttr.CalendayType getCalendarType() {
        return calendarType;
    }

    public ArrayList<Calendar> getPagers() {
        return pagers;
    }

    public void setMarkData(HashMap<String, String> markData) {
        this.markData = markData != null ? markData : new HashMap<String, String>();
    }

    public void setCustomDayRenderer(IDayRenderer dayRenderer) {
        this.dayRenderer = dayRenderer;
        fillCells();
        refreshPages();
    }

    /** Shows the week in the given row of the shown month, page by page from there. */
    public void switchToWeek(int row) {
        if (calendarType == CalendarAttr.CalendayType.WEEK) {
            return;
        }
        anchor = gridDates(currentPosition)[Math.max(0, Math.min(row, 5)) * 7];
        calendarType = CalendarAttr.CalendayType.WEEK;
        anchorPosition = currentPosition;
        refreshPages();
    }

    /** Shows the month of the shown week (of its selected day, when it holds it). */
    public void switchToMonth() {
        if (calendarType == CalendarAttr.CalendayType.MONTH) {
            return;
        }
        CalendarDate[] week = gridDates(currentPosition);
        CalendarDate shown = week[0];
        for (int i = 0; i < 7; i++) {
            if (week[i].equals(selected)) {
                shown = selected;
            }
        }
        calendarType = CalendarAttr.CalendayType.MONTH;
        anchor = pageStart(shown);
        anchorPosition = currentPosition;
        refreshPages();
    }

    /** Selects the date and shows its month (or week) on the current page. */
    public void notifyDataChanged(CalendarDate date) {
        selected = date;
        anchor = pageStart(date);
        anchorPosition = currentPosition;
        refreshPages();
    }

    /** The row of the selected day on the current page, 0 when it isn't there. */
    public int getSelectedRow() {
        if (calendarType == CalendarAttr.CalendayType.WEEK) {
            return 0;
        }
        CalendarDate[] dates = gridDates(currentPosition);
        for (int i = 0; i < CELLS; i++) {
            if (dates[i].equals(selected)) {
                return i / 7;
            }
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        refreshPages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 2 * MonthPager.CURRENT_DAY_INDEX;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar page = pagers.get(position % PAGES);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        pagePositions[position % PAGES] = position;
        refreshPage(position % PAGES);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view may already show a newer position.
        if (pagePositions[position % PAGES] == position) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition = position;
    }

    private void fillCells() {
        for (int p = 0; p < PAGES; p++) {
            Calendar page = pagers.get(p);
            page.removeAllViews();
            for (int i = 0; i < CELLS; i++) {
                View cell = (View) dayRenderer.copy();
                final int pageIndex = p;
                final int cellIndex = i;
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(pageIndex, cellIndex);
                    }
                });
                page.addView(cell);
            }
        }
    }

    private void refreshPages() {
        for (int p = 0; p < PAGES; p++) {
            refreshPage(p);
        }
    }

    private void refreshPage(int pageIndex) {
        Calendar page = pagers.get(pageIndex);
        int position = pagePositions[pageIndex];
        CalendarDate seed = pageSeed(position);
        CalendarDate[] dates = gridDates(position);
        boolean month = calendarType == CalendarAttr.CalendayType.MONTH;
        page.setSeedDate(seed);
        page.setShownRow(month ? -1 : 0);
        for (int i = 0; i < CELLS && i < page.getChildCount(); i++) {
            CalendarDate date = dates[i];
            CalendarAttr.DayState state;
            if (date.equals(selected)) {
                state = CalendarAttr.DayState.SELECT;
            } else if (month && monthOffset(seed, date) < 0) {
                state = CalendarAttr.DayState.PAST_MONTH;
            } else if (month && monthOffset(seed, date) > 0) {
                state = CalendarAttr.DayState.NEXT_MONTH;
            } else {
                state = CalendarAttr.DayState.CURRENT_MONTH;
            }
            ((IDayRenderer) page.getChildAt(i)).refreshContent(date, state, markData.containsKey(date.toString()));
        }
    }

    private void onDayClick(int pageIndex, int cellIndex) {
        int position = pagePositions[pageIndex];
        CalendarDate date = gridDates(position)[cellIndex];
        int offset = calendarType == CalendarAttr.CalendayType.MONTH ? monthOffset(pageSeed(position), date) : 0;
        selected = date;
        refreshPages();
        if (onSelectDateListener == null) {
            return;
        }
        if (offset != 0) {
            onSelectDateListener.onSelectOtherMonth(offset);
        } else {
            onSelectDateListener.onSelectDate(date);
        }
    }

    /** The first day of the month, or the Sunday of the week, of the given position. */
    private CalendarDate pageSeed(int position) {
        GregorianCalendar c = toCalendar(anchor);
        if (calendarType == CalendarAttr.CalendayType.MONTH) {
            c.add(java.util.Calendar.MONTH, position - anchorPosition);
        } else {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * (position - anchorPosition));
        }
        return toDate(c);
    }

    /** The 42 days of the page, from the Sunday on or before its seed. */
    private CalendarDate[] gridDates(int position) {
        GregorianCalendar c = toCalendar(pageSeed(position));
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        CalendarDate[] dates = new CalendarDate[CELLS];
        for (int i = 0; i < CELLS; i++) {
            dates[i] = toDate(c);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /** The first day of the date's month, or the Sunday of its week. */
    private CalendarDate pageStart(CalendarDate date) {
        GregorianCalendar c = toCalendar(date);
        if (calendarType == CalendarAttr.CalendayType.MONTH) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        } else {
            c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        }
        return toDate(c);
    }

    private static int monthOffset(CalendarDate from, CalendarDate to) {
        return Integer.signum((to.getYear() * 12 + to.getMonth()) - (from.getYear() * 12 + from.getMonth()));
    }

    private static GregorianCalendar toCalendar(CalendarDate date) {
        return new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay());
    }

    private static CalendarDate toDate(GregorianCalendar c) {
        return new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
