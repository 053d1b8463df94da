/*
 * Runs the food diary's screens under Robolectric against the app's own database and checks what
 * they show and what they store. Each test seeds diary rows for a day with entry(), after
 * clearDay() has emptied that day. It then opens FoodDiary through start() or diary() and acts
 * through helpers that click, choose dialog items, swipe, tap list rows and type amounts. Each
 * helper ends with idle(), so posted work runs before the asserts. The profile written by
 * profile() and loaded into DietSettings, the open database and the list of started controllers
 * are shared by a test's steps; tearDown destroys those controllers, newest first.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The food diary's jobs, driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
    /**
     * Food ids passed to addDiaryEntry and compared with list item ids and with queryDiaryWeight
     * lookups.
     */
    private static final long MILK = 10010, CHEESE = 11000, CURD = 11010, EGG = 20000, BORSCH = 1500;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that start() builds, in start order, so tearDown can take down
     * screens launched later before the screens that launched them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ShapingDietDatabase db;
    /**
     * The day most tests work on, at 12:30:00.000; a meal added from the diary is stored at
     * exactly this instant.
     */
    private Calendar day;

    @Before
    public void setUp() throws Exception {
        // Reset at both ends of every test, so static state cannot leak between tests.
        AppStatics.reset();
        // The profile is written before any activity starts, because activities read norms from
        // DietSettings once it has been loaded.
        profile("female", "lose");
        day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 12, 12, 30, 0);
        // Milliseconds are zeroed so that day.getTimeInMillis() equals the stored Time of a meal
        // added at 12:30; weightAt and the "Time" extra checks compare these values exactly.
        day.set(Calendar.MILLISECOND, 0);
        // The database must be open before clearDay, which deletes through the static
        // ShapingDietDatabase.getDatabase().
        db = new ShapingDietDatabase(app).open();
        clearDay(day);
    }

    @After
    public void tearDown() throws Exception {
        // Walks backwards, so the last screen started is paused, stopped and destroyed first.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        db.close();
        AppStatics.reset();
    }

    /** A valid profile with daily norms, then pairs of other preference keys and values. */
    private void profile(String sex, String target, Object... more) {
        // clear() drops every key from an earlier call, so per-meal or special-day norms set in
        // one call are gone after the next call.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putString("sex", sex).putString("target", target).putString("physical_activity", "average")
                .putInt("age", 30).putFloat("waist", 70).putFloat("weight", 60).putFloat("growth", 165)
                .putInt("energy_per_day", 1800).putFloat("fats_per_day", 60).putFloat("proteins_per_day", 80)
                .putFloat("monosacchars_per_day", 10).putFloat("starch_per_day", 200);
        // The extras are read as key and value pairs; an odd count throws. An Integer goes in with
        // putInt, and any other value is cast to Float, so a float norm must be written as 24f,
        // not 24.
        for (int i = 0; i < more.length; i += 2) {
            if (more[i + 1] instanceof Integer) {
                e.putInt((String) more[i], (Integer) more[i + 1]);
            } else {
                e.putFloat((String) more[i], (Float) more[i + 1]);
            }
        }
        // commit() writes synchronously, so loadPreferences on the next line sees the new values.
        e.commit();
        // An activity that is already showing picks up a profile change only when the test calls
        // updateNorms or updateToggles, or rebinds its rows.
        DietSettings.getInstance(app).loadPreferences(app);
    }

    /** Other test classes may leave the same database open, so each day used starts empty. */
    private static void clearDay(Calendar c) {
        // The inclusive bounds run from dayStart to dayEnd of the calendar's instant and are
        // passed as string selection arguments.
        String[] range = {"" + Messages.dayStart(c.getTimeInMillis()), "" + Messages.dayEnd(c.getTimeInMillis())};
        // Training and menstruation marks are cleared as well, since the toggle test writes them
        // for the same day.
        for (String table : new String[] {"Diary", "Training", "Menstruation"}) {
            ShapingDietDatabase.getDatabase().delete(table, "Time >= ? AND Time <= ?", range);
        }
    }

    /**
     * Adds an entry at hour:00 on c's day and returns its stored time so the test can look it up
     * later; seconds and milliseconds come from c. For example, entry(day, 8, MILK, 200) stores
     * the entry at 08:00:00.000.
     */
    private static long entry(Calendar c, int hour, long id, int weight) {
        // Cloned so that the caller's calendar keeps its hour.
        Calendar at = (Calendar) c.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        ShapingDietDatabase.addDiaryEntry(at.getTimeInMillis(), id, weight);
        return at.getTimeInMillis();
    }

    /**
     * The cast holds because the last element of started is the controller added just before.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to a visible state.
        started.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        return (ActivityController<T>) started.get(started.size() - 1);
    }

    private ActivityController<FoodDiary> diary(Calendar date) {
        // The Calendar is cloned, so the diary's own day changes never move the test's calendar.
        return start(FoodDiary.class, new Intent(app, FoodDiary.class).putExtra("date", (Calendar) date.clone()));
    }

    /** Back to a stopped diary: Android requeries managed cursors on restart, Robolectric's shadow does not. */
    private static void back(ActivityController<FoodDiary> dc) {
        // This matches the return path after pause().stop(): restart, start and resume.
        dc.restart().start().resume();
        // Walks a copy of the managed cursors and requeries only the open ones, so the rows
        // written while the diary was stopped appear.
        for (Cursor c : new ArrayList<>(shadowOf(dc.get()).getManagedCursors())) {
            if (!c.isClosed()) {
                c.requery();
            }
        }
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms of looper time; work delayed longer than that
        // stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ExpandableListView list(FoodDiary d) {
        return d.getExpandableListView();
    }

    private static int groups(FoodDiary d) {
        // Reads the activity's adapter field directly: there is one group per distinct meal time.
        return d.diaryAdapter.getGroupCount();
    }

    /** The row at a flat position: groups and their expanded children. */
    private static View row(FoodDiary d, int flat) {
        // Views exist only after measure and layout; a 480 by 2000 pixel area fits every row these
        // tests create.
        ExpandableListView l = list(d);
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        // Child views are indexed from the first visible position. A flat position counts group
        // headers and expanded children in order, so with group 0 expanded to hold a total row and
        // one item, flat 3 is group 1's header.
        return l.getChildAt(flat - l.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String f1(double v) {
        // Formats through float with one decimal in the default locale, so 21.4 becomes "21.4" or
        // "21,4" depending on the locale.
        return String.format("%.1f", (float) v);
    }

    private static void chooseItem(String text) {
        // Clicks every item in the latest alert dialog whose label equals text; if no label
        // matches, nothing is clicked and no error is raised.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(text)) {
                shadowOf(d).clickOnItem(i);
            }
        }
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Pass true to long-press the row; false sends a normal item click.
     */
    private static void tap(FoodDiary d, int flat, boolean longPress) {
        ExpandableListView l = list(d);
        if (longPress) {
            // Calls the list's long-click listener directly with the laid-out row and its id; this
            // throws if no listener is set.
            l.getOnItemLongClickListener().onItemLongClick(l, row(d, flat), flat, l.getItemIdAtPosition(flat));
        } else {
            // A normal tap goes through performItemClick, which the list turns into a group or
            // child click.
            l.performItemClick(row(d, flat), flat, l.getItemIdAtPosition(flat));
        }
        idle();
    }

    /**
     * Sends down, move and up events at 0, 10 and 20 ms along one y. A right-to-left drag moves to
     * the next day, and a left-to-right drag moves to the previous day.
     */
    private static void swipe(Activity a, float fromX, float toX, float y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /**
     * The child at index 1 of the numberPicker group is the text field; the amount is typed there
     * and confirmed with OK.
     */
    private static void typeAmount(Dialog dialog, String amount) {
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.numberPicker)).getChildAt(1)).setText(amount);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
    }

    /**
     * Column 1 of the lookup is the weight; -1 means there is no entry, which the deletion checks
     * rely on.
     */
    private static int weightAt(long time, long id) {
        Cursor c = ShapingDietDatabase.queryDiaryWeight(time, id);
        int w = c.moveToFirst() ? c.getInt(1) : -1;
        c.close();
        return w;
    }

    @Test
    public void dayShowsMealsByTimeWithTotalsAgainstNorms() {
        // Starts with a null intent; twenty idle rounds give the main screen 2 s of looper time
        // before its button is pressed.
        ActivityController<DietMain> main = start(DietMain.class, null);
        for (int i = 0; i < 20; i++) {
            idle();
        }
        // The diary opened from the main screen shows the current day, so that day's entries are
        // used and cleared first.
        Calendar today = Calendar.getInstance();
        clearDay(today);
        entry(today, 8, MILK, 200);
        entry(today, 8, CHEESE, 50);
        entry(today, 13, BORSCH, 300);
        click(main.get(), R.id.btnFoodDiary);
        FoodDiary d = start(FoodDiary.class, shadowOf(main.get()).getNextStartedActivity()).get();

        // There are two groups: 08:00 with milk and cheese, so its count is 2, and 13:00 with
        // borsch alone.
        assertEquals(2, groups(d));
        assertEquals("08:00", text(row(d, 0), R.id.time));
        assertEquals("2", text(row(d, 0), R.id.count));
        assertEquals("1", text(row(d, 1), R.id.count));
        assertNull(row(d, 0).getBackground()); // no per-meal limits yet
        list(d).expandGroup(0);
        idle();
        // In an expanded group the first child is the meal's total row. The 300 kcal total is
        // milk's 118 plus 182 from cheese.
        assertEquals(app.getString(R.string.total_at_once), text(row(d, 1), R.id.name));
        assertEquals("300", text(row(d, 1), R.id.energy));
        assertEquals(f1(21.4), text(row(d, 1), R.id.fats));
        assertEquals("молоко 3,2%", text(row(d, 2), R.id.name));
        assertEquals("118", text(row(d, 2), R.id.energy));
        assertEquals("200", text(row(d, 2), R.id.weight));

        // The day: fats 27.4 of 60, monosaccharides 16.9 over the norm of 10, energy 438 of 1800.
        assertEquals("438", text(d, R.id.energy_total));
        // The day's 438 kcal is the 300 kcal breakfast plus borsch's 138.
        assertEquals("1800", text(d, R.id.energy_norm));
        assertEquals(f1(27.4), text(d, R.id.fats_total));
        assertEquals(f1(60), text(d, R.id.fats_norm));
        assertNull(d.findViewById(R.id.fats_total).getBackground());
        assertNotNull(d.findViewById(R.id.monosacchar_total).getBackground());
        // The label joins norm_for_day with no_more under the lose target.
        assertEquals(app.getString(R.string.norm_for_day) + app.getString(R.string.no_more), text(d, R.id.dailyNorms));

        // Gain: "not less"; proteins 24.1 within 0.5 of 24, energy under its norm, monosaccharides over.
        profile("female", "gain", "proteins_per_day", 24f);
        // Needed because the diary keeps the norms it showed until it is asked to read them again.
        d.updateNorms();
        assertEquals(app.getString(R.string.norm_for_day) + app.getString(R.string.not_less), text(d, R.id.dailyNorms));
        assertNull(d.findViewById(R.id.proteins_total).getBackground());
        assertNotNull(d.findViewById(R.id.energy_total).getBackground());
        assertNull(d.findViewById(R.id.monosacchar_total).getBackground());
    }

    @Test
    public void daysChangeByButtonsSwipesAndCalendar() {
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        clearDay(next);
        entry(day, 9, EGG, 100);
        ActivityController<FoodDiary> dc = diary(day);
        FoodDiary d = dc.get();
        String dayText = text(d, R.id.btnSelectDay);

        click(d, R.id.btnSelectNextDay);
        assertEquals(13, d.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, groups(d));
        click(d, R.id.btnSelectPreviousDay);
        assertEquals(1, groups(d));
        assertEquals(dayText, text(d, R.id.btnSelectDay));

        // Low on the screen too, where the panel hides on an empty day: one swipe, one day.
        View root = d.findViewById(R.id.root);
        swipe(d, root.getWidth() - 5, 5, root.getHeight() - 10);
        assertEquals(13, d.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, groups(d));
        swipe(d, 5, root.getWidth() - 5, root.getHeight() - 10);
        assertEquals(12, d.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, groups(d));

        // The calendar brings the diary back with another date.
        dc.pause().newIntent(new Intent(app, FoodDiary.class).putExtra("date", (Calendar) next.clone())).resume();
        idle();
        assertEquals(13, d.calendar.get(Calendar.DAY_OF_MONTH));
        assertNotEquals(dayText, text(d, R.id.btnSelectDay));

        click(d, R.id.btnSelectDay);
        Intent calendar = shadowOf(d).getNextStartedActivity();
        // The day button opens the calendar with the diary's current day in the "date" extra.
        assertEquals(next.getTimeInMillis(), ((Calendar) calendar.getSerializableExtra("date")).getTimeInMillis());
    }

    @Test
    @Config(shadows = SearchRecorder.class)
    public void addMealFromListLastAndFind() {
        ActivityController<FoodDiary> dc = diary(day);
        FoodDiary d = dc.get();
        // The add button opens an item dialog; choosing "list" starts TablesList.
        click(d, R.id.btnAddMeals);
        chooseItem(app.getString(R.string.list));
        Intent toTables = shadowOf(d).getNextStartedActivity();
        // The diary is stopped here, as it would be behind the tables screen; back() resumes it
        // later.
        dc.pause().stop();

        TablesList tables = start(TablesList.class, toTables).get();
        ListView tl = tables.getListView();
        tl.performItemClick(tl.getAdapter().getView(0, null, tl), 0, 0);
        Intent toCategories = shadowOf(tables).getNextStartedActivity();
        CategoryList categories = start(CategoryList.class, toCategories).get();
        ListView cl = categories.getListView();
        int eggs = 0;
        // Searches for the category whose column 1 equals the wanted name; if there is none, the
        // search runs past the end of the list.
        while (!((Cursor) cl.getAdapter().getItem(eggs)).getString(1).equals("яйца")) {
            eggs++;
        }
        cl.performItemClick(null, eggs, cl.getAdapter().getItemId(eggs));
        Intent toMeals = shadowOf(categories).getNextStartedActivity();
        MealList meals = start(MealList.class, toMeals).get();
        meals.getListView().performItemClick(null, 0, EGG);
        idle();
        // Picking the meal opens the amount dialog, and typing 150 there adds the egg.
        typeAmount(ShadowDialog.getLatestDialog(), "150");
        // Results are passed on by hand from MealList to CategoryList to TablesList; after this
        // relay TablesList is finishing.
        shadowOf(categories).receiveResult(toMeals, shadowOf(meals).getResultCode(), shadowOf(meals).getResultIntent());
        shadowOf(tables).receiveResult(toCategories, shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
        assertTrue(tables.isFinishing());
        back(dc);
        assertEquals(1, groups(d));
        assertEquals("12:30", text(row(d, 0), R.id.time));
        assertEquals(150, weightAt(day.getTimeInMillis(), EGG));

        // "Last" offers the egg just added, for the same time.
        click(d, R.id.btnAddMeals);
        chooseItem(app.getString(R.string.last));
        Intent last = shadowOf(d).getNextStartedActivity();
        // "last" carries the day's instant as Time, and its MealList puts EGG first.
        assertEquals(day.getTimeInMillis(), last.getLongExtra("Time", 0));
        assertEquals(EGG, start(MealList.class, last).get().getListView().getAdapter().getItemId(0));

        // "Find" starts the search with the add data, which the search hands to MealList.
        click(d, R.id.btnAddMeals);
        // "find" calls startSearch, which the shadow records. The test then starts MealList as the
        // search would, with QUERY and the recorded APP_DATA, and the chosen item is stored at the
        // diary's time.
        chooseItem(app.getString(R.string.find));
        MealList found = start(MealList.class, new Intent(Intent.ACTION_SEARCH).setClass(app, MealList.class)
                .putExtra(SearchManager.QUERY, "творог").putExtra(SearchManager.APP_DATA, SearchRecorder.appData)).get();
        found.getListView().performItemClick(null, 0, CURD);
        idle();
        typeAmount(ShadowDialog.getLatestDialog(), "80");
        assertEquals(80, weightAt(day.getTimeInMillis(), CURD));
    }

    /** Keeps what an activity asks the search to carry; the host shows no search dialog. */
    @Implements(SearchManager.class)
    public static class SearchRecorder extends ShadowSearchManager {
        /**
         * Static, so it holds the bundle from the latest startSearch call after the search dialog
         * would have closed.
         */
        static Bundle appData;

        @Implementation
        protected void startSearch(String query, boolean select, ComponentName from, Bundle data, boolean global) {
            appData = data;
        }
    }

    @Test
    public void changingMealTimeMovesAllItsEntries() {
        long at8 = entry(day, 8, MILK, 200);
        entry(day, 8, CHEESE, 50);
        FoodDiary d = diary(day).get();
        row(d, 0).findViewById(R.id.time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:45", text(row(d, 0), R.id.time));
        assertEquals("2", text(row(d, 0), R.id.count));
        // 09:45 is 105 minutes after 08:00, that is 105 times 60000 = 6,300,000 ms, and both
        // entries move there.
        long at945 = at8 + 105 * 60000L;
        assertEquals(200, weightAt(at945, MILK));
        assertEquals(50, weightAt(at945, CHEESE));
    }

    @Test
    public void tappingEntryEditsItsWeight() {
        long at8 = entry(day, 8, MILK, 200);
        long at13 = entry(day, 13, BORSCH, 300);
        ActivityController<FoodDiary> dc = diary(day);
        FoodDiary d = dc.get();
        list(d).expandGroup(0);
        list(d).expandGroup(1);
        idle();
        // Rows: 08:00, total, milk, 13:00, total, borsch.
        tap(d, 5, false);
        // The borsch row opens DishInfo for a result, with the meal's time as Time.
        Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(DishInfo.class.getName(), edit.getComponent().getClassName());
        assertEquals(at13, edit.getLongExtra("Time", 0));

        // Flat 2 is milk, whose row opens FoodInfo instead.
        tap(d, 2, false);
        edit = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(FoodInfo.class.getName(), edit.getComponent().getClassName());
        dc.pause().stop();
        FoodInfo info = start(FoodInfo.class, edit).get();
        // The first preference opens an amount dialog; its custom view's first group holds the
        // text field at index 1.
        info.getPreferenceScreen().onItemClick(info.getListView(), null, 0, 0);
        idle();
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) amount.findViewById(android.R.id.custom))
                .getChildAt(0)).getChildAt(1);
        field.setText("250");
        field.append("00");
        assertEquals("250", field.getText().toString()); // 25000 is over the maximum of 5000
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Add to diary rewrites the milk entry at its original 08:00 time with 250.
        click(info, R.id.btnAddToDiary);
        assertEquals(250, weightAt(at8, MILK));
        back(dc);
        assertEquals("250", text(row(d, 2), R.id.weight));
    }

    @Test
    public void longPressDeletesEntryOrWholeMeal() {
        long at8 = entry(day, 8, MILK, 200);
        entry(day, 8, CHEESE, 50);
        entry(day, 13, BORSCH, 300);
        FoodDiary d = diary(day).get();
        list(d).expandGroup(0);
        idle();
        // Rows: 08:00, total, milk, cheese, 13:00.
        tap(d, 3, true);
        chooseItem(app.getString(R.string.delete_from_diary));
        assertEquals(-1, weightAt(at8, CHEESE));
        assertEquals(200, weightAt(at8, MILK));
        assertEquals("1", text(row(d, 0), R.id.count));
        assertEquals("118", text(row(d, 1), R.id.energy));

        // A long press on a group header offers deletion of the whole meal, after which 13:00
        // becomes group 0.
        tap(d, 0, true);
        chooseItem(app.getString(R.string.delete_group_from_diary));
        assertEquals(-1, weightAt(at8, MILK));
        assertEquals("13:00", text(row(d, 0), R.id.time));
    }

    @Test
    public void tappingTotalRowShowsMealLimitsOrAsksForNorms() {
        entry(day, 8, MILK, 200);
        entry(day, 13, BORSCH, 300);
        FoodDiary d = diary(day).get();
        list(d).expandGroup(0);
        idle();
        // Without per-meal norms, tapping the total row shows a toast and leaves its switcher on
        // child 0.
        tap(d, 1, false);
        assertEquals(app.getString(R.string.input_personal_norms), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewSwitcher) row(d, 1).findViewById(R.id.switcher)).getDisplayedChild());

        // A meal's limits 130 kcal, 8 g monosaccharides: milk (118 kcal, 9.4 g) is over, borsch (138 kcal, 7.5 g) is not.
        profile("female", "lose", "energy_at_once", 130, "monosacchars_at_once", 8f);
        // Collapsing and expanding rebinds the rows, so they read the new per-meal limits.
        list(d).collapseGroup(0);
        list(d).expandGroup(0);
        idle();
        assertNotNull(row(d, 0).getBackground());
        // Flat 3 is the 13:00 header, after the 08:00 header, its total and milk.
        assertNull(row(d, 3).getBackground());
        assertNotNull(row(d, 1).findViewById(R.id.monosacchar).getBackground());
        // With limits set, a tap flips the total row's switcher to child 1, which shows the limits
        // of 130 and 8.0.
        tap(d, 1, false);
        ViewSwitcher switcher = (ViewSwitcher) row(d, 1).findViewById(R.id.switcher);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("130", text(switcher.getCurrentView(), R.id.energy));
        assertEquals(f1(8), text(switcher.getCurrentView(), R.id.monosacchar));
    }

    @Test
    public void togglesMarkTheDayAndNormsFollow() {
        entry(day, 8, MILK, 200);
        // Both special-day energies are Integers, so they are stored with putInt.
        profile("female", "lose", "energy_per_trening_day", 2500, "energy_per_menstruation_day", 1600);
        FoodDiary d = diary(day).get();
        // The menstruation toggle is visible for a female profile.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnCheckMenstruation).getVisibility());
        assertEquals("1800", text(d, R.id.energy_norm));

        click(d, R.id.btnCheckTrening);
        assertTrue(ShapingDietDatabase.hasTrainingOnDay(day.getTimeInMillis()));
        assertEquals("2500", text(d, R.id.energy_norm));
        click(d, R.id.btnCheckMenstruation);
        assertTrue(ShapingDietDatabase.hasMenstruationOnDay(day.getTimeInMillis()));
        // With both marks set, the menstruation norm of 1600 is shown rather than the training
        // norm of 2500.
        assertEquals("1600", text(d, R.id.energy_norm));

        click(d, R.id.btnCheckMenstruation);
        assertFalse(ShapingDietDatabase.hasMenstruationOnDay(day.getTimeInMillis()));
        click(d, R.id.btnCheckTrening);
        assertFalse(ShapingDietDatabase.hasTrainingOnDay(day.getTimeInMillis()));
        assertEquals("1800", text(d, R.id.energy_norm));

        profile("male", "lose");
        // After the profile changes to male, updateToggles hides the menstruation toggle with
        // GONE.
        d.updateToggles();
        assertEquals(View.GONE, d.findViewById(R.id.btnCheckMenstruation).getVisibility());
    }
}
