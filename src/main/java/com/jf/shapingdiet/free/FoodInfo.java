/*
 * Shows one food's name and its nutrients scaled to a chosen weight in grams, then adds it to the
 * diary or changes the weight of an existing diary entry. The launching intent must carry extras:
 * the food's "_id", an optional "Weight" and an "edit" flag, which are read again wherever needed.
 * The weight field starts from the intent and feeds the nutrient display and the database write in
 * addFoodToDiary. The database is opened in onCreate and closed only in onDestroy.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.usage.ActivityInitializer;
import com.jf.shapingdiet.free.views.NumberPreference;

import java.util.Calendar;

import org.acra.ErrorReporter;

public class FoodInfo extends PreferenceActivity {
    private ShapingDietDatabase foodDatabase;
    private String foodName;
    private View.OnClickListener addToDiaryListener = new FoodInfoAddClickListener(this);
    private View.OnLongClickListener longClickListener = new FoodInfoHelpLongClickListener(this);
    /**
     * The portion in grams. A missing or zero "Weight" extra becomes 100, which makes the
     * displayed values equal the stored per-100 g figures.
     */
    int weight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food);
        addPreferencesFromResource(R.xml.food_info);

        ActivityInitializer activityInitializer = new ActivityInitializer(this);
        activityInitializer.initialize();


        foodDatabase = new ShapingDietDatabase(this);

        // A failed open is shown and reported, but onCreate continues into the queries below.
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
        new StringBuilder().append("Db is open ").append(ShapingDietDatabase.getDatabase() != null && ShapingDietDatabase.getDatabase().isOpen()).toString();
        // getLong returns 0 when "_id" is absent.
        long foodId = getIntent().getExtras().getLong("_id");
        weight = getIntent().getExtras().getInt("Weight");
        // getInt returns 0 for an absent key, so both a missing value and an explicit 0 fall back
        // to 100 g.
        if (weight == 0) {
            weight = 100;
        }
        Cursor c = ShapingDietDatabase.queryFoodById(String.valueOf(foodId));
        // This assumes the food exists. An empty cursor would make the column read below fail.
        c.moveToFirst();
        ((TextView) findViewById(R.id.name)).setText(foodName = c.getString(c.getColumnIndexOrThrow("Name")));


        findViewById(R.id.table).setOnLongClickListener(longClickListener);

        String unit = getResources().getString(R.string.g);
        // The "count" preference edits the weight. Its summary shows the grams followed by the
        // unit string, for example "100" plus the unit.
        NumberPreference pref = (NumberPreference) findPreference("count");
        pref.setOnPreferenceChangeListener(new FoodInfoPreferenceListener(this, unit));
        pref.setDefaultValue(weight);
        pref.setSummary(weight + unit);


        Button button = ((Button) findViewById(R.id.btnAddToDiary));
        button.setOnClickListener(addToDiaryListener);
        // In edit mode the button label changes to "update", and addFoodToDiary updates the entry
        // instead of inserting one.
        if (getIntent().getExtras().getBoolean("edit")) {
            button.setText(getResources().getString(R.string.update_in_diary));
        }
        String key = String.valueOf(getIntent().getExtras().getLong("_id"));
        updateNutrientValues(weight);

        c.close();
    }

    @Override
    protected void onDestroy() {
        foodDatabase.close();
        super.onDestroy();
    }

    /**
     * Adding to the diary is enabled only with a valid profile. The check runs on each resume, so
     * returning from profile setup can enable it.
     */
    @Override
    protected void onResume() {
        findViewById(R.id.btnAddToDiary).setEnabled(DietSettings.getInstance(getApplicationContext()).hasValidProfile());
        super.onResume();
    }


    /**
     * The columns are read by position: 0 proteins, 1 fats, 2 monosaccharides, 3 starch, 4 iron, 5
     * vitamin C, 6 energy. Each is a per-100 g value scaled by weight/100. For example, 12.0 g of
     * protein at 150 g gives 18.0. Energy uses integer division: 55 kcal at 150 g gives 8250/100 =
     * 82.
     */
    final void updateNutrientValues(int weight) {
        Cursor productValues = ShapingDietDatabase.queryFoodDetails(String.valueOf(getIntent().getExtras().getLong("_id")));
        productValues.moveToFirst();
        String proteins = String.format("%.1f", weight * productValues.getFloat(0) / 100);
        String monosacchar = String.format("%.1f", weight * productValues.getFloat(2) / 100);
        String vitaminC = String.format("%.1f", weight * productValues.getFloat(5) / 100);
        String fats = String.format("%.1f", weight * productValues.getFloat(1) / 100);
        String starch = String.format("%.1f", weight * productValues.getFloat(3) / 100);
        String iron = String.format("%.1f", weight * productValues.getFloat(4) / 100);
        String energy = String.format("%d", weight * productValues.getInt(6) / 100);
        String kkal = getResources().getString(R.string.kkal);

        ((TextView) findViewById(R.id.proteins)).setText(proteins);
        ((TextView) findViewById(R.id.monosacchar)).setText(monosacchar);
        ((TextView) findViewById(R.id.vitaminC)).setText(vitaminC);
        ((TextView) findViewById(R.id.fats)).setText(fats);
        ((TextView) findViewById(R.id.starch)).setText(starch);
        ((TextView) findViewById(R.id.iron)).setText(iron);
        ((TextView) findViewById(R.id.energy)).setText(getResources().getString(R.string.energy) + " " + energy + kkal);

        productValues.close();
    }

    /**
     * Consecutive ids counted from Menu.FIRST, so onMenuItemSelected can tell the six options
     * apart.
     */
    private static final int HOME = Menu.FIRST;
    /**
     * The Id for the Search menu item.
     */
    private static final int SEARCH = Menu.FIRST + 1;
    private static final int ADD_TO_DIARY = Menu.FIRST + 2;
    private static final int HELP_ITEM = Menu.FIRST + 3;
    private static final int CALENDAR_ITEM = Menu.FIRST + 4;
    private static final int DIARY_ITEM = Menu.FIRST + 5;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Need to use this form of 'menu.add' so that we can use the int defined for the Id.
        menu.add(0, HOME, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
        menu.add(0, SEARCH, 0, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, HELP_ITEM, 0, R.string.help).setIcon(R.drawable.ic_menu_help);
        // The diary-related items are added only when a valid profile exists at the time the menu
        // is built.
        if (DietSettings.getInstance(getApplicationContext()).hasValidProfile()) {
            menu.add(0, ADD_TO_DIARY, 0, R.string.add_to_diary).setIcon(R.drawable.ic_menu_add_to_diary);
            menu.add(0, CALENDAR_ITEM, 0, R.string.calendar).setIcon(R.drawable.ic_menu_calendar);
            menu.add(0, DIARY_ITEM, 0, R.string.diary).setIcon(R.drawable.ic_menu_diary);
        }


        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;

        Intent intent;
        switch (item.getItemId()) {
            case CALENDAR_ITEM:
                LogUtil.info("CALENDAR_ID");
                intent = new Intent(this, CalendarActivity.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                result = true;
                break;
            case ADD_TO_DIARY:
                LogUtil.info("ADD_TO_DIARY_ID");

                addFoodToDiary();
                result = true;
                break;
            // Home returns result code 2 to the caller and finishes this screen, instead of
            // starting a new activity.
            case HOME:
                LogUtil.info("HOME_ID");
                setResult(2, null);
                finish();

                result = true;
                break;
            case DIARY_ITEM:
                LogUtil.info("DIARY_ID");
                intent = new Intent(this, FoodDiary.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                result = true;
                break;
            case SEARCH:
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
                intent.putExtra("page", "about-foods");
                startActivity(intent);
                result = true;
                break;
        }


        return result ? true : super.onMenuItemSelected(featureId, item);
    }

    /**
     * In edit mode, the diary entry matching the extras' "Time" and "_id" is given the current
     * weight. Otherwise a new entry is stamped with the current moment, not the day shown in the
     * diary. Either way a message naming the food confirms the change.
     */
    public final void addFoodToDiary() {
        if (getIntent().getExtras().getBoolean("edit")) {
            ShapingDietDatabase.updateDiaryWeight(
                    getIntent().getExtras().getLong("Time"),
                    getIntent().getExtras().getLong("_id"),
                    weight);
            String msg = String.format(getResources().getString(R.string.node_of_successfully_updates), foodName);
            Messages.showMessage(getApplicationContext(), msg);
        } else { // not edit from diary
            ShapingDietDatabase.addDiaryEntry(Calendar.getInstance().getTimeInMillis(), getIntent().getExtras().getLong("_id"), weight);
            String msg = String.format(getResources().getString(R.string.node_of_successfully_added), foodName);
            Messages.showMessage(getApplicationContext(), msg);
        }
    }


}
