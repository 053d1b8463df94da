/*
 * Robolectric tests of the new-dish form, reached as a user reaches it: from DietMain through the
 * dish lists to the menu of MealList. Each screen the app would start is built by hand from its
 * recorded intent, and results reach NewDish and the number picker through newIntent, as the rows
 * hand them back. fill drives one ingredient end to end: open its row, pick a source in the
 * dialog, walk the lists to a food, type the grams and confirm. The tests check the rows'
 * summaries, the recipe category growing and shrinking, the saved Dishes row and the form after
 * recreation.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.ViewGroup;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.numberpicker.NumberPickerEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** New dish from ingredients, from the main screen: Dishes → first category → its dishes → "new". */
@RunWith(RobolectricTestRunner.class)
public class NewDishTest {
    /**
     * Item 1 takes the latest diary entry directly; item 2 walks the food lists from the first
     * rows.
     */
    private static final int LAST = 1, LIST = 2; // rows of the ingredient spinner's dialog
    private MealList dishes;
    private Intent newDishIntent;
    /**
     * Kept so the saved result can be sent back to MealList by its request code.
     */
    private ShadowActivity.IntentForResult newDishRequest;
    private ActivityController<NewDish> newDish;

    @Before
    public void openNewDish() throws Exception {
        // Calls the reset first as well, so each test starts from fresh statics.
        closeDatabase();
        DietMain main = Robolectric.buildActivity(DietMain.class).setup().get();
        // Drains the start-up task, so the buttons work before the click.
        AppStatics.finishTasks();
        main.findViewById(R.id.btnDishesDiary).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity list;
        // Opens the first row of each list until a row starts MealList, however many category
        // levels lie between.
        do {
            list = start(next).get();
            clickRow((ListActivity) list, 0);
            next = shadowOf(list).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(MealList.class.getName()));
        dishes = (MealList) start(next).get();
        // The menu item with id 5 starts NewDish for a result.
        shadowOf(dishes).clickMenuItem(5);
        newDishRequest = shadowOf(dishes).getNextStartedActivityForResult();
        newDishIntent = newDishRequest.intent;
        newDish = Robolectric.buildActivity(NewDish.class, newDishIntent).setup();
    }

