/*
 * Edits one ingredient row for the activity named in "sourceActivity": the food and its integer
 * weight. Food can be picked through search, MealList's "Last" table or TablesList. Each of these
 * is started with "add" and the source class, and MealList comes back through onNewIntent with the
 * chosen id. The picker's listener updates weight. OK or Remove then starts the source activity
 * again and finishes this one.
 */
package com.jf.shapingdiet.free.numberpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jf.shapingdiet.free.MealList;
import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.TablesList;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.views.IngredientSpinner;

/**
 * Edits one ingredient row of the activity named by "sourceActivity": the food, picked through
 * search, the "Last" list or the tables, and its weight. OK returns "key" with the "Food" bundle
 * scaled to the weight; Remove returns "key" alone.
 */
public class NumberPickerEditActivity extends Activity implements
        AdapterView.OnItemSelectedListener, NumberPickerCallback, View.OnClickListener {

    private ShapingDietDatabase database;
    private IngredientSpinner spinner;
    private NutrientValues food;
    /**
     * Used when the row has no food yet; the picker starts at this value.
     */
    private Number weight = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_picker_edit);
        setTitle(R.string.input_name_ingredient_and_count);
        database = new ShapingDietDatabase(this);
        // Opened for the activity's lifetime and closed in onDestroy.
        database.open();

        spinner = (IngredientSpinner) findViewById(R.id.ingredient);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[] {getString(R.string.find), getString(R.string.last), getString(R.string.list)}));
        spinner.setOnItemSelectedListener(this);
        // Shows a prompt until a food is chosen; showFood replaces it with the food's name.
        spinner.setSingleItem(getString(R.string.select));

        // A row that already holds food passes its values, "Weight" included, in the extras.
        if (getIntent().hasExtra("Name")) {
            showFood(NutrientValues.fromBundle(getIntent().getExtras()));
            // Truncated to an int because the picker is set to integers. Example: 150.7 becomes
            // 150.
            weight = food.getWeight().intValue();
        }

        NumberPicker picker = (NumberPicker) findViewById(R.id.numberPicker);
        picker.setInputType(NumberPicker.INTEGER_TYPE);
        picker.setValue(weight);
        picker.setValueListener(this);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnRemove).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    /**
     * MealList comes back here with the "_id" of the chosen food or dish (ids from 10000 on are
     * foods); its values are per 100 g.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without an "_id" the id is 0, which falls below 10000 and queries dishes.
        long id = intent.getLongExtra("_id", 0);
        Cursor c = (id >= 10000) ? ShapingDietDatabase.queryFoodDetails("" + id)
                : ShapingDietDatabase.queryDishDetails("" + id);
        c.moveToFirst();
        // Columns are read by position: the seven nutrient values from 0 to 6 and the name at 7.
        // The query's column order must match.
        showFood(new NutrientValues(id, c.getString(7), c.getFloat(0), c.getFloat(1),
                c.getFloat(2), c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getFloat(6), 100f));
        c.close();
    }

    private void showFood(NutrientValues values) {
        food = values;
        spinner.setSingleItem(food.getName());
        findViewById(R.id.btnOk).setEnabled(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the adapter: find, last, list.
        if (position == 0) {
            Bundle searchData = new Bundle();
            searchData.putBoolean("add", true);
            searchData.putString("sourceActivity", getClass().getName());
            // Search gets the same "add" and "sourceActivity" data that the list activities
            // receive as extras below.
            startSearch(null, false, searchData, false);
            return;
        }
        // Position 1 opens MealList on the "Last" table. Position 2 opens TablesList without a
        // table.
        Intent intent = new Intent(this, (position == 1) ? MealList.class : TablesList.class);
        intent.putExtra("add", true);
        intent.putExtra("sourceActivity", getClass().getName());
        if (position == 1) {
            intent.putExtra("Table", "Last");
            intent.putExtra("CategoryName", getString(R.string.last));
        }
        startActivity(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onValueSelected(Number number) {
        // Only the latest value is kept. Nothing leaves this screen until OK.
        weight = number;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClassName(this, getIntent().getStringExtra("sourceActivity"));
        // CLEAR_TOP with SINGLE_TOP returns to the source activity already in the task, rather
        // than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // "key" is passed back unchanged for both buttons. Remove sends it without "Food".
        intent.putExtra("key", getIntent().getStringExtra("key"));
        if (v.getId() == R.id.btnOk) {
            food.scaleToWeight(weight.floatValue());
            intent.putExtra("Food", food.toBundle());
        }
        startActivity(intent);
        // Finishing removes this screen from the task after the result is sent.
        finish();
    }
}
