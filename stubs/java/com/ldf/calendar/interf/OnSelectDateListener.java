/*
 * Stand-in for the SuperCalendar library, which no registry serves: told when a day of the shown
 * month is tapped, or a day of the month before (offset -1) or after (offset 1).
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
