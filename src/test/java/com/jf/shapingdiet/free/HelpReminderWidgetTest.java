/*
 * Robolectric tests that drive the app from outside: the help activity and its WebView, the
 * reminder receiver fired at chosen local hours, the home screen widget, and the database file
 * served through the content provider. The default time zone and the app's statics are restored
 * before and after every test, so a shifted clock or an open database cannot leak into the next
 * test. Shared helpers save a fixed profile, move the clock to a wanted local hour and log one
 * diary entry, and the tests combine them to reach each case.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.service.IntrusiveService;
import com.jf.shapingdiet.free.service.RepeatingAlarmService;
import com.jf.shapingdiet.free.widget.Widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Help pages, the afternoon reminder, the home screen widget and the database file provider. */
@RunWith(RobolectricTestRunner.class)
public class HelpReminderWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is built, before any test shifts the zone, so restoreZone can put
	 * it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Runs both before and after each test, so a zone set by setLocalHour and leftover static
	 * state never carry over, even after a failure.
	 */
	@Before
	@After
	public void restoreZone() throws Exception {
		TimeZone.setDefault(zone);
		AppStatics.reset();
	}

	/**
	 * Runs every task queued on the paused main looper, so posted UI work has finished before the
	 * assertions read it.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A valid profile: male or female, 30 years, average activity, with an energy norm of 2000 per day. */
	private void saveProfile(String sex) {
		// commit writes synchronously, so the reload on the next line already sees these values.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sex", sex).putInt("age", 30)
				.putString("physical_activity", "average").putFloat("weight", 80).putFloat("waist", 85)
				.putFloat("growth", 180).putInt("energy_per_day", 2000).commit();
		// Reloads the settings singleton so the code under test sees the profile just written.
		DietSettings.getInstance(app).loadPreferences(app);
	}

	/** Moves the default time zone so that the local clock now shows the given hour. */
	private void setLocalHour(int hour) {
		// Hours to add to GMT to reach the wanted hour, somewhere in -23..23; for example, wanting
		// 15 when GMT shows 20 gives -5.
		int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Folds the offset into -11..12 so it names a real GMT zone: -5 gives (30 % 24) - 11 = -5,
		// and 20 gives (55 % 24) - 11 = -4, which is the same hour.
		offset = (offset + 35) % 24 - 11;
		// %+03d always writes a sign and two digits, for example GMT-05:00 or GMT+04:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** Logs 200 g of the first food now and returns its energy. */
	private float eatNow() {
		ShapingDietDatabase database = new ShapingDietDatabase(app).open();
		Cursor c = ShapingDietDatabase.getDatabase().rawQuery("select _id, Energy from Food limit 1", null);
		c.moveToFirst();
		// The static calls use the database opened above, so they must run before it is closed.
		ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), c.getLong(0), 200);
		// The entry is 200 g, so the Energy column is doubled, treating it as per 100 g.
		float energy = c.getFloat(1) * 2;
		c.close();
		database.close();
		return energy;
	}

	private WebView webViewOf(Help help) {
		// The WebView is the first child of the content frame.
		return (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void helpOpensFromMainScreenAtAnchorAndWalksBack() throws Exception {
		ActivityController<DietMain> home = Robolectric.buildActivity(DietMain.class).setup();
		home.get().findViewById(R.id.btnHelp).performClick();
		// Robolectric records started activities instead of launching them, so the Help screen is
		// built by hand from this intent.
		Intent started = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop().destroy();
		assertEquals(Help.class.getName(), started.getComponent().getClassName());

		Help help = Robolectric.buildActivity(Help.class, started).setup().get();
		// Help unpacks its pages under the app's data folder and loads index.html from there.
		File index = new File(app.getApplicationInfo().dataDir, "help/index.html");
		assertTrue(index.exists());
		assertEquals("file://" + index.getPath(), shadowOf(webViewOf(help)).getLastLoadedUrl());

		// A mailto link hands the address to a mail app instead of loading.
		WebView web = webViewOf(help);
		// true means the WebView does not load the link itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.c?subject=x"));
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Back walks the pages first, then leaves.
		shadowOf(web).pushEntryToHistory("file://" + index.getPath() + "#diary");
		shadowOf(web).pushEntryToHistory("file://" + index.getPath() + "#fats");
		// Back is consumed and goes back one page, and the activity stays open.
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(help.isFinishing());

		// A long press on the diary's totals offers topics; the page opens at the picked one. The
		// pages are unpacked once per version: this second open keeps what is there.
		new FileOutputStream(index).close();
		saveProfile("male");
		ActivityController<FoodDiary> diary = Robolectric.buildActivity(FoodDiary.class).setup();
		diary.get().findViewById(R.id.total).performLongClick();
		// Item 1 is the topic whose anchor, #fats, is checked at the end.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent topic = shadowOf(diary.get()).getNextStartedActivity();
		diary.pause().stop().destroy();
		Help again = Robolectric.buildActivity(Help.class, topic).setup().get();
		assertEquals(0, index.length());
		assertTrue(shadowOf(webViewOf(again)).getLastLoadedUrl().endsWith("help/index.html#fats"));
	}

	@Test
	public void reminderAtAfternoonWithNothingEatenOpensDiary() throws Exception {
		saveProfile("female");
		// 15:00 local falls where the reminder speaks; the quiet test shows that 12:00 and 20:00
		// do not.
		setLocalHour(15);
		// Creating the service schedules the alarm, and the intent it saved is the one the alarm
		// would deliver.
		Robolectric.buildService(IntrusiveService.class).create();
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

		// Calls the receiver directly, as a firing alarm would.
		new RepeatingAlarmService().onReceive(app, fired);

		Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertNotNull(note);
		assertEquals("Ваш дневник", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The expected text is entry 1 of the you_still_have_not_eaten array for this female
		// profile.
		assertEquals(app.getResources().getStringArray(R.array.you_still_have_not_eaten)[1],
				note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(FoodDiary.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reminderStaysQuietWhenFedLateOrWithoutProfile() {
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		// Loads settings with no profile saved, so the first case has no valid profile.
		DietSettings.getInstance(app).loadPreferences(app);
		setLocalHour(15);
		// Each case checks notification 1 is absent, so none of the earlier calls may post it.
		new RepeatingAlarmService().onReceive(app, new Intent(app, RepeatingAlarmService.class));
		assertNull("no profile", shadowOf(notes).getNotification(1));

		saveProfile("male");
		setLocalHour(20);
		new RepeatingAlarmService().onReceive(app, new Intent(app, RepeatingAlarmService.class));
		assertNull("evening", shadowOf(notes).getNotification(1));

		setLocalHour(12);
		new RepeatingAlarmService().onReceive(app, new Intent(app, RepeatingAlarmService.class));
		assertNull("morning", shadowOf(notes).getNotification(1));

		setLocalHour(15);
		// One diary entry at the reminder hour is enough to keep the reminder quiet.
		eatNow();
		new RepeatingAlarmService().onReceive(app, new Intent(app, RepeatingAlarmService.class));
		assertNull("fed", shadowOf(notes).getNotification(1));
	}

	@Test
	public void widgetShowsEnergyAgainstNormAndFollowsDiary() {
		saveProfile("male");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadow = shadowOf(manager);
		// The shadow manager only creates widgets for installed providers, so the provider is
		// registered first.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, Widget.class);
		shadow.addInstalledProvider(info);
		// createWidget makes a new id and runs the provider's update, which fills the widget
		// layout.
		int id = shadow.createWidget(Widget.class, R.layout.widget);
		TextView text = (TextView) shadow.getViewFor(id);
		// 2000 is the energy_per_day saved by saveProfile; nothing has been eaten yet.
		assertEquals("Энергия: 0 / 2000 ккал", text.getText().toString());

		float energy = eatNow();
		assertTrue(energy > 0);
		// Opening the diary screen refreshes the widget; idle lets the posted update run before
		// the view is read again.
		ActivityController<FoodDiary> diary = Robolectric.buildActivity(FoodDiary.class).setup();
		idle();
		text = (TextView) shadow.getViewFor(id);
		// %.0f rounds the energy to whole kcal, as the widget shows it.
		assertEquals(String.format("Энергия: %.0f / 2000 ккал", energy), text.getText().toString());
		diary.pause().stop().destroy();
	}

	@Test
	public void databaseFileIsServedReadOnlyFromItsFolderOnly() throws Exception {
		// Opening and closing creates the database file, so the provider has a file to serve.
		new ShapingDietDatabase(app).open().close();
		String base = "content://com.jf.shapingdiet.free.DatabaseProvider";
		// Asks for rw, yet the write below fails, so the descriptor handed back is read-only.
		ParcelFileDescriptor pfd = app.getContentResolver().openFileDescriptor(Uri.parse(base + "/ShapingDiet.db"), "rw");
		byte[] head = new byte[15];
		FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
		in.read(head);
		// Every SQLite database file begins with this header text.
		assertEquals("SQLite format 3", new String(head, "US-ASCII"));
		try {
			new FileOutputStream(pfd.getFileDescriptor()).write(1);
			fail("written through a read-only file");
		} catch (IOException expected) {
		}
		in.close();

		// A file in the sibling files folder, which the ".." path below must not reach.
		File secret = new File(app.getFilesDir(), "secret.txt");
		new FileOutputStream(secret).close();
		// A path climbing out of the database folder and a name that does not exist must both end
		// in FileNotFoundException.
		for (String path : new String[] {"/../files/secret.txt", "/missing.db"}) {
			try {
				app.getContentResolver().openFileDescriptor(Uri.parse(base + path), "r");
				fail(path);
			} catch (FileNotFoundException expected) {
			}
		}
	}
}
