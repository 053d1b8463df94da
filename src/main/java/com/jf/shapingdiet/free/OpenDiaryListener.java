package com.jf.shapingdiet.free;

import android.content.Intent;

import com.jf.shapingdiet.free.calendar.DiaryOpenCallback;

import java.util.Calendar;

/**
 * 
 * Class to open the food diary for the date selected in the calendar.
 *
 */
final class OpenDiaryListener implements DiaryOpenCallback {

    private CalendarActivity activity;
    /**
     * 
     * @param calendarActivity Activity.
     */
    OpenDiaryListener(final CalendarActivity calendarActivity) {
        this.activity = calendarActivity;
    }
    /**
     * Opens diary.
     */
    @Override
    public boolean openFoodDiary() {
        Intent intent = new Intent(activity, FoodDiary.class);
        // A copy of the selected date is passed, not the calendar's own instance.
        intent.putExtra("date", (Calendar) activity.calendarView.getSelectedDate().clone());
        // An existing diary on the stack is reused and receives the intent; activities above it
        // are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Always reports the diary as opened.
        return true;
    }

}
