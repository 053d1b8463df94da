/*
 * Shows one dish chosen by the "_id" extra: its name, its recipe items and nutrient amounts scaled
 * to a portion weight, and it lets the user add the dish to the food diary or update an entry
 * already there. onCreate opens the database helper, reads the dish row, fills the recipe list
 * from the Structure column through parseStructure, and calls updateNutrients for the starting
 * weight. The weight field holds the portion that updateNutrients displays and addToDiary saves.
 * With the "edit" extra, addToDiary updates the entry keyed by the "Time" extra instead of adding
 * a new one.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.usage.ActivityInitializer;
import com.jf.shapingdiet.free.views.NumberPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ErrorReporter;

public class DishInfo extends PreferenceActivity {
    private ShapingDietDatabase dbHelper;
    private String dishName;
    /**
     * Portion in the R.string.g unit; nutrient values are stored per 100 of it.
     */
    int weight;

    private View.OnClickListener clickListener = new AddToDiaryClickListener(this);
    private View.OnLongClickListener longClickListener = new DishInfoHelpListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dish);
        addPreferencesFromResource(R.xml.dish_info);

        new ActivityInitializer(this).initialize();

        dbHelper = new ShapingDietDatabase(this);
        try {
            dbHelper.open();
        } catch (Exception ex) {
            Messages.showError(this, ex.getMessage());
            ex.printStackTrace();
            ErrorReporter.b().a(ex);
        } catch (Error er) {
            Messages.showError(this, er.getMessage());
            er.printStackTrace();

            ErrorReporter.b().a(er);
        }
        new StringBuilder().append("Db is open ").append(ShapingDietDatabase.getDatabase() != null && ShapingDietDatabase.getDatabase().isOpen()).toString();

        long id = getIntent().getExtras().getLong("_id");
        // Bundle.getInt gives 0 when "Weight" is absent, so a missing or zero weight starts at a
        // 100 portion.
        weight = getIntent().getExtras().getInt("Weight");
        if (weight == 0) {
            weight = 100;
        }

        Cursor dishCursor = ShapingDietDatabase.queryDishById("" + id);
        // The row for this id is expected to exist; its Name and Structure columns are read below.
        dishCursor.moveToFirst();

        ((TextView) findViewById(R.id.name)).setText(dishName = dishCursor.getString(dishCursor.getColumnIndexOrThrow("Name")));

        String units = getResources().getString(R.string.g);
        
        NumberPreference prefCount = (NumberPreference) findPreference("count");
        // The listener receives this activity and the unit text it needs for the summary.
        prefCount.setOnPreferenceChangeListener(new DishPortionListener(this, units));

        // The count preference opens at the current weight, and its summary shows it, e.g. "250"
        // plus the unit.
        prefCount.setDefaultValue(weight);
        prefCount.setSummary(weight + units);

        Button btnAddToDiary = (Button) findViewById(R.id.btnAddToDiary);
        btnAddToDiary.setOnClickListener(clickListener);
        // The same "edit" extra that relabels the button also makes addToDiary update instead of
        // insert.
        if (getIntent().getExtras().getBoolean("edit")) {
            btnAddToDiary.setText(getResources().getString(R.string.update_in_diary));
        }

        findViewById(R.id.table).setOnLongClickListener(longClickListener);

        List<String> recipeEntries = parseStructure(dishCursor.getString(dishCursor.getColumnIndexOrThrow("Structure")));
        CharSequence[] entries = new CharSequence[recipeEntries.size()];
        recipeEntries.toArray(entries);
        ListPreference recipePreference = (ListPreference) findPreference("recipe");
        // Entries and entry values are the same strings, so a chosen value is the item text
        // itself.
        recipePreference.setEntries(entries);
        recipePreference.setEntryValues(entries);

        String sId = "" + getIntent().getExtras().getLong("_id");

        updateNutrients(weight);

        // Closed only after both the Name and Structure columns have been read.
        dishCursor.close();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Rechecked on each resume, so a profile completed on another screen enables the button on
        // return.
        findViewById(R.id.btnAddToDiary).setEnabled(DietSettings.getInstance(getApplicationContext()).hasValidProfile());
        super.onResume();
    }

    private static List<String> parseStructure(String structure) {
        List<String> result = new ArrayList<String>();

        // A null Structure gives an empty list, and the recipe preference then has no entries;
        // "a;b;" gives a and b, since a trailing ';' leaves nothing to match.
        if (null != structure) {
            // Each item is a run without ';' that ends in ';', or in a final '.' or the end of the
            // text. "flour;sugar;eggs." and "flour;sugar;eggs" give flour, sugar, eggs; a '.' inside
            // an item stays in it.
            Pattern p = Pattern.compile("([^;]+?)(?:;|\\.?$)");
            Matcher m = p.matcher(structure);

            while (m.find()) {
                // Group 1 excludes the ';' or final '.' delimiter.
                result.add(m.group(1));
            }
        }

        return result;
    }

    /**
     * Reads the dish's per-100 nutrient row by column position (0 proteins, 1 fat, 2
     * monosaccharides, 3 starch, 4 iron, 5 vitamin C, 6 energy) and scales each value by
     * weight/100. With weight 250 and 12.4 protein, 250*12.4/100 gives "31.0"; the %.1f format
     * uses the default locale's decimal separator.
     */
    final void updateNutrients(int weight) {
        Cursor nutrientCursor = ShapingDietDatabase.queryDishDetails("" + getIntent().getExtras().getLong("_id"));
        nutrientCursor.moveToFirst();

        String proteins =  String.format("%.1f", (weight * nutrientCursor.getFloat(0) / 100));
        String monosacchar = String.format("%.1f", (weight * nutrientCursor.getFloat(2) / 100));
        String vitaminc = String.format("%.1f", (weight * nutrientCursor.getFloat(5) / 100));

        String fat = String.format("%.1f", (weight * nutrientCursor.getFloat(1) / 100));
        String starch = String.format("%.1f",  (weight * nutrientCursor.getFloat(3) / 100));
        String iron = String.format("%.1f",  (weight * nutrientCursor.getFloat(4) / 100));

        // Energy uses integer math, which truncates: 250*95/100 = 23750/100 = 237.
        String energy = String.format("%d",  (weight * nutrientCursor.getInt(6) / 100));
        String calories = getResources().getString(R.string.kkal);
        
        ((TextView) findViewById(R.id.proteins)).setText(proteins);
        ((TextView) findViewById(R.id.monosacchar)).setText(monosacchar);
        ((TextView) findViewById(R.id.vitaminC)).setText(vitaminc);
        ((TextView) findViewById(R.id.fats)).setText(fat);
        ((TextView) findViewById(R.id.starch)).setText(starch);
        ((TextView) findViewById(R.id.iron)).setText(iron);
        ((TextView) findViewById(R.id.energy)).setText(getResources().getString(2131361808) + " " + energy + calories);

        // Closed after each update, since every call runs a fresh query.
        nutrientCursor.close();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem miHome = menu.add(0, 1, 0, R.string.menu_home);
        miHome.setIcon(R.drawable.ic_menu_home);
        MenuItem mi = menu.add(0, 2, 0, android.R.string.search_go);
        mi.setIcon(android.R.drawable.ic_menu_search);
        MenuItem miHelp = menu.add(0, 4, 0, R.string.help);
        miHelp.setIcon(R.drawable.ic_menu_help);

        DietSettings settings = DietSettings.getInstance(getApplicationContext());
        if (settings.hasValidProfile()) {
            // Adding to the diary is offered only with a valid profile, just as onResume enables
            // the button.
            MenuItem miAddToDiary = menu.add(0, 3, 0, R.string.add_to_diary);
            miAddToDiary.setIcon(R.drawable.ic_menu_add_to_diary);
            MenuItem miCalendar = menu.add(0, 5, 0, R.string.calendar);
            miCalendar.setIcon(R.drawable.ic_menu_calendar);
            MenuItem miDiary = menu.add(0, 6, 0, R.string.diary);
            miDiary.setIcon(R.drawable.ic_menu_diary);
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 1:
                // Result 2 asks the calling screens to close in turn back to the main screen.
                setResult(2, null);
                finish();
                break;

            case 2:
                onSearchRequested();
                break;

            case 3:
                addToDiary();
                break;

            case 4:
                Intent intent = new Intent(this, Help.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The "page" extra selects the "about-foods" help page.
                intent.putExtra("page", "about-foods");
                startActivity(intent);
                break;

            case 5:
                intent = new Intent(this, CalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case 6:
                intent = new Intent(this, FoodDiary.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            default:
                result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    /**
     * Saves the current weight. In edit mode it updates the diary row matched by the "Time" and
     * "_id" extras; otherwise it adds a new row stamped with the current time in milliseconds.
     * Either way it shows a confirmation that includes the dish name.
     */
    public final void addToDiary() {
        if (getIntent().getExtras().getBoolean("edit")) {
            ShapingDietDatabase.updateDiaryWeight(getIntent().getExtras().getLong("Time"), getIntent().getExtras().getLong("_id"), weight);
            String message = String.format(getResources().getString(R.string.node_of_successfully_updates), dishName);
            Messages.showMessage(getApplicationContext(), message);
        } else {
            ShapingDietDatabase.addDiaryEntry(Calendar.getInstance().getTimeInMillis(), getIntent().getExtras().getLong("_id"), weight);
            String message = String.format(getResources().getString(R.string.node_of_successfully_added), dishName);
            Messages.showMessage(getApplicationContext(), message);
        }
    }
}
