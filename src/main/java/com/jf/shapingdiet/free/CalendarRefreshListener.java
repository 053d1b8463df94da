package com.jf.shapingdiet.free;

import com.jf.shapingdiet.free.calendar.CalendarUpdateCallback;

/**
 * 
 * Class to put listener in the calendar to display action dialog.
 *
 */
final class CalendarRefreshListener implements CalendarUpdateCallback {
    private CalendarActivity activity;
    /**
     * 
     * @param calendarActivity Activity.
     */
    CalendarRefreshListener(final CalendarActivity calendarActivity) {
        this.activity = calendarActivity;
    }
    /**
     * Displays action dialog.
     */
    @Override
    public void refreshCalendar() {
        // This refresh callback opens the action dialog rather than redrawing.
        activity.showActionDialog();
    }
}
