/*
 * Stand-in for the SuperCalendar library, which no registry serves: the calendar's kinds and the
 * states a day is shown in.
 */
package com.ldf.calendar.component;

public class CalendarAttr {
    private CalendarAttr() {
    }

    /** A page is a month or a week. */
    public enum CalendayType {
        WEEK, MONTH
    }

    /** How a day on a page is shown. */
    public enum DayState {
        CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
    }
}
