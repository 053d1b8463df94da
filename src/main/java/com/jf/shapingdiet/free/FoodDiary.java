/*
 * Shows the food eaten on one chosen day as an expandable list, and compares that day's nutrient
 * totals against the user's daily targets. The calendar field holds the shown day. It is set from
 * an intent's "date" extra or from the current time. The swipe handlers, goToPreviousDay,
 * goToNextDay and onNewIntent all change it and then swap a fresh day query into the shared
 * DiaryAdapter. The database is opened in onCreate and onResume and closed in onPause and
 * onDestroy. After reopening, onResume redraws the totals, toggles and date button, and pushes new
 * data to this package's home-screen widgets.
 */
package com.jf.shapingdiet.free;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.animation.interpolator.EasingInterpolator;
import com.animation.interpolator.EasingType;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.CycleCalculator;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.NavigationListener;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.model.SwipeListener;
import com.jf.shapingdiet.free.model.TrainingCycle;
import com.jf.shapingdiet.free.usage.ActivityInitializer;
import com.jf.shapingdiet.free.views.MultiStyleTextView;
import com.jf.shapingdiet.free.views.SlidingPanel;
import com.jf.shapingdiet.free.widget.Widget;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.acra.ErrorReporter;

public class FoodDiary extends ExpandableListActivity implements NavigationListener {
    /**
     * The full pattern spells out the weekday and month names. SHORT_DATE_FORMAT abbreviates them
     * and replaces the full text when the date button ellipsizes.
     */
    public static final String DATE_FORMAT = "EEEE, dd MMMM, yyyy";
    public static final String SHORT_DATE_FORMAT = "EE, dd MMM, yyyy";

    /**
     * Consecutive ids counted from Menu.FIRST, so onMenuItemSelected can tell the three options
     * apart.
     */
    private static final int HOME_ITEM = Menu.FIRST;
    /**
     * The Id for the Search menu item.
     */
    private static final int SEARCH_ITEM = Menu.FIRST + 1;
    private static final int HELP_ITEM = Menu.FIRST + 2;

    /**
     * Ids handed to onCreateDialog and onPrepareDialog to choose between the date picker and the
     * time picker.
     */
    public static final int DIALOG_DATEPICK_ID = 1;
    public static final int DIALOG_TIMEPICK_ID = 2;
    /**
     * These reflect whether the shown day is marked as a training day or a menstruation day.
     * updateToggles resets them whenever the screen resumes.
     */
    ToggleButton trainingToggle;
    ToggleButton menstruationToggle;

    /**
     * One listener instance serves the add-meals, select-day, previous-day and next-day buttons
     * and both toggles.
     */
    View.OnClickListener clickListener = new DiaryButtonClickListener(this);
    private View.OnLongClickListener longClickListener = new DiaryHelpLongClickListener(this);
    private DatePickerDialog.OnDateSetListener dateSetListener = new DiaryDateSetListener(this);
    private TimePickerDialog.OnTimeSetListener timeSetListener = new DiaryTimeSetListener(this);
    /**
     * These seed the date picker in onCreateDialog and onPrepareDialog. In this file they are
     * copied from calendar only once, in onCreate.
     */
    int year;
    int month;
    int day;
    /**
     * The day being shown. readDateFromIntent replaces it, and goToPreviousDay and goToNextDay
     * move it in place.
     */
    Calendar calendar;
    /**
     * A time in milliseconds whose hour and minute seed and reset the time picker dialog.
     */
    long pickedTime;
    private Button addMealsButton;
    /**
     * Holds the current day's cursor. Every day change passes a new cursor through changeCursor
     * rather than building a new adapter.
     */
    DiaryAdapter diaryAdapter;