    @After
    public void closeDatabase() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void composeByListAndLast() throws Exception {
        setName("каша молочная");
        assertFalse(pref("save").isEnabled());
        fill("ingredient1", LIST, "150");
        assertEquals("молоко 3,2% 150.0г", pref("ingredient1").getSummary());
        assertTrue(pref("save").isEnabled());
        assertEquals(getString(R.string.input_name_ingredient_and_count), pref("ingredient2").getSummary());

        // Food 11000 logged now becomes the latest entry that the LAST source picks; the summary
        // below shows which food that is.
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 11000, 100);
        fill("ingredient2", LAST, "40");
        assertEquals("сыр российский 40.0г", pref("ingredient2").getSummary());
        // Filling the last row appends a new empty row, so two ingredients leave three rows.
        assertEquals(getString(R.string.ingredient) + " 3", pref("ingredient3").getTitle());
        assertEquals(3, recipe().getPreferenceCount());
    }

    @Test
    public void removeIngredient() throws Exception {
        fill("ingredient1", LIST, "150");
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 11000, 100);
        fill("ingredient2", LAST, "40");

        clickPref("ingredient1");
        NumberPickerEditActivity edit = startEdit().get();
        // Remove returns to NewDish with an intent that the form handles when it arrives as a new
        // intent.
        edit.findViewById(R.id.btnRemove).performClick();
        newDish.newIntent(shadowOf(edit).getNextStartedActivity());

        // The rest move up: the second ingredient becomes row 1 and the empty row becomes row 2.
        assertEquals(2, recipe().getPreferenceCount());
        assertEquals(getString(R.string.ingredient) + " 1", pref("ingredient1").getTitle());
        assertEquals("сыр российский 40.0г", pref("ingredient1").getSummary());
        assertEquals(getString(R.string.ingredient) + " 2", pref("ingredient2").getTitle());
        assertNull(pref("ingredient3"));
    }

    @Test
    public void saveInsertsDishAndOpensIt() throws Exception {
        setName("Каша молочная");
        fill("ingredient1", LIST, "150");
        // Food 10020 is the second ingredient named in the comment on the nutrient checks below.
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 10020, 100);
        fill("ingredient2", LAST, "40");
        clickPref("save");

        assertTrue(newDish.get().isFinishing());
        // receiveResult would look the request up by intent, which the rows' returns to NewDish replaced
        shadowOf(dishes).internalCallDispatchActivityResult(null, newDishRequest.requestCode,
                Activity.RESULT_OK, shadowOf(newDish.get()).getResultIntent());
        idle();
        // The new dish's id must fall within the range that MealList passed as string extras.
        long first = Long.parseLong(newDishIntent.getStringExtra("Code_first"));
        long last = Long.parseLong(newDishIntent.getStringExtra("Code_last"));
        Cursor c = ShapingDietDatabase.getDatabase().rawQuery(
                "SELECT _id, Proteins, Energy, Structure FROM Dishes WHERE Name = ?", new String[] {"каша молочная"});
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        assertTrue(id >= first && id <= last);
        // молоко 3,2% (2.9 g proteins, 59 kcal) 150 g + кефир 2,5% (2.9, 53) 40 g, per 100 g to a tenth
        assertEquals(2.9f, c.getFloat(1), 0.001f);
        // Weighted per 100 g: (59 × 150 + 53 × 40) / 190 = 10970 / 190 ≈ 57.74, kept to one
        // decimal as 57.7; proteins stay 2.9, since both are 2.9.
        assertEquals(57.7f, c.getFloat(2), 0.001f);
        // Structure joins the parts with "; " and ends with a period.
        assertEquals("молоко 3,2% 150г; кефир 2,5% 40г.", c.getString(3));
        c.close();

        Intent info = shadowOf(dishes).getNextStartedActivity();
        assertEquals(id, info.getLongExtra("_id", 0));
        DishInfo dishInfo = (DishInfo) start(info).get();
        CharSequence[] entries = ((ListPreference) dishInfo.findPreference("recipe")).getEntries();
        // The recipe list splits Structure on ";" and drops the final period, so the second part
        // keeps its leading space.
        assertEquals(Arrays.asList("молоко 3,2% 150г", " кефир 2,5% 40г"), Arrays.asList(entries));
    }

    @Test
    public void formSurvivesRecreation() throws Exception {
        setName("каша молочная");
        fill("ingredient1", LIST, "150");
        // recreate rebuilds the activity through its saved state.
        newDish.recreate();
        idle();

        assertEquals("каша молочная", pref("edittext_name").getSummary());
        assertEquals("молоко 3,2% 150.0г", pref("ingredient1").getSummary());
        // One ingredient plus the empty row after it.
        assertEquals(2, recipe().getPreferenceCount());
        assertTrue(pref("save").isEnabled());
    }

    // --- driving the screens ---

    /** Picks the first row of every list on the way (or the latest "Last" entry), then the weight. */
    private void fill(String key, int source, String grams) throws Exception {
        clickPref(key);
        ActivityController<NumberPickerEditActivity> edit = startEdit();
        edit.get().findViewById(R.id.ingredient).performClick();
        // source is LAST or LIST, the dialog rows named at the top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        idle();
        Intent next = shadowOf(edit.get()).getNextStartedActivity();
        // Opens each list at its first row until a row returns to the number picker; when the
        // source hands back to the picker at once, the loop does not run.
        while (!next.getComponent().getClassName().equals(NumberPickerEditActivity.class.getName())) {
            ListActivity list = (ListActivity) start(next).get();
            clickRow(list, 0);
            next = shadowOf(list).getNextStartedActivity();
        }
        edit.newIntent(next);
        ViewGroup picker = (ViewGroup) edit.get().findViewById(R.id.numberPicker);
        ((EditText) picker.getChildAt(1)).setText(grams);
        edit.get().findViewById(R.id.btnOk).performClick();
        // OK returns to NewDish, which handles the intent as a new intent.
        newDish.newIntent(shadowOf(edit.get()).getNextStartedActivity());
        idle();
    }

    private ActivityController<NumberPickerEditActivity> startEdit() {
        // Must follow a click on a row that started the picker, since it builds from NewDish's
        // latest recorded start.
        return Robolectric.buildActivity(NumberPickerEditActivity.class,
                shadowOf(newDish.get()).getNextStartedActivity()).setup();
    }

    private void setName(String name) {
        clickPref("edittext_name");
        EditTextPreference p = (EditTextPreference) pref("edittext_name");
        p.getEditText().setText(name);
        ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void clickPref(String key) {
        ListView lv = newDish.get().getListView();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the very preference object; if the key is absent, pref gives null, nothing
            // matches and nothing is clicked.
            if (adapter.getItem(i) == pref(key)) {
                lv.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        idle();
    }

    private static void clickRow(ListActivity list, int row) {
        list.getListView().performItemClick(null, row, list.getListAdapter().getItemId(row));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) throws Exception {
        // Loads the class named in the recorded intent, so whichever activity the app started can
        // be built.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private Preference pref(String key) {
        return newDish.get().findPreference(key);
    }

    private PreferenceCategory recipe() {
        return (PreferenceCategory) pref("recipe");
    }

    private String getString(int id) {
        return newDish.get().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
