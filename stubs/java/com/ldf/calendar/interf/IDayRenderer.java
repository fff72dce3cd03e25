/*
 * Stand-in for the SuperCalendar library, which no registry serves: the app's look of one day cell
 * (a View; see view.DayView). The calendar makes one copy per cell.
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.model.CalendarDate;

public interface IDayRenderer {
    /** Shows the day in its state; marked when the mark data holds the day. */
    void refreshContent(CalendarDate date, CalendarAttr.DayState state, boolean marked);

    IDayRenderer copy();
}
