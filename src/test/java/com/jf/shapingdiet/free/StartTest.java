/*
 * Robolectric tests that start the app through its main activity and the reminder service, and
 * that open databases left by older schema versions. The start-up task's background work is not
 * run when submitted. It is held in the shared background list, filled through the executor
 * override, until finishStartTask drains it and idles the main looper; tests call that after
 * building or resuming DietMain. The database tests write an old-version file at the app's
 * database path with oldDatabase, close it, open ShapingDietDatabase, and compare query results
 * flattened by rows.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.service.IntrusiveService;
import com.jf.shapingdiet.free.service.RepeatingAlarmService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Start of the app (DietApp, DietMain, the reminder service) and the database it opens or upgrades. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The test runner installs the manifest's application class, which the first test checks is
	 * DietApp.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** Background work of the start-up task, run when the test says so. */
	private final List<Runnable> background = new ArrayList<Runnable>();

	/**
	 * Runs both before and after each test, so app statics and the executor override never carry
	 * over from one test to the next.
	 */
	@Before
	@After
	public void resetStatics() throws Exception {
		AppStatics.reset();
		// The executor only queues each task, so a test can inspect the progress dialog before any
		// start-up work has run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/**
	 * Runs the queued work in order, removing each item before running it so that work queued
	 * while draining is picked up by the same loop.
	 */
	private void finishStartTask() {
		while (!background.isEmpty()) {
			background.remove(0).run();
		}
		// Idling the main looper then delivers what the task posts back to the main thread, such
		// as closing the progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() takes the activity through create, start and resume. The controller is returned so
	 * tests can pause and resume the same activity.
	 */
	private ActivityController<DietMain> start() {
		ActivityController<DietMain> controller = Robolectric.buildActivity(DietMain.class).setup();
		finishStartTask();
		return controller;
	}

	/**
	 * commit() writes synchronously, so the next resume of the activity already sees a complete
	 * profile.
	 */
	private void setProfile() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sex", "female")
				.putString("physical_activity", "average").putInt("age", 30).putFloat("waist", 70)
				.putFloat("weight", 60).putFloat("growth", 165).commit();
	}

	@Test
	public void firstStartCopiesTheDatabaseBehindTheProgressDialogAndShowsTheMenu() {
		assertTrue(app instanceof DietApp);
		File file = app.getDatabasePath(ShapingDietDatabase.getDatabaseName());
		assertFalse(file.exists());

		// The start task is not drained yet, so the progress dialog must still be showing here.
		DietMain activity = Robolectric.buildActivity(DietMain.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertEquals(app.getString(R.string.please_wait), shadowOf((ProgressDialog) progress).getMessage());
		finishStartTask();

		assertFalse(progress.isShowing());
		// Opened read-only and separately from the app, so this checks what was written to disk:
		// schema version 4 and a non-empty Food table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(4, db.getVersion());
		assertTrue(DatabaseUtils.queryNumEntries(db, "Food") > 0);
		db.close();
		int[] buttons = { R.id.btnProducts, R.id.btnDishesDiary, R.id.btnFoodDiary, R.id.btnCalendar,
				R.id.btnNormsDiet, R.id.btnSettings, R.id.btnHelp };
		List<String> texts = new ArrayList<String>();
		for (int id : buttons) {
			texts.add(((Button) activity.findViewById(id)).getText().toString());
		}
		assertEquals("[Продукты, Блюда, Дневник, Календарь, Нормы, Настройки, Справка]", texts.toString());
		// Starting the app also asks for IntrusiveService, the reminder service tested next.
		assertEquals(IntrusiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void reminderAlarmComesAtTheNextMealTimeEveryThreeHours() {
		TimeZone zone = TimeZone.getDefault();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		try {
			// local hour now -> hour of the first alarm; after 19:00 it is 13:00 the next day
			int[][] cases = { { 9, 13 }, { 14, 16 }, { 18, 19 }, { 21, 13 } };
			for (int[] c : cases) {
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// Minutes to add to UTC so the local clock reads c[0]:30. For example, at 10:05
				// UTC with c[0] = 9: (540 + 30 - 600 - 5 + 1440) % 1440 = 1405.
				int minutes = (c[0] * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 1440) % 1440;
				// Offsets over 12 hours are taken the other way round, keeping the zone within ±12
				// h. In the example, 1405 becomes -35 minutes, so the local time is 09:30.
				TimeZone.setDefault(new SimpleTimeZone((minutes > 720 ? minutes - 1440 : minutes) * 60000, "test"));
				// Only create() is called, so the alarm must already be scheduled in the service's
				// onCreate.
				ServiceController<IntrusiveService> service = Robolectric.buildService(IntrusiveService.class).create();

				ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
				Calendar expected = Calendar.getInstance();
				// Only the hour of 21 falls after the last meal time, so only it moves to the next
				// day.
				expected.add(Calendar.DAY_OF_YEAR, c[0] < 19 ? 0 : 1);
				expected.set(Calendar.HOUR_OF_DAY, c[1]);
				expected.set(Calendar.MINUTE, 0);
				expected.set(Calendar.SECOND, 0);
				// Compared in whole seconds, because expected keeps the current milliseconds,
				// which were cleared neither here nor necessarily by the service.
				assertEquals(expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
				assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
				assertEquals(3 * 60 * 60 * 1000, alarm.interval);
				assertEquals(RepeatingAlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
				service.destroy();
			}
		} finally {
			// Restored even when an assertion fails, since the default zone is process-wide and
			// later tests read it.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withoutProfileDiaryAndCalendarWaitForTheNorms() {
		// No profile preferences are written first, so start-up disables the diary and calendar
		// buttons and asks for the norms.
		ActivityController<DietMain> controller = start();
		DietMain activity = controller.get();
		assertFalse(activity.findViewById(R.id.btnFoodDiary).isEnabled());
		assertFalse(activity.findViewById(R.id.btnCalendar).isEnabled());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.not_enough_recommended_norms), shadowOf(prompt).getMessage().toString());

		// The positive button opens NormsDiet, which must open on its "recommended" tab.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent norms = shadowOf(activity).getNextStartedActivity();
		assertEquals(NormsDiet.class.getName(), norms.getComponent().getClassName());
		NormsDiet tabs = Robolectric.buildActivity(NormsDiet.class, norms).setup().get();
		assertEquals("recommended", tabs.getTabHost().getCurrentTabTag());

		// Each resume reruns the start task, so while the profile is still missing a new prompt
		// appears.
		controller.pause().resume();
		finishStartTask();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != prompt && again.isShowing());
		// Declining shows a toast that explains why the norms are needed.
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.it_necessary_for_diary), ShadowToast.getTextOfLatestToast());

		setProfile();
		controller.pause().resume();
		finishStartTask();
		assertTrue(activity.findViewById(R.id.btnFoodDiary).isEnabled());
		assertTrue(activity.findViewById(R.id.btnCalendar).isEnabled());
		// With the profile complete, resuming shows no new dialog, so the latest alert is still
		// the earlier one.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		controller.pause().stop().destroy();
	}

	@Test
	public void mainButtonsAndOptionsMenuOpenTheirScreens() throws Exception {
		setProfile();
		DietMain activity = start().get();
		// Each row holds a button id, the activity it must start, and its "Table" extra. Only the
		// products and dishes buttons pass a table name; the others pass none, which is why null
		// is expected.
		Object[][] targets = { { R.id.btnProducts, CategoryList.class, "Food_category" },
				{ R.id.btnDishesDiary, CategoryList.class, "Dishes_category" }, { R.id.btnFoodDiary, FoodDiary.class, null },
				{ R.id.btnCalendar, CalendarActivity.class, null }, { R.id.btnNormsDiet, NormsDiet.class, null },
				{ R.id.btnSettings, Preferences.class, null }, { R.id.btnHelp, Help.class, null } };
		for (Object[] target : targets) {
			activity.findViewById((Integer) target[0]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) target[1]).getName(), intent.getComponent().getClassName());
			assertEquals(target[2], intent.getStringExtra("Table"));
		}

		// Options item 2 opens the settings screen.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The host has no search dialog: the search the item starts leaves the activity's SearchManager.
		Field search = Activity.class.getDeclaredField("mSearchManager");
		search.setAccessible(true);
		// The field is still null before the search item is used, so a non-null value afterwards
		// can only come from that click.
		assertNull(search.get(activity));
		assertTrue(shadowOf(activity).clickMenuItem(1));
		assertNotNull(search.get(activity));
	}

	/**
	 * Statements are split on ';' by oldDatabase, so no value may contain a semicolon.
	 * String.split drops the empty piece after the final one.
	 */
	private static final String CATEGORIES = "CREATE TABLE Food_category (_id INTEGER PRIMARY KEY, Name TEXT, Code_first NUMERIC, Code_last NUMERIC, Level NUMERIC);"
			+ "CREATE TABLE Dishes_category (_id INTEGER PRIMARY KEY, Name TEXT, Code_first NUMERIC, Code_last NUMERIC, Level NUMERIC);"
			+ "INSERT INTO Food_category VALUES (1, 'Мясо', 30000, 39990, 1);"
			+ "INSERT INTO Food_category VALUES (2, 'Закуски', 89000, 89990, 1);"
			+ "INSERT INTO Dishes_category VALUES (1, 'Супы', 1000, 1990, 1);"
			+ "CREATE TABLE Last (_id INTEGER PRIMARY KEY, Code NUMERIC, Time NUMERIC);"
			+ "CREATE TABLE Favorite (_id INTEGER PRIMARY KEY, Code NUMERIC, Time NUMERIC);";
	/**
	 * Nutrient columns that the old Food, Dishes and Black tables all share.
	 */
	private static final String COLUMNS = "Proteins NUMERIC, Fats NUMERIC, monosacchar NUMERIC, starch NUMERIC, iron NUMERIC, VitaminC NUMERIC, Energy NUMERIC, Weight NUMERIC";

	@Test
	public void versionOneIsUpgradedWithBackupAndBlackList() {
		// Version 1 keeps excluded items in a separate Black table. The upgrade moves them into
		// Food and Dishes under new codes: 30010 becomes 30001 and 1010 becomes 1001.
		SQLiteDatabase old = oldDatabase(1, CATEGORIES
				+ "CREATE TABLE Food (_id INTEGER PRIMARY KEY, Name TEXT, " + COLUMNS + ");"
				+ "CREATE TABLE Dishes (_id INTEGER PRIMARY KEY, Name TEXT, Structure TEXT, " + COLUMNS + ", PhaseInd NUMERIC);"
				+ "CREATE TABLE Black (Code NUMERIC, PhaseInd NUMERIC, Name TEXT, Structure TEXT, " + COLUMNS + ");"
				+ "INSERT INTO Food (_id, Name, Energy) VALUES (30000, 'Говядина', 187), (30900, 'Мясной хлеб', 228), (89010, 'Воздушная кукуруза', 380);"
				+ "INSERT INTO Dishes (_id, Name, Structure, Energy) VALUES (1000, 'Борщ', 'Свекла 60г.', 46);"
				+ "INSERT INTO Black (Code, Name, Structure, Energy) VALUES (30010, 'Телятина', NULL, 90), (1010, 'Щи', 'Капуста 100г.', 36);");
		old.close();

		ShapingDietDatabase database = new ShapingDietDatabase(app).open();
		try {
			SQLiteDatabase db = ShapingDietDatabase.getDatabase();
			assertEquals(4, db.getVersion());
			// Ordering by Black puts the excluded rows last. Names come back lower-cased, one name
			// is changed, and code 89010 is no longer in Food.
			assertEquals("[30000 говядина, 30900 мясной хлеб ветчинный, 30001 телятина]", rows(db.rawQuery("SELECT _id, Name FROM Food ORDER BY Black, _id", null)));
			assertEquals("[1000 борщ, 1001 щи]", rows(db.rawQuery("SELECT _id, Name FROM Dishes ORDER BY _id", null)));
			assertEquals("[30001 телятина, 1001 щи]", rows(ShapingDietDatabase.queryBlackListEntries()));
			// The old Black table must be gone from the schema after the upgrade.
			assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = 'Black'", null));
			// Inserted directly to show that the upgraded schema has a Diary table and that the
			// diary query returns the current food name.
			db.execSQL("INSERT INTO Diary (Time, Code, Weight) VALUES (1, 30900, 50)");
			assertEquals("[30900 мясной хлеб ветчинный]", rows(ShapingDietDatabase.queryDiaryEntriesAtTime(1)));
			// The upgrade leaves exactly one backup file in that folder on external storage.
			String[] backups = new File(Environment.getExternalStorageDirectory(), "FitnessDietFree/backups").list();
			assertTrue(backups != null && backups.length == 1 && backups[0].endsWith(".backup"));
		} finally {
			database.close();
		}
	}

	@Test
	public void versionThreeGetsTheNewDiaryView() {
		// The version 3 DiaryView has no Fats column, so reading Fats below only works if the
		// upgrade replaced the view.
		SQLiteDatabase old = oldDatabase(3, CATEGORIES
				+ "CREATE TABLE Food (_id INTEGER PRIMARY KEY, Name TEXT, " + COLUMNS + ", Black NUMERIC);"
				+ "CREATE TABLE Dishes (_id INTEGER PRIMARY KEY, Name TEXT, Structure TEXT, " + COLUMNS + ", PhaseInd NUMERIC, Black NUMERIC);"
				+ "CREATE TABLE Diary (Weight NUMERIC, _id INTEGER PRIMARY KEY, Time NUMERIC, Code NUMERIC);"
				+ "CREATE VIEW DiaryView AS SELECT Food._id AS _id, Time, Name, Energy FROM Diary, Food WHERE Diary.Code = Food._id;"
				+ "INSERT INTO Food (_id, Name, Fats, Energy) VALUES (30000, 'говядина', 12, 187);"
				+ "INSERT INTO Diary (Time, Code, Weight) VALUES (7, 30000, 250);");
		old.close();

		ShapingDietDatabase database = new ShapingDietDatabase(app).open();
		try {
			assertEquals(4, ShapingDietDatabase.getDatabase().getVersion());
			Cursor c = ShapingDietDatabase.queryDiaryEntriesAtTime(7);
			c.moveToFirst();
			// Fats scaled by the diary weight: 12 × 250 / 100 = 30.
			assertEquals(30, c.getFloat(c.getColumnIndexOrThrow("Fats")), 0.01);
			c.close();
		} finally {
			database.close();
		}
	}

	@Test
	public void versionTwoIsUpgradedWhollyOrNotAtAll() {
		String tables = CATEGORIES + "CREATE TABLE Food (_id INTEGER PRIMARY KEY, Name TEXT, " + COLUMNS + ", Black NUMERIC);"
				+ "CREATE TABLE Dishes (_id INTEGER PRIMARY KEY, Name TEXT, Structure TEXT, " + COLUMNS + ", PhaseInd NUMERIC, Black NUMERIC);"
				+ "INSERT INTO Food (_id, Name) VALUES (30900, 'Мясной хлеб');";
		// A dish without its structure stops the upgrade: none of it stays, and the next open tries again.
		SQLiteDatabase db = oldDatabase(2, tables + "INSERT INTO Dishes (_id, Name) VALUES (1000, 'Борщ')");
		db.close();
		// A failed upgrade must surface as a RuntimeException from open().
		try {
			new ShapingDietDatabase(app).open();
			fail("a failed upgrade opened the database");
		} catch (RuntimeException expected) {
		}
		// Reopened read-write (flags 0). Version 2 and the unchanged name show that the failed
		// upgrade rolled back completely.
		db = SQLiteDatabase.openDatabase(db.getPath(), null, 0);
		assertEquals(2, db.getVersion());
		assertEquals("[30900 Мясной хлеб]", rows(db.rawQuery("SELECT _id, Name FROM Food", null)));
		// With no dishes at all every step runs.
		db.execSQL("DELETE FROM Dishes");
		db.close();
		ShapingDietDatabase database = new ShapingDietDatabase(app).open();
		try {
			assertEquals(4, ShapingDietDatabase.getDatabase().getVersion());
			// On the second open the upgrade runs in full, including the rename it had rolled back
			// before.
			assertEquals("[30900 мясной хлеб ветчинный]", rows(ShapingDietDatabase.getDatabase().rawQuery("SELECT _id, Name FROM Food", null)));
		} finally {
			database.close();
		}
	}

	/**
	 * Writes the given schema where the app looks for its database. The parent folder is created
	 * first because a fresh test has no database directory.
	 */
	private SQLiteDatabase oldDatabase(int version, String sql) {
		File file = app.getDatabasePath(ShapingDietDatabase.getDatabaseName());
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String statement : sql.split(";")) {
			db.execSQL(statement);
		}
		// The version is set last, so the app's open sees the old number and upgrades from it.
		// Callers must close the returned handle before the app opens the file.
		db.setVersion(version);
		return db;
	}

	/**
	 * Flattens each row to "_id Name" and closes the cursor. A cursor without both columns makes
	 * getColumnIndexOrThrow throw.
	 */
	private static String rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getLong(c.getColumnIndexOrThrow("_id")) + " " + c.getString(c.getColumnIndexOrThrow("Name")));
		}
		c.close();
		return rows.toString();
	}
}
