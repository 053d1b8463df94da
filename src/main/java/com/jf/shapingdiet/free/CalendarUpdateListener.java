package com.jf.shapingdiet.free;

import com.jf.shapingdiet.free.calendar.CalendarRedrawCallback;

/**
 * 
 * Class to put listener in the calendar to refresh calendar.
 *
 */
final class CalendarUpdateListener implements CalendarRedrawCallback {
    private CalendarActivity activity;
    /**
     * 
     * @param calendarActivity Activity.
     */
    CalendarUpdateListener(final CalendarActivity calendarActivity) {
        this.activity = calendarActivity;
    }
    /**
     * Refreshes calendar from activity.
     */
    @Override
    public void updateCalendar() {
        // Redraw requests go straight to the activity's calendar refresh.
        activity.refreshCalendar();
    }
}
