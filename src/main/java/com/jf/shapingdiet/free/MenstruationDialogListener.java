package com.jf.shapingdiet.free;

import android.content.DialogInterface;

import com.jf.shapingdiet.free.model.CycleCalculator;
import com.jf.shapingdiet.free.model.TrainingCycle;

import java.util.Calendar;

/**
 * 
 * Class to put in a list labels of selection dialog.
 *
 */
final class MenstruationDialogListener implements DialogInterface.OnClickListener {
    private CalendarActivity activity;
    private CharSequence[] options;
    private CycleCalculator menstruation;
    private Calendar date;
    private TrainingCycle training;
    /**
     * 
     * @param calendarActivity Activity.
     * @param cs Labels to display.
     * @param mensis The class to keep and do menstruation calcs.
     * @param date2 Current date.
     * @param training2 a training calculator class.
     */
    MenstruationDialogListener(final CalendarActivity calendarActivity, final CharSequence[] cs, 
            final CycleCalculator mensis, final Calendar date2, final TrainingCycle training2) {
        this.activity = calendarActivity;
        this.options = cs;
        this.menstruation = mensis;
        this.date = date2;
        this.training = training2;
    }
    /**
     * Does action based on what label is selected.
     * @param dialog Dialog.
     * @param item Item pressed.
     */
    public void onClick(final DialogInterface dialog, final int item) {
        // Choices are matched by label text against the localized strings, so the options must
        // come from the same resources.
        if (options[ item ].equals(activity.getResources().getString(R.string.set_begin_menstruation))) {
            menstruation.markPeriodStart(date);
        }
        // This chain is separate from the check above; a begin selection also runs through it,
        // where no other label matches.
        if (options[ item ].equals(activity.getResources().getString(R.string.unset_begin_menstruation))) {
            CycleCalculator.removeEntriesAfter(date);
        } else if (options[ item ].equals(activity.getResources().getString(R.string.set_end_menstruation))) {
            menstruation.recalculateCycle(date);
        } else if (options[ item ].equals(activity.getResources().getString(R.string.unset_end_menstruation))) {
            menstruation.recalculateFrom(date);
        } else if (options[ item ].equals(activity.getResources().getString(R.string.set_training))) {
            training.markTrained();
        } else if (options[ item ].equals(activity.getResources().getString(R.string.unset_training))) {
            training.clearDay();
        }
        // The calendar is refreshed after every choice, including one that matched nothing.
        activity.refreshCalendar();
    }

}
