/*
 * Walks the food and dish catalogue screens and checks them against rows of the app's database,
 * read through the shown list rows or by direct SQL. Each test starts from reset app statics and a
 * small male profile. It starts activities through Robolectric and follows the intent each one
 * launched into the next screen. Along the way it taps rows with real touch events, types into
 * dialogs, and picks options and context menu items by their titles. It covers browsing by
 * category, search with saved queries and suggestions, diary adds and updates, the black list and
 * the new-food form.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Every controller a test started, destroyed newest first in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Only these profile values are written; loadPreferences below makes the fresh settings
        // singleton read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sex", "male")
                .putString("physical_activity", "minimal").putInt("age", 30)
                .putFloat("weight", 70f).putFloat("waist", 80f).commit();
        DietSettings.getInstance(app).loadPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        for (int i = started.size() - 1; i >= 0; i--) {
            // A failure while taking down one activity is ignored, so the rest, and the reset,
            // still run.
            try { started.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        AppStatics.reset();
    }

    private static void idle() {
        // Runs only the work already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() carries the activity through resume; the idle then runs the work it posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity that the given one asked for last. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each launch can be followed
        // only once. The class check makes a wrong target fail here rather than later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The row as the list shows it, scrolled to when needed. */
    private static View row(ListView list, int position) {
        // A ListView holds views only for visible rows, so an off-screen position is scrolled to
        // first and given time to lay out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Children are indexed from the first visible row: with row 10 first on screen, position
        // 12 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        return row;
    }

    /** Taps the row with a finger: down and up in its middle. */
    private static void click(ListView list, int position) {
        View row = row(list, position);
        // Coordinates are in the list's own space, since the events go to the list and not to the
        // window.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the list's delayed press and click handling run, so any
        // activity it starts gets recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static EditText findEdit(View v) {
        // Depth-first: the first EditText found in the view tree is the one filled in.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types the text into the dialog shown last and presses its OK. */
    private static void type(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        findEdit(d.getWindow().getDecorView()).setText(value);
        // Dialogs built on the app's own layout carry an OK with id btnOk; any other dialog is
        // taken as an AlertDialog and answered with its positive button.
        View ok = d.findViewById(R.id.btnOk);
        (ok != null ? ok : ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Taps a preference row and enters the value in its dialog. */
    private static void enter(PreferenceActivity a, int position, String value) {
        // position counts rows of the preference list from 0.
        click(a.getListView(), position);
        type(value);
    }

    /** Long-presses a list row and picks the context menu item with that title. */
    private static void contextMenu(ListView list, int position, int title) {
        // showContextMenuForChild returns false, failing the test, when the row offers no context
        // menu.
        assertTrue(list.showContextMenuForChild(row(list, position)));
        idle();
        // The context menu is shown as a dialog, so the latest dialog holds its items.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String wanted = list.getContext().getString(title);
        // Items are matched on their text, so title must be the resource the menu shows.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(wanted)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + wanted);
    }

    /** Opens the options menu and picks the item with that title. */
    private static void menu(Activity a, int title) {
        // The menu is opened first so that getOptionsMenu() returns a filled menu.
        a.openOptionsMenu();
        idle();
        Menu m = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(a.getString(title))) {
                // performIdentifierAction returns true only when an item handled the action.
                assertTrue(m.performIdentifierAction(m.getItem(i).getItemId(), 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + a.getString(title));
    }

    private static Intent search() {
        // A plain search intent aimed at MealList; callers add the query or change the data.
        return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), MealList.class);
    }

    private static List<String> names(ListView list) {
        List<String> result = new ArrayList<>();
        // Reads every row, scrolling as needed, so lists longer than the screen are covered too.
        for (int i = 0; i < list.getCount(); i++) result.add(rowText(list, i, R.id.name));
        return result;
    }

    private static String f1(double v) {
        return String.format("%.1f", v);
    }

    private static long value(String sql) {
        // Only the first column of the first row is read, so the queries passed in return a single
        // number, such as a COUNT, SUM or MIN.
        Cursor c = ShapingDietDatabase.getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private static List<String> suggestions(String typed, String column) {
        // The typed text is the one selection argument for the " ?" selection.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
                "content://com.jf.shapingdiet.SuggestionProvider/search_suggest_query"), null, " ?", new String[]{typed}, null);
        List<String> result = new ArrayList<>();
        // moveToPosition(-1) puts the cursor before the first row, so moveToNext visits every row.
        for (c.moveToPosition(-1); c.moveToNext(); ) result.add(c.getString(c.getColumnIndexOrThrow(column)));
        c.close();
        return result;
    }

    private MealList foodList(String first, String last) {
        // Opens the list of the named category limited to codes first through last; with "20000"
        // and "20990" it holds the two eggs used below.
        Intent i = new Intent().putExtra("Table", "Food_category").putExtra("CategoryName", "яйца")
                .putExtra("Code_first", first).putExtra("Code_last", last).setData(Uri.parse("2"));
        return start(MealList.class, i.setClass(RuntimeEnvironment.getApplication(), MealList.class));
    }

    @Test
    public void browseFoodsOpensTappedCategoryAndScalesFoodInfo() {
        DietMain main = start(DietMain.class, new Intent());
        main.findViewById(R.id.btnProducts).performClick();
        CategoryList top = follow(main, CategoryList.class);
        // The first top category; its list has two subcategories, the second holding the cheeses.
        assertEquals("молоко и молочные продукты", rowText(top.getListView(), 0, R.id.name));
        click(top.getListView(), 0);
        CategoryList milk = follow(top, CategoryList.class);
        assertEquals("молоко и молочные продукты", text(milk, R.id.heder));
        assertEquals(2, milk.getListView().getCount());
        click(milk.getListView(), 1);
        MealList cheeses = follow(milk, MealList.class);
        assertEquals("сыры и творог", text(cheeses, R.id.heder));
        ListView rows = cheeses.getListView();
        assertEquals("сыр российский", rowText(rows, 0, R.id.name));
        // Row values are formatted like f1, with one decimal in the default locale.
        assertEquals(f1(23.4), rowText(rows, 0, R.id.proteins));
        assertEquals("364", rowText(rows, 0, R.id.energy));
        click(rows, 0);
        FoodInfo info = follow(cheeses, FoodInfo.class);
        assertEquals(f1(23.4), text(info, R.id.proteins));
        assertEquals("Энергия 364 ккал", text(info, R.id.energy));
        // Row 0 of the info screen is the amount. The shown values are for 100 g, so 250
        // multiplies them by 2.5: protein 23.4 to 58.5 and energy 364 to 910.
        enter(info, 0, "250");
        assertEquals(f1(58.5), text(info, R.id.proteins));
        assertEquals("Энергия 910 ккал", text(info, R.id.energy));
    }

    @Test
    public void browseDishesShowsStructureAndScalesDishInfo() {
        DietMain main = start(DietMain.class, new Intent());
        main.findViewById(R.id.btnDishesDiary).performClick();
        CategoryList top = follow(main, CategoryList.class);
        click(top.getListView(), 1);
        CategoryList second = follow(top, CategoryList.class);
        assertEquals("вторые блюда", text(second, R.id.heder));
        click(second.getListView(), 1);
        MealList fish = follow(second, MealList.class);
        ListView rows = fish.getListView();
        assertEquals("треска запеченная", rowText(rows, 0, R.id.name));
        // Dish rows also show ingredients, starting with the first one and its weight.
        assertTrue(rowText(rows, 0, R.id.ingredients).startsWith("треска 150г;"));
        assertEquals("85", rowText(rows, 0, R.id.energy));
        click(rows, 0);
        DishInfo info = follow(fish, DishInfo.class);
        assertEquals(3, ((ListPreference) info.findPreference("recipe")).getEntries().length);
        assertEquals("Энергия 85 ккал", text(info, R.id.energy));
        // 200 doubles the 85 kcal shown at first to 170.
        enter(info, 0, "200");
        assertEquals("Энергия 170 ккал", text(info, R.id.energy));
    }

    @Test
    public void searchListsMatchesSavesQueryAndOffersSuggestions() throws Exception {
        // "СЫР" in capitals still finds lower-case names, foods and dishes alike, in this order;
        // the second is a dish row with ingredients.
        MealList found = start(MealList.class, search().putExtra(SearchManager.QUERY, "СЫР"));
        assertEquals(Arrays.asList("сыр российский", "сырники"), names(found.getListView()));
        assertNotNull(row(found.getListView(), 1).findViewById(R.id.ingredients));

        MealList none = start(MealList.class, search().putExtra(SearchManager.QUERY, "ананас"));
        // No match yields a single, non-clickable row holding the no_match text.
        assertEquals(Arrays.asList(none.getString(R.string.no_match)), names(none.getListView()));
        assertFalse(none.getListView().isClickable());

        // Queries are saved on a thread of their own; empty input offers them.
        for (int i = 0; i < 100 && suggestions("", SearchManager.SUGGEST_COLUMN_TEXT_1).size() < 2; i++) Thread.sleep(20);
        // Saved queries keep the case they were typed in.
        assertEquals(new HashSet<>(Arrays.asList("ананас", "СЫР")),
                new HashSet<>(suggestions("", SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(Arrays.asList("сырники"), suggestions("Сырн", SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The suggestion's data id is the record that "Сырн" matched, used to build the picked
        // intent.
        String id = suggestions("Сырн", SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID).get(0);
        // A picked suggestion is sent with the action and data that res/xml/searchable names.
        XmlResourceParser xml = found.getResources().getXml(R.xml.searchable);
        // Skips to the first start tag, the searchable element whose attributes give the action
        // and the data base.
        while (xml.next() != XmlPullParser.START_TAG) { }
        String ns = "http://schemas.android.com/apk/res/android";
        // The id is appended to the data base as its last path segment, and the typed text goes
        // along as the user query.
        Intent pick = new Intent(xml.getAttributeValue(ns, "searchSuggestIntentAction"))
                .setData(Uri.parse(xml.getAttributeValue(ns, "searchSuggestIntentData") + "/" + id))
                .putExtra(SearchManager.USER_QUERY, "Сырн");
        MealList picked = start(MealList.class, pick.setClass(found, MealList.class));
        assertEquals(Arrays.asList("сырники"), names(picked.getListView()));
        // a suggestion whose record is gone by now closes the search
        assertTrue(start(MealList.class, new Intent(pick).setData(Uri.parse(xml.getAttributeValue(ns, "searchSuggestIntentData") + "/99999"))).isFinishing());
    }

    @Test
    public void addToDiaryFromListAsksAmount() {
        MealList eggs = foodList("20000", "20990");
        // Row 1 of the egg list is яйцо перепелиное, code 20010; the amount dialog is answered
        // with 150.
        contextMenu(eggs.getListView(), 1, R.string.add_to_diary);
        type("150");
        assertEquals(150, value("SELECT Weight FROM Diary WHERE Code = 20010"));
        assertEquals("«яйцо перепелиное» добавлено в дневник", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blackListHidesRestoresAndRemoves() {
        MealList eggs = foodList("20000", "20990");
        // Black-listing row 0 hides it from the category list and from search alike.
        contextMenu(eggs.getListView(), 0, R.string.add_to_black_list);
        assertEquals(Arrays.asList("яйцо перепелиное"), names(eggs.getListView()));
        MealList found = start(MealList.class, search().putExtra(SearchManager.QUERY, "яйцо"));
        assertEquals(Arrays.asList("яйцо перепелиное"), names(found.getListView()));

        // The options menu opens the black list as another MealList, headed by the black_list
        // text.
        menu(eggs, R.string.black_list);
        MealList black = follow(eggs, MealList.class);
        assertEquals(black.getString(R.string.black_list), text(black, R.id.heder));
        assertEquals(Arrays.asList("яйцо куриное"), names(black.getListView()));
        // Restoring empties the black list and brings the category back to two rows.
        contextMenu(black.getListView(), 0, R.string.restore);
        assertEquals(0, black.getListView().getCount());
        assertEquals(2, foodList("20000", "20990").getListView().getCount());

        // Removing deletes a food, or only retires one the diary still uses.
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 20000, 100);
        ShapingDietDatabase.addToBlackList(20000);
        ShapingDietDatabase.addToBlackList(20010);
        // The black list can also be opened directly with the Table extra "Black".
        black = start(MealList.class, new Intent().putExtra("Table", "Black"));
        // Row 1 is removed first, so the second removal still finds its row at index 0.
        contextMenu(black.getListView(), 1, R.string.remove_all);
        contextMenu(black.getListView(), 0, R.string.remove_all);
        assertEquals(0, black.getListView().getCount());
        // 20010 is gone from Food, while 20000 stays with Black set to 2 and no longer shows in
        // its category.
        assertEquals(0, value("SELECT COUNT(*) FROM Food WHERE _id = 20010"));
        assertEquals(2, value("SELECT Black FROM Food WHERE _id = 20000"));
        assertEquals(0, foodList("20000", "20990").getListView().getCount());
    }

    /** Продукты, the first category, its first subcategory: the range starts at the first food code. */
    private MealList firstFoodList() {
        DietMain main = start(DietMain.class, new Intent());
        main.findViewById(R.id.btnProducts).performClick();
        CategoryList top = follow(main, CategoryList.class);
        click(top.getListView(), 0);
        CategoryList milk = follow(top, CategoryList.class);
        click(milk.getListView(), 0);
        return follow(milk, MealList.class);
    }

    @Test
    public void newFoodIsSavedInCategoryRangeAndCanBeChanged() {
        MealList dairy = firstFoodList();
        // The form is started for a result. Peeking keeps the request, so receiveResult can answer
        // it later, and follow() then consumes the intent.
        menu(dairy, R.string.menu_new);
        Intent asked = shadowOf(dairy).peekNextStartedActivityForResult().intent;
        NewFood form = follow(dairy, NewFood.class);
        // Save stays off until enough is entered: a name alone is not enough, while name, protein
        // and energy together are.
        assertFalse(form.findPreference("save").isEnabled());
        enter(form, 1, "Омлет Паровой");
        assertFalse(form.findPreference("save").isEnabled());
        enter(form, 2, "9.6");
        enter(form, 8, "180");
        assertTrue(form.findPreference("save").isEnabled());
        // Row 9 is save. The result is not delivered by itself, so the form's result intent is
        // handed back to the list by hand.
        click(form.getListView(), 9);
        shadowOf(dairy).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        FoodInfo info = follow(dairy, FoodInfo.class);
        long id = info.getIntent().getLongExtra("_id", 0);
        // The new code lies in the first category's range, above 10000 and at most 10990.
        assertTrue(id > 10000 && id <= 10990);
        // The name is stored lower-cased.
        assertEquals("омлет паровой", text(info, R.id.name));
        assertEquals(f1(9.6), text(info, R.id.proteins));

        dairy = firstFoodList();
        int row = names(dairy.getListView()).indexOf("омлет паровой");
        // The change item reopens the form with the saved values, and the save below keeps the
        // same code.
        contextMenu(dairy.getListView(), row, R.string.change);
        asked = shadowOf(dairy).peekNextStartedActivityForResult().intent;
        form = follow(dairy, NewFood.class);
        assertEquals("омлет паровой", form.findPreference("edittext_name").getSummary());
        enter(form, 1, "омлет");
        click(form.getListView(), 9);
        shadowOf(dairy).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Exactly one row has that code, the new name and the unchanged energy.
        assertEquals(1, value("SELECT COUNT(*) FROM Food WHERE Name = 'омлет' AND Energy = 180 AND _id = " + id));

        // A full category grows by ten codes for the new food; the categories before it stay.
        ShapingDietDatabase.getDatabase().execSQL("WITH RECURSIVE n(i) AS (SELECT 20001 UNION ALL SELECT i + 1 FROM n"
                + " WHERE i < 20990) INSERT OR IGNORE INTO Food (_id, Name) SELECT i, 'яйцо ' || i FROM n");
        MealList eggs = foodList("20000", "20990");
        menu(eggs, R.string.menu_new);
        asked = shadowOf(eggs).peekNextStartedActivityForResult().intent;
        form = follow(eggs, NewFood.class);
        enter(form, 1, "яйцо утиное");
        enter(form, 8, "185");
        click(form.getListView(), 9);
        shadowOf(eggs).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The new food gets 20991, one past the old end, and the range end moves ten codes to
        // 21000.
        assertEquals(20991, follow(eggs, FoodInfo.class).getIntent().getLongExtra("_id", 0));
        assertEquals(21000, value("SELECT Code_last FROM Food_category WHERE Name = 'яйца'"));
        // The category starting at 11000 keeps its range.
        assertEquals(1, value("SELECT COUNT(*) FROM Food_category WHERE Code_first = 11000 AND Code_last = 11990"));
    }

    @Test
    public void foodAndDishInfoAddAndUpdateDiary() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Info screens take the record code as a long "_id" extra.
        FoodInfo potato = start(FoodInfo.class, new Intent(app, FoodInfo.class).putExtra("_id", 65000L));
        potato.findViewById(R.id.btnAddToDiary).performClick();
        assertEquals("«картофель» добавлено в дневник", ShadowToast.getTextOfLatestToast());
        enter(potato, 0, "200");
        menu(potato, R.string.add_to_diary);
        // The button added 100: that plus the 200 entered and added through the menu makes 300.
        assertEquals(300, value("SELECT SUM(Weight) FROM Diary WHERE Code = 65000"));

        DishInfo mash = start(DishInfo.class, new Intent(app, DishInfo.class).putExtra("_id", 3000L));
        mash.findViewById(R.id.btnAddToDiary).performClick();
        menu(mash, R.string.add_to_diary);
        assertEquals("«картофельное пюре» добавлено в дневник", ShadowToast.getTextOfLatestToast());
        // The button and the menu add 100 each, 200 in all.
        assertEquals(200, value("SELECT SUM(Weight) FROM Diary WHERE Code = 3000"));

        long time = value("SELECT MIN(Time) FROM Diary WHERE Code = 3000");
        // The earliest entry is reopened in edit mode by its Time, with its weight, and the add
        // button turns into an update.
        mash = start(DishInfo.class, new Intent(app, DishInfo.class).putExtra("_id", 3000L)
                .putExtra("edit", true).putExtra("Time", time).putExtra("Weight", 100));
        Button update = (Button) mash.findViewById(R.id.btnAddToDiary);
        assertEquals(mash.getString(R.string.update_in_diary), update.getText().toString());
        enter(mash, 0, "250");
        update.performClick();
        assertEquals("«картофельное пюре» изменено в дневнике", ShadowToast.getTextOfLatestToast());
        assertEquals(500, value("SELECT SUM(Weight) FROM Diary WHERE Code = 3000"));
    }
}