    private ShapingDietDatabase foodDatabase;
    private SwipeListener touchHandler;
    private View rootView;
    Button selectDayButton;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_diary);

        ActivityInitializer initializer = new ActivityInitializer(this);
        initializer.initialize();
        // This must run before calendar is read just below. Otherwise calendar would still be null
        // at that point.
        readDateFromIntent(getIntent());
        SlidingPanel bottomPanel = (SlidingPanel) findViewById(R.id.bottomPanel);
        EasingInterpolator interpolator = new EasingInterpolator(EasingType.OUT);
        bottomPanel.setInterpolator(interpolator);
        rootView = findViewById(R.id.root);
        // The swipe detector gets no touch listener of its own. dispatchTouchEvent feeds it every
        // event, and it calls back onLeftToRightSwipe and onRightToLeftSwipe.
        touchHandler = new SwipeListener(rootView, this);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        foodDatabase = new ShapingDietDatabase(this);
        // A failed open is shown and reported, but creation carries on. The queries below then run
        // against whatever state the database class holds.
        try {
            foodDatabase.open();
        } catch (Exception e) {
            Messages.showError(this, e.getMessage());
            e.printStackTrace();
            ErrorReporter.getInstance().a(e);
        } catch (Error e) {
            Messages.showError(this, e.getMessage());
            e.printStackTrace();
            ErrorReporter.getInstance().a(e);
        }

        addMealsButton = ((Button) findViewById(R.id.btnAddMeals));
        addMealsButton.setOnClickListener(clickListener);

        selectDayButton = ((Button) findViewById(R.id.btnSelectDay));
        selectDayButton.setOnClickListener(clickListener);

        findViewById(R.id.total).setOnLongClickListener(longClickListener);
        findViewById(R.id.norms).setOnLongClickListener(longClickListener);


        ((Button) findViewById(R.id.btnSelectPreviousDay)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnSelectNextDay)).setOnClickListener(clickListener);
        menstruationToggle = ((ToggleButton) findViewById(R.id.btnCheckMenstruation));
        menstruationToggle.setOnClickListener(clickListener);
        trainingToggle = ((ToggleButton) findViewById(R.id.btnCheckTrening));
        trainingToggle.setOnClickListener(clickListener);

        // The query is keyed by the shown day's time in milliseconds, and the rows are grouped by
        // day to form the list's groups.
        Cursor cursor = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(calendar.getTimeInMillis());

        // This lets the activity handle the cursor's lifecycle. Each later day change hands this
        // role to the new cursor.
        startManagingCursor(cursor);
        String s="Time - "+calendar.getTimeInMillis();
        // The group column "Time" binds to R.id.time. Each child column binds to the view id at
        // the same position in the array that follows, so the two child arrays must keep the same
        // length and order.
        diaryAdapter = new DiaryAdapter(
                this, cursor,
                this,
                new String[] {"Time"},
                new int[] { R.id.time},
                new String[] {
                        "Name",
                        "Fats",
                        "Proteins",
                        "monosacchar",
                        "starch",
                        "Energy",
                        "Weight",
                },
                new int[] {
                        R.id.name,
                        R.id.fats,
                        R.id.proteins,
                        R.id.monosacchar,
                        R.id.starch,
                        R.id.energy,
                        R.id.weight,
                }
        );

        setListAdapter(diaryAdapter);
        diaryAdapter.setViewBinder(new DiaryViewBinder(this));
        getExpandableListView().setOnItemLongClickListener(new DiaryItemLongClickListener(this));
        getExpandableListView().setOnChildClickListener(new DiaryChildClickListener(this));
    }

    /**
     * Closing here and reopening in onResume keeps the database open only while the screen is in
     * the foreground.
     */
    @Override
    protected void onPause() {
        foodDatabase.close();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        foodDatabase.close();
        super.onDestroy();
    }

    /**
     * If the open fails, a warning is shown and the refresh steps are skipped. super.onResume is
     * still called before returning, because Android requires it.
     */
    @Override
    protected void onResume() {
        try {
            foodDatabase.open();
        } catch (Exception e) {
            Messages.showWarning(this, e.getMessage());
            LogUtil.error("open database");
            super.onResume();
            return;
        } catch (Error e) {
            Messages.showWarning(this, e.getMessage());
            LogUtil.error("open database");
            super.onResume();
            return;
        }
        // The norms, toggles and date button are redrawn from calendar on every resume. This also
        // covers a day changed by onNewIntent, since onResume follows it.
        updateNorms();
        updateToggles();
        updateDateButton(selectDayButton);
        // Without a valid profile there are no targets to compare against, so the user is sent to
        // the norms dialog.
        if (!DietSettings.getInstance(getApplicationContext()).hasValidProfile()) {
            DietMain.showNormsDialog(this);
        }

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String s = "Date - " + DateFormat.format("EEEE, dd MMMM, yyyy", calendar).toString();
        super.onNewIntent(intent);
        // The activity is being reused, and getIntent still returns the old intent, so the date is
        // read from the new intent passed in.
        readDateFromIntent(intent);
        Cursor c = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(calendar.getTimeInMillis());

        // The new cursor is put under management before the old one is released, and then it
        // replaces the adapter's cursor.
        startManagingCursor(c);
        this.stopManagingCursor(diaryAdapter.getCursor());
        diaryAdapter.changeCursor(c);


    }

    /**
     * The "date" extra must hold a serialized Calendar. If there are no extras or no "date" key,
     * the current moment is used.
     */
    private void readDateFromIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("date")) {
            calendar = (Calendar) intent.getExtras().getSerializable("date");
        } else {
            calendar = Calendar.getInstance();
        }
    }

    /**
     * The menstruation toggle is shown and checked from the database only when the settings' sex
     * value is 1; otherwise it is hidden with GONE. The training toggle comes from TrainingCycle
     * for the shown day. Adding meals is allowed only with a valid profile.
     */
    final void updateToggles() {
        final DietSettings dietSettings = DietSettings.getInstance(getApplicationContext());
        if (dietSettings.getSex() == 1) {
            menstruationToggle.setVisibility(View.VISIBLE);
            CycleCalculator periodCalculator = new CycleCalculator(this, calendar);
            menstruationToggle.setChecked(ShapingDietDatabase.hasMenstruationOnDay(calendar.getTimeInMillis()));
        } else {
            menstruationToggle.setVisibility(View.GONE);
        }
        TrainingCycle trainingCycle = new TrainingCycle(this, calendar);
        trainingToggle.setChecked(trainingCycle.isTrained());
        addMealsButton.setEnabled(dietSettings.hasValidProfile());
    }

    /**
     * Targets come from the settings for the shown day, and actual totals come from a one-row
     * query for that day. When the day has no row, the total views keep their previous text. Gram
     * nutrients allow a tolerance of 0.5, and energy allows 50. Each norm view is written only
     * when its target is above zero.
     */
    public final void updateNorms() {
        DietSettings dietSettings = DietSettings.getInstance(getApplicationContext());
        NutrientValues value = dietSettings.getTargetsFor(calendar);

        Cursor c = ShapingDietDatabase.queryDiaryTotalsForDay(calendar.getTimeInMillis());

        if (c.getCount() > 0) {
            c.moveToFirst();
            highlightTotal(value.getFats(), c.getFloat(c.getColumnIndex("Fats")), 0.5F, ((MultiStyleTextView) findViewById(R.id.fats_total)), "%.1f");
            highlightTotal(value.getProteins(), c.getFloat(c.getColumnIndex("Proteins")), 0.5F, ((MultiStyleTextView) findViewById(R.id.proteins_total)), "%.1f");

            highlightTotal(value.getMonosacchars(), c.getFloat(c.getColumnIndex("monosacchar")), 0.5F, ((MultiStyleTextView) findViewById(R.id.monosacchar_total)), "%.1f");
            highlightTotal(value.getStarch(), c.getFloat(c.getColumnIndex("starch")), 0.5f, ((MultiStyleTextView) findViewById(R.id.starch_total)), "%.1f");

            // Energy uses a wider tolerance and no decimals, because it is counted in whole
            // kilocalories rather than grams.
            highlightTotal(value.getEnergy(), c.getFloat(c.getColumnIndex("Energy")), 50, ((MultiStyleTextView) findViewById(R.id.energy_total)), "%.0f");
        }
        c.close();

        // A zero or negative target leaves the view's earlier text in place instead of showing 0.
        if (value.getFats() > 0) {
            ((TextView) findViewById(R.id.fats_norm)).setText(String.format("%.1f", value.getFats()));
        }
        if (value.getProteins() > 0) {
            ((TextView) findViewById(R.id.proteins_norm)).setText(String.format("%.1f", value.getProteins()));
        }
        if (value.getMonosacchars() > 0) {
            ((TextView) findViewById(R.id.monosacchar_norm)).setText(String.format("%.1f", value.getMonosacchars()));
        }
        if (value.getStarch() > 0) {
            ((TextView) findViewById(R.id.starch_norm)).setText(String.format("%.1f", value.getStarch()));
        }

        if (value.getEnergy() > 0) {
            ((TextView) findViewById(R.id.energy_norm)).setText(String.format("%.0f", value.getEnergy()));
        }

        TextView dailyNorms = ((TextView) findViewById(R.id.dailyNorms));
        String info = getResources().getString(R.string.norm_for_day);

        // target 0: no more than the norm, 1: not less than the norm
        switch (DietSettings.getInstance(getApplicationContext()).getTarget()) {
            case 1:
                dailyNorms.setText(info + getResources().getString(R.string.not_less));
                break;
            case 0:
                dailyNorms.setText(info + getResources().getString(R.string.no_more));
                break;
            default:
                dailyNorms.setText(info);
                break;
        }
        // Widgets are refreshed after every norms update, so they show the same totals as this
        // screen.
        refreshWidgets(getApplicationContext());
    }

    /**
     * In target mode 0, a total is marked when it exceeds norm + tolerance. For example, with norm
     * 60 and tolerance 0.5, a total of 60.4 stays plain and 61 turns red. In mode 1, it is marked
     * below norm − tolerance: 59.6 stays plain and 59 turns red. A negative norm is never marked.
     * In other modes the text is not updated.
     */
    public final void highlightTotal(final float norm, final float total, float tolerance, MultiStyleTextView textView, final String format) {

        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated only to borrow the red background drawable from its style; it is
        // never attached to the screen.
        TextView layout = (TextView) inflater.inflate(R.layout.textview_total_red_style, null);
        Drawable background = layout.getBackground();
        if (DietSettings.getInstance(getApplicationContext()).getTarget() == 0) {
            textView.setText(String.format(format, total));
            if ((total > norm + tolerance) && (norm >= 0)) {
                textView.setBackgroundDrawable(background);
            } else {
                textView.setBackgroundDrawable(textView.getBackgroundDrawable());
            }


        } else if (DietSettings.getInstance(getApplicationContext()).getTarget() == 1) {
            textView.setText(String.format(format, total));
            if ((total < norm - tolerance) && (norm >= 0) ) {
                textView.setBackgroundDrawable(background);
            } else {
                textView.setBackgroundDrawable(textView.getBackgroundDrawable());
            }


        }
    }

    /**
     * Date.setDate normalizes days out of range and keeps the time of day. For example, 1 March
     * minus one day becomes setDate(0), which rolls over to the last day of February.
     */
    final void goToPreviousDay() {
        Date previousDay = calendar.getTime();
        previousDay.setDate(previousDay.getDate() - 1);
        calendar.setTime(previousDay);
        String s = "Date - " + DateFormat.format("EEEE, dd MMMM, yyyy", calendar).toString();
        updateDateButton(selectDayButton);

        // This swaps the adapter to the new day's cursor. The totals and toggles are not redrawn
        // here.
        Cursor c = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(calendar.getTimeInMillis());

        startManagingCursor(c);
        this.stopManagingCursor(diaryAdapter.getCursor());
        diaryAdapter.changeCursor(c);
    }

    final void goToNextDay() {
        Date nextDay = calendar.getTime();
        // This mirrors goToPreviousDay. Setting day 32 of a 31-day month rolls over to day 1 of
        // the next month.
        nextDay.setDate(nextDay.getDate() + 1);
        calendar.setTime(nextDay);
        String s = "Date - " + DateFormat.format("EEEE, dd MMMM, yyyy", calendar).toString();
        updateDateButton(selectDayButton);

        Cursor c = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(calendar.getTimeInMillis());

        startManagingCursor(c);
        this.stopManagingCursor(diaryAdapter.getCursor());
        diaryAdapter.changeCursor(c);
    }

    /**
     * The three choices are find, last and list. AddMenuClickListener receives both the labels and
     * the meal time, so the chosen entry can be added at timeMillis.
     */
    protected final void showAddMealDialog(final long timeMillis) {
        final CharSequence[] items = {getResources().getString(R.string.find), getResources().getString(R.string.last), getResources().getString(R.string.list)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add);
        builder.setItems(items, new AddMenuClickListener(this, items, timeMillis));
        builder.show();

    }

    /**
     * A clone is used so that the shown day in calendar is not changed while the meal time is
     * built.
     */
    protected final void pickMealTime() {
        Calendar pickedCalendar = (Calendar) calendar.clone();
        pickedCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        pickedCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        pickedCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

        showAddMealDialog(pickedCalendar.getTimeInMillis());


    }

    /**
     * Android calls this each time a managed dialog is shown, while onCreateDialog runs only once
     * per id. Resetting here keeps the pickers in line with the current fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_DATEPICK_ID:
                ((DatePickerDialog) dialog).updateDate(year, month, day);
                break;
            case DIALOG_TIMEPICK_ID:
                Date date = new Date(pickedTime);
                ((TimePickerDialog) dialog).updateTime(date.getHours(), date.getMinutes());
                break;
            default:
                break;
        }
    }

    /**
     * An unknown id returns null, which tells Android that no dialog exists for it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DATEPICK_ID:
                dialog = new DatePickerDialog(this,
                        dateSetListener,
                        year,
                        month,
                        day);
                break;
            case DIALOG_TIMEPICK_ID:
                Date date = new Date(pickedTime);
                dialog = new TimePickerDialog(this,
                        timeSetListener,
                        date.getHours(),
                        date.getMinutes(),
                        true);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Need to use this form of 'menu.add' so that we can use the int defined for the Id.
        menu.add(0, HOME_ITEM, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
        menu.add(0, SEARCH_ITEM, 0, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, HELP_ITEM, 0, R.string.help).setIcon(R.drawable.ic_menu_help);


        return true;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back the existing DietMain and removes the activities above
     * it, instead of stacking a new copy.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;

        Intent intent;
        switch (item.getItemId()) {

            case HOME_ITEM:
                LogUtil.info("HOME_ID");
                Intent backIntent = new Intent(this, DietMain.class);
                backIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backIntent);
                result = true;
                break;
            case SEARCH_ITEM:
                LogUtil.info("SEARCH_ID");
                onSearchRequested();
                result = true;
                break;
            case HELP_ITEM:
                LogUtil.info("HELP_ID");
                intent = new Intent(this, Help.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("page", "diary");
                startActivity(intent);
                result = true;
                break;
        }


        // Unhandled items fall through to the default handling.
        return result ? true : super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final void onRightToLeftSwipe() {
        goToNextDay();
    }

    @Override
    public final void onLeftToRightSwipe() {
        goToPreviousDay();
    }

    /**
     * Each touch reaches the swipe detector first and is then dispatched as usual, so the list and
     * buttons still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHandler.onTouch(null, ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The long format is written first. If the select-day button ellipsizes, the short format
     * replaces it so the date still fits.
     */
    private void updateDateButton(Button button) {
        button.setText(DateFormat.format(DATE_FORMAT, calendar).toString());
        if(selectDayButton.getEllipsize() != null) {
            selectDayButton.setText(DateFormat.format(SHORT_DATE_FORMAT, calendar).toString());
        }
    }


    /**
     * Installed providers are scanned, and for each one from this package, a new Widget's onUpdate
     * is called directly with that provider's widget ids. This redraws them without waiting for a
     * system update broadcast.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), "Widget");
        int[] allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);

        final List<AppWidgetProviderInfo> installedProviders = widgetManager.getInstalledProviders();
        for (AppWidgetProviderInfo installedProvider : installedProviders) {
            if (installedProvider.provider.getPackageName().equals(context.getPackageName())) {
                final int[] localAppWidgetIds = widgetManager.getAppWidgetIds(installedProvider.provider);
                final Widget widget = new Widget();
                widget.onUpdate(context, widgetManager, localAppWidgetIds);
            }
        }

    }
}
