/*
 * Checks the calendar screen with real touch events and the database beneath it. Each test starts
 * from reset app statics, a fixed female profile with cycle tracking and training days, and empty
 * Diary, Training and Menstruation tables. It then opens CalendarActivity on a date and drives it
 * with buttons, swipes, taps and long presses. It compares two things: the markers the view holds,
 * read by reflection into strings like "DietMarker 2024-03-05 plus", and the day types the
 * database reports. Started activities are destroyed in reverse in tearDown, before the statics
 * are reset again.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jf.shapingdiet.free.calendar.CalendarView;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The calendar's jobs: the month and its markers, navigation, the day's actions, the diary. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test started, so tearDown can take each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ShapingDietDatabase db;
    /**
     * Dialog labels are read from resources, so options() results compare against the same text
     * the dialog shows.
     */
    private String begin, unsetBegin, end, unsetEnd, training, unsetTraining;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        // Cleared first so no earlier value leaks in. The training value holds the day values 1 to
        // 7 joined by "8", the form MultiSelectListPreference uses, so every weekday is a training
        // day.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putString("sex", "female").putString("target", "lose").putString("physical_activity", "average")
                .putInt("age", 30).putFloat("waist", 70).putFloat("weight", 60).putFloat("growth", 165)
                .putInt("energy_per_day", 1800).putBoolean("menstruation_cycle", true)
                .putBoolean("checkbox_training_cycle", true).putString("check_training_cycle", "1828384858687").commit();
        // reset() dropped the settings singleton, so this instance reads the values just
        // committed.
        DietSettings.getInstance(app).loadPreferences(app);
        db = new ShapingDietDatabase(app).open();
        // Only these three tables are emptied; other tables keep their rows.
        for (String table : new String[] {"Diary", "Training", "Menstruation"}) {
            ShapingDietDatabase.getDatabase().delete(table, null, null);
        }
        begin = app.getString(R.string.set_begin_menstruation);
        unsetBegin = app.getString(R.string.unset_begin_menstruation);
        end = app.getString(R.string.set_end_menstruation);
        unsetEnd = app.getString(R.string.unset_end_menstruation);
        training = app.getString(R.string.set_training);
        unsetTraining = app.getString(R.string.unset_training);
    }

    @After
    public void tearDown() throws Exception {
        // Newest first, so a calendar goes down before the DietMain that launched it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        db.close();
        AppStatics.reset();
    }

    private static void idle() {
        // Advances the looper clock 100 ms, running main-thread work posted so far and any delayed
        // work that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * month is Calendar's zero-based constant. The fixed noon time and zero milliseconds make two
     * calls for the same date equal.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Works on a clone, so the argument keeps its date; days roll over months, e.g. March 30 plus
     * 3 is April 2.
     */
    private static Calendar plus(Calendar c, int days) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        return d;
    }

    /**
     * setup() carries the activity through resume; the idle lets the month's loading finish before
     * anything is checked.
     */
    private CalendarActivity calendar(Intent intent) {
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private CalendarActivity calendar(Calendar date) {
        return calendar(new Intent(app, CalendarActivity.class).putExtra("date", date));
    }

    private static String title(CalendarActivity a) {
        return ((TextView) a.findViewById(R.id.month_title)).getText().toString();
    }

    /**
     * The names array is indexed by zero-based month, so March 2024 gives element 2 followed by "
     * 2024".
     */
    private static String monthTitle(Calendar c) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.calendar_months)[c.get(Calendar.MONTH)]
                + " " + c.get(Calendar.YEAR);
    }

    /**
     * getDeclaredField sees only fields declared on type itself, so callers pass the declaring
     * class.
     */
    private static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** What the calendar draws: "Marker yyyy-mm-dd" and its cycle text or plus/minus. */
    private static List<String> markers(CalendarActivity a) throws Exception {
        List<String> result = new ArrayList<>();
        for (Object m : (List<?>) field(a.calendarView, CalendarView.class, "markers")) {
            // The date lives in the marker's superclass; the other details are on the concrete
            // class.
            Calendar date = (Calendar) field(m, m.getClass().getSuperclass(), "date");
            String s = m.getClass().getSimpleName() + " " + String.format("%tF", date);
            if (m.getClass().getSimpleName().equals("CycleDayMarker")) {
                s += " " + field(m, m.getClass(), "text");
            } else if (m.getClass().getSimpleName().equals("DietMarker")) {
                // exceeds true is written as " minus", false as " plus".
                s += (Boolean) field(m, m.getClass(), "exceeds") ? " minus" : " plus";
            }
            result.add(s);
        }
        return result;
    }

    /**
     * extra must carry its own leading space to match what markers() builds.
     */
    private static String marker(String name, Calendar date, String extra) {
        return name + " " + String.format("%tF", date) + extra;
    }

    /** Touches the day's cell through the activity, as a finger: a tap, or a press held for a second. */
    private static void touch(CalendarActivity a, Calendar date, boolean hold) {
        View grid = ((ViewGroup) a.calendarView).getChildAt(1);
        // The header is taken as 1.6 times a 14sp line, above six equal week rows.
        float header = 1.6f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, grid.getResources().getDisplayMetrics());
        // The cell index is the number of days from the grid's first date, rounded so a 23- or
        // 25-hour day still counts as one. If the grid starts on 2024-02-26, then 2024-03-05 is
        // cell 8, column 1 of row 1.
        int cell = Math.round((Messages.dayStart(date.getTimeInMillis()) - a.calendarView.getStartDate().getTimeInMillis()) / 86400000f);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // Centre of the cell: with a 700 px wide grid, column 1 lies 150 px from its left edge.
        float x = at[0] + (cell % 7 + 0.5f) * grid.getWidth() / 7;
        float y = at[1] + header + (cell / 7 + 0.5f) * (grid.getHeight() - header) / 6;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A held second runs past the long-press timeout, so the long press fires before the up;
        // 50 ms stays a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        // Reusing the down time keeps the up in the same gesture as the down.
        a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Down, move and up, 100 ms in all, at y 300. As the tests show, left to right goes a month
     * back and right to left a month forward.
     */
    private static void swipe(CalendarActivity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        idle();
    }

    /** Taps the day and gives the action dialog's choices. */
    private static List<String> options(CalendarActivity a, Calendar date) {
        // The tap must also select the day, checked by comparing the yyyy-mm-dd forms.
        touch(a, date, false);
        assertEquals(String.format("%tF", date), String.format("%tF", a.calendarView.getSelectedDate()));
        List<String> result = new ArrayList<>();
        // Items of the dialog shown last, in their order in the dialog.
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            result.add(item.toString());
        }
        return result;
    }

    private static void choose(CalendarActivity a, Calendar date, String option) {
        // Fails with the option's text when the day does not offer it.
        int index = options(a, date).indexOf(option);
        assertTrue(option, index >= 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // Lets the chosen action's database write and the redraw finish before the caller checks
        // them.
        idle();
    }

    /**
     * As the tests read it: 1 is a start, 2 an end, 0 a day between them, and -1 means nothing is
     * recorded.
     */
    private static int type(Calendar date) {
        return ShapingDietDatabase.getMenstruationTypeOnDay(date.getTimeInMillis());
    }

    @Test
    public void monthShowsTodayDietTrainingAndCycleMarkers() throws Exception {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // previous is 30 days before start, which makes this cycle 30 days long. Hence the x/30
        // texts and the next expected start at start plus 30.
        Calendar start = plus(first, 2), previous = plus(start, -30);
        db.markMenstruationStart(previous.getTimeInMillis());
        db.markMenstruationStart(start.getTimeInMillis());
        // Days two to four, plus an end on day five, make a five-day period: cycle-day markers
        // 1/30 through 5/30.
        for (int i = 1; i < 4; i++) db.markMenstruationNone(plus(start, i).getTimeInMillis());
        db.markMenstruationEnd(plus(start, 4).getTimeInMillis());
        Calendar within = plus(first, 9), over = plus(first, 10);
        // Two diary entries on separate days, one expected under the day's norm (plus) and one
        // over it (minus).
        ShapingDietDatabase.addDiaryEntry(within.getTimeInMillis(), 10010, 100);
        ShapingDietDatabase.addDiaryEntry(over.getTimeInMillis(), 11000, 600);

        ActivityController<DietMain> main = Robolectric.buildActivity(DietMain.class).setup();
        started.add(main);
        // Repeated idles give DietMain's start-up work time to finish before the button is
        // pressed.
        for (int i = 0; i < 20; i++) idle();
        main.get().findViewById(R.id.btnCalendar).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The calendar is started from the intent the button sent, so it opens on the month the
        // main screen chose.
        CalendarActivity a = calendar(intent);

        assertEquals(monthTitle(first), title(a));
        List<String> m = markers(a);
        Calendar today = Calendar.getInstance();
        assertTrue(m.contains(marker("TodayMarker", today, "")));
        assertTrue(m.contains(marker("DietMarker", within, " plus")));
        assertTrue(m.contains(marker("DietMarker", over, " minus")));
        assertTrue(m.contains(marker("MenstruationMarker", start, "")));
        assertTrue(m.contains(marker("MenstruationMarker", plus(start, 30), "")));
        for (int i = 0; i < 5; i++) {
            assertTrue(m.contains(marker("CycleDayMarker", plus(start, i), " " + (i + 1) + "/30")));
        }
        int trainingDays = 0;
        // Every day from today through the grid's last date must carry a training marker; the
        // count check that follows rules out any others.
        for (Calendar d = today; !d.after(a.calendarView.getEndDate()); d = plus(d, 1)) {
            assertTrue(m.contains(marker("TrainingMarker", d, "")));
            trainingDays++;
        }
        assertFalse(m.contains(marker("TrainingMarker", plus(today, -1), "")));
        assertEquals(trainingDays, m.stream().filter(s -> s.startsWith("TrainingMarker")).count());
    }

    @Test
    public void buttonsAndSwipesChangeTheMonthAndMarkersFollow() throws Exception {
        // 2024-02-06 to 2024-03-05 is 28 days, since February 2024 has 29, so the next start is
        // expected on 2024-04-02.
        Calendar start = day(2024, Calendar.MARCH, 5);
        db.markMenstruationStart(day(2024, Calendar.FEBRUARY, 6).getTimeInMillis());
        db.markMenstruationStart(start.getTimeInMillis());
        CalendarActivity a = calendar(start);
        assertEquals(monthTitle(start), title(a));

        a.findViewById(R.id.next).performClick();
        idle();
        assertEquals(monthTitle(day(2024, Calendar.APRIL, 1)), title(a));
        assertTrue(markers(a).contains(marker("MenstruationMarker", day(2024, Calendar.APRIL, 2), "")));

        // Two left-to-right swipes go from April back to February, where the earlier start is day
        // 1 of its 28-day cycle.
        swipe(a, 20, 300);
        swipe(a, 20, 300);
        assertEquals(monthTitle(day(2024, Calendar.FEBRUARY, 1)), title(a));
        assertTrue(markers(a).contains(marker("CycleDayMarker", day(2024, Calendar.FEBRUARY, 6), " 1/28")));
        assertFalse(markers(a).contains(marker("MenstruationMarker", day(2024, Calendar.APRIL, 2), "")));

        // One swipe forward and one button back cancel out, leaving February.
        swipe(a, 300, 20);
        a.findViewById(R.id.previous).performClick();
        idle();
        assertEquals(monthTitle(day(2024, Calendar.FEBRUARY, 1)), title(a));
    }

    @Test
    public void tappedDayOffersItsActionsAndEachChangesTheDatabase() throws Exception {
        // No other start is recorded, and the cycle texts below then show a length of 28.
        Calendar start = day(2024, Calendar.MARCH, 5), last = day(2024, Calendar.MARCH, 9);
        CalendarActivity a = calendar(start);

        // A day with nothing recorded offers a begin and training.
        assertEquals(Arrays.asList(begin, training), options(a, start));
        choose(a, start, begin);
        assertEquals(1, type(start));
        assertTrue(markers(a).contains(marker("CycleDayMarker", start, " 1/28")));

        // The end four days later marks the days between 0 and the end 2, and the end is day 5 of
        // 28.
        choose(a, last, end);
        assertEquals(0, type(plus(start, 1)));
        assertEquals(2, type(last));
        assertTrue(markers(a).contains(marker("CycleDayMarker", last, " 5/28")));

        // Unsetting the end clears the days between as well, back to -1.
        choose(a, last, unsetEnd);
        assertEquals(-1, type(last));
        assertEquals(-1, type(plus(start, 1)));
        choose(a, start, unsetBegin);
        assertEquals(-1, type(start));
        assertFalse(markers(a).contains(marker("MenstruationMarker", start, "")));

        choose(a, last, training);
        assertTrue(ShapingDietDatabase.hasTrainingOnDay(last.getTimeInMillis()));
        choose(a, last, unsetTraining);
        assertFalse(ShapingDietDatabase.hasTrainingOnDay(last.getTimeInMillis()));

        // Turning cycle tracking off shows on the next tap without reloading DietSettings, leaving
        // only training.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("menstruation_cycle", false).commit();
        assertEquals(Arrays.asList(training), options(a, start));
    }

    @Test
    public void longPressOpensTheDiaryOnThatDay() {
        Calendar date = day(2024, Calendar.MARCH, 14);
        CalendarActivity a = calendar(date);
        // Held for one second, the touch counts as a long press.
        touch(a, date, true);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FoodDiary.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.format("%tF", date), String.format("%tF", intent.getSerializableExtra("date")));
    }

    @Test
    public void cycleRulesForLengthsExpectedStartsAndAllowedActions() throws Exception {
        // 2024-02-01 to 2024-03-01 is 29 days and 2024-03-01 to 2024-03-15 is 14; last ends the
        // period begun on March 1.
        Calendar feb = day(2024, Calendar.FEBRUARY, 1), first = day(2024, Calendar.MARCH, 1),
                second = day(2024, Calendar.MARCH, 15), last = day(2024, Calendar.MARCH, 6);
        CalendarActivity a = calendar(feb);
        // The calendar opens on February, so the first begin is set there and the month is then
        // advanced for the rest.
        choose(a, feb, begin);
        a.findViewById(R.id.next).performClick();
        idle();
        choose(a, first, begin);
        // An open period allows a new begin and an end; before the end is set.
        assertEquals(Arrays.asList(begin, end, training), options(a, second));
        choose(a, second, begin);
        choose(a, last, end);
        // Inside a closed period neither a begin nor an end.
        assertEquals(Arrays.asList(training), options(a, plus(first, 2)));
        // After a closed period a later free day offers a begin, not an end.
        assertEquals(Arrays.asList(begin, training), options(a, plus(last, 3)));

        List<String> m = markers(a);
        // Length to the next start; the last cycle takes the mean of the recorded ones: (29 + 14) / 2.
        assertTrue(m.contains(marker("CycleDayMarker", first, " 1/14")));
        assertTrue(m.contains(marker("CycleDayMarker", last, " 6/14")));
        // The mean, 21.5, shows as 22. So the next start is expected 22 days after March 15, on
        // April 6, and not 14 days after it.
        assertTrue(m.contains(marker("CycleDayMarker", second, " 1/22")));
        assertTrue(m.contains(marker("MenstruationMarker", plus(second, 22), "")));
        assertFalse(m.contains(marker("MenstruationMarker", plus(second, 14), "")));

        // Unsetting a begin removes its period through its end, and not the next one.
        choose(a, first, unsetBegin);
        // March 1 through 6 all read -1 again.
        for (int i = 0; i < 6; i++) assertEquals(-1, type(plus(first, i)));
        assertEquals(1, type(second));
        assertEquals(1, type(feb));
    }
}
