/*
 * Robolectric tests that drive profile, norms, settings, backup and restore through the real
 * screens, starting at DietMain and building each started intent into a new activity. Values
 * entered in preference dialogs are checked against what DietSettings, TrainingCycle and the
 * database report, and in the first test against a Norms row and an energy figure computed in the
 * test. Backup and restore run in the background, so waitFor polls, running the main looper
 * between short sleeps, until a toast or an enabled button shows the work has ended. The last
 * built controller is kept so a test can pause and resume that screen after changing the profile
 * behind it.
 */
package com.jf.shapingdiet.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DesCipher;
import com.jf.shapingdiet.free.model.DesSecretKey;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.model.TrainingCycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

/** Norms, profile, settings, backup and restore, driven from DietMain. */
@RunWith(RobolectricTestRunner.class)
public class NormsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private DietMain main;
    private ActivityController<DietMain> mainController;
    /**
     * Set by each start call; tests pause and resume it after rewriting the profile so the screen
     * shows the change.
     */
    private ActivityController<?> last;

    @Before
    @After
    public void resetStatics() throws Exception {
        AppStatics.reset();
    }

    /** Job 1: the profile from the norms prompt makes the profile valid and gives the norms. */
    @Test
    public void profileGivesNormsTableAndBodyFatEnergy() throws Exception {
        startMain();
        // With no profile saved, start-up leaves the diary button disabled and shows a prompt
        // instead.
        assertFalse(main.findViewById(R.id.btnFoodDiary).isEnabled());
        // Accepts the prompt, which starts NormsDiet.
        type(null);
        NormsDiet norms = start(NormsDiet.class, shadowOf(main).getNextStartedActivity());
        // Opened from the prompt, NormsDiet shows tab 1, the table norms; opened from the norms
        // button it shows tab 0.
        assertEquals(1, norms.getTabHost().getCurrentTab());
        RecommendedNorms rec = start(RecommendedNorms.class, tabIntent(norms));

        pick(rec.getListView(), "sex", 1);
        assertEquals("Женский", rec.findPreference("sex").getSummary().toString());
        pick(rec.getListView(), "physical_activity", 2);
        enterNumber(rec.getListView(), "age", "35");
        enterNumber(rec.getListView(), "weight", "60.5");
        enterNumber(rec.getListView(), "waist", "70");
        enterNumber(rec.getListView(), "growth", "165");
        assertEquals("60.5", rec.findPreference("weight").getSummary().toString());

        DietSettings settings = DietSettings.getInstance(app);
        assertTrue(settings.hasValidProfile());
        NutrientValues targets = settings.getTargetsFor(Calendar.getInstance());
        // Sex 1 and group 3 are the table codes matching the sex entry 1 and activity entry 2
        // picked above.
        Cursor row = ShapingDietDatabase.getDatabase().rawQuery("select Proteins, Fats, monosacchar, starch"
                + " from Norms where Sex = 1 and Group_activity = 3 and 35 between Early_age and Finite_age", null);
        assertTrue(row.moveToFirst());
        assertArrayEquals(new float[] { row.getFloat(0), row.getFloat(1), row.getFloat(2), row.getFloat(3) },
                new float[] { targets.getProteins(), targets.getFats(), targets.getMonosacchars(), targets.getStarch() },
                0.001f);
        row.close();
        // Kilograms to pounds: 60.5 kg is about 133.38 lb.
        double lb = 60.5 * 2.20462262;
        // Waist in inches (70 cm ≈ 27.56 in) and weight in pounds: (114.37 - 10.94 - 76.76) /
        // 133.38 ≈ 0.20, the body-fat fraction.
        double bodyFat = (4.15 * 70 * 0.393700787 - 0.082 * lb - 76.76) / lb;
        // Lean mass is 60.5 × 0.80 ≈ 48.4 kg, so (370 + 21.6 × 48.4) × 1.55 ≈ 2194 kcal.
        assertEquals((370 + 21.6 * (1 - bodyFat) * 60.5) * 1.55, targets.getEnergy(), 0.5);

        // Disabling by hand and then resuming shows that resume re-checks the profile and enables
        // the diary again.
        main.findViewById(R.id.btnFoodDiary).setEnabled(false);
        mainController.pause().resume();
        waitFor(() -> main.findViewById(R.id.btnFoodDiary).isEnabled());
        assertTrue(main.findViewById(R.id.btnCalendar).isEnabled());
    }

    /** Job 2: personal norms win in the order menstruation day, training day, day, then the table. */
    @Test
    public void personalNormsTakePrecedence() throws Exception {
        // For a female profile aiming to lose weight, both the menstruation-day screen and the
        // at-once screen are enabled.
        profile("female", "lose");
        startMain();
        main.findViewById(R.id.btnNormsDiet).performClick();
        NormsDiet norms = start(NormsDiet.class, shadowOf(main).getNextStartedActivity());
        assertEquals(0, norms.getTabHost().getCurrentTab());
        PersonalNorms personal = start(PersonalNorms.class, tabIntent(norms));
        assertTrue(personal.findPreference("screen_per_menstruation_day").isEnabled());
        assertTrue(personal.findPreference("screen_at_once").isEnabled());

        ListView perDay = openScreen(personal, "screen_per_day");
        enterNumber(perDay, "proteins_per_day", "90");
        enterNumber(perDay, "energy_per_day", "1800");
        enterNumber(openScreen(personal, "screen_per_trening_day"), "proteins_per_trening_day", "100");
        enterNumber(openScreen(personal, "screen_per_menstruation_day"), "proteins_per_menstruation_day", "110");
        enterNumber(openScreen(personal, "screen_at_once"), "fats_at_once", "20.5");

        DietSettings settings = DietSettings.getInstance(app);
        Calendar today = Calendar.getInstance();
        NutrientValues targets = settings.getTargetsFor(today);
        assertEquals(90, targets.getProteins(), 0.001);
        assertEquals(1800, targets.getEnergy(), 0.001);
        assertTrue(targets.getFats() > 0);
        assertEquals(20.5, settings.getAtOnceValues().getFats(), 0.001);
        // Marks today as trained, and the training-day norm then outranks the day norm.
        new TrainingCycle(app, today).markTrained();
        assertEquals(100, settings.getTargetsFor(today).getProteins(), 0.001);
        // A menstruation start today outranks the training day as well.
        new ShapingDietDatabase(app).markMenstruationStart(today.getTimeInMillis());
        assertEquals(110, settings.getTargetsFor(today).getProteins(), 0.001);

        profile("male", "gain");
        // After resuming, a male profile aiming to gain disables both screens.
        last.pause().resume();
        assertFalse(personal.findPreference("screen_per_menstruation_day").isEnabled());
        assertFalse(personal.findPreference("screen_at_once").isEnabled());
    }

    /** Job 3: target, training days with the plan check box, cycle tracking for a woman, name. */
    @Test
    public void settingsAreStoredAndRead() throws Exception {
        profile("male", "lose");
        Preferences prefs = openPreferences();
        // Entry 1 is stored as target 1 and shown as "Набрать вес".
        pick(prefs.getListView(), "target", 1);
        assertEquals("Набрать вес", prefs.findPreference("target").getSummary().toString());
        assertEquals(1, DietSettings.getInstance(app).getTarget());

        // The day picker stays disabled until the training-cycle check box is ticked.
        assertFalse(prefs.findPreference("check_training_cycle").isEnabled());
        click(prefs.getListView(), "checkbox_training_cycle");
        click(prefs.getListView(), "check_training_cycle");
        // Ticks entries 0 and 2 of the multi-choice dialog; type(null) then presses OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(null);
        CharSequence[] values = ((ListPreference) prefs.findPreference("check_training_cycle")).getEntryValues();
        assertEquals(values[0] + "8" + values[2], prefs(app).getString("check_training_cycle", ""));
        TrainingCycle cycle = new TrainingCycle(app, Calendar.getInstance());
        assertTrue(cycle.isCycleEnabled());
        long now = System.currentTimeMillis();
        // A window from now to six days ahead holds exactly the two picked training days.
        Cursor week = cycle.getTrainingDays(now, now + 6 * 86400000L);
        assertEquals(2, week.getCount());
        week.close();

        // Cycle tracking is disabled for the male profile and enabled once the profile is female.
        assertFalse(prefs.findPreference("menstruation_cycle").isEnabled());
        profile("female", "gain");
        last.pause().resume();
        click(prefs.getListView(), "menstruation_cycle");
        assertEquals(1, DietSettings.getInstance(app).getCycleTracking());

        click(prefs.getListView(), "user_name");
        type("Анна");
        assertEquals("Анна", prefs(app).getString("user_name", ""));
    }

    /** Job 4: encrypted zip backups behind the progress dialog, five kept, listed by date. */
    @Test
    public void backupWritesEncryptedZipAndKeepsFive() throws Exception {
        profile("male", "lose");
        Preferences prefs = openPreferences();
        // Restore stays disabled until a backup exists.
        assertFalse(prefs.findPreference("make_recovery").isEnabled());
        File folder = new File(Environment.getExternalStorageDirectory(), "FitnessDietFree/backups");
        backup(prefs);
        assertEquals("Резервная копия создана", ShadowToast.getTextOfLatestToast());
        // The only file after the first backup; it must be the one dropped once six exist.
        String first = folder.list()[0];
        for (int i = 0; i < 5; i++) {
            // File names are millisecond timestamps, so the pause keeps each new name distinct.
            Thread.sleep(3);
            backup(prefs);
        }
        // Six backups made and five kept, with the oldest dropped.
        assertEquals(5, folder.list().length);
        assertFalse(Arrays.asList(folder.list()).contains(first));

        ListPreference restore = (ListPreference) prefs.findPreference("make_recovery");
        assertTrue(restore.isEnabled());
        // Entry 0 is the newest backup: its value is the timestamp and its label is the local date
        // and time plus a space.
        String newest = restore.getEntryValues()[0].toString();
        assertEquals(new java.util.Date(Long.parseLong(newest)).toLocaleString() + " ", restore.getEntries()[0]);

        byte[] raw = java.nio.file.Files.readAllBytes(new File(folder, newest + ".backup").toPath());
        // A zip file starts with the bytes PK, so their absence shows the file is encrypted.
        assertFalse(raw[0] == 'P' && raw[1] == 'K');
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        new DesCipher(new DesSecretKey()).decrypt(new ByteArrayInputStream(raw), zip, null);
        ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        // The zip's first entry is the database file.
        assertEquals(ShapingDietDatabase.getDatabaseName(), entries.getNextEntry().getName());

        // Cancelled while another task holds the queue: the backup never starts, and the cancel
        // (run here as the dialog runs it) does not wait for it.
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the shared serial executor that AsyncTask work queues on, so the backup task
        // cannot start.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        click(prefs.getListView(), "make_backup");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The cancel runs off the main thread, so if it waited on the blocked task only this
        // thread would hang, and the join timeout catches that.
        Thread cancel = new Thread(() -> shadowOf(progress).getOnCancelListener().onCancel(progress));
        cancel.setDaemon(true);
        cancel.start();
        cancel.join(5000);
        busy.countDown();
        assertFalse("the cancel waits for work that never starts", cancel.isAlive());
        // With the queue freed, the cancelled backup still leaves five files.
        AppStatics.finishTasks();
        assertEquals(5, folder.list().length);
    }

    /** Job 5: restore brings back the backup's data; a failed one keeps the database and says why. */
    @Test
    public void restoreReplacesDataAndFailureKeepsIt() throws Exception {
        profile("male", "lose");
        Preferences prefs = openPreferences();
        // Weights 111, 222 and 333 mark each entry so diaryRows can find it.
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 10010, 111);
        backup(prefs);
        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 10010, 222);

        restore(prefs);
        assertEquals("База данных восстановлена", ShadowToast.getTextOfLatestToast());
        assertEquals(1, diaryRows(111));
        assertEquals(0, diaryRows(222));

        ShapingDietDatabase.addDiaryEntry(System.currentTimeMillis(), 10010, 333);
        File backup = new File(Environment.getExternalStorageDirectory(), "FitnessDietFree/backups/"
                + ((ListPreference) prefs.findPreference("make_recovery")).getEntryValues()[0] + ".backup");
        // a backup whose zip breaks off half way: the restore fails after overwriting the database
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Decrypts the newest backup, keeps the first half of the zip bytes and encrypts that back
        // over the same file.
        new DesCipher(new DesSecretKey()).decrypt(new FileInputStream(backup), zip, null);
        new DesCipher(new DesSecretKey()).encrypt(new ByteArrayInputStream(
                Arrays.copyOf(zip.toByteArray(), zip.size() / 2)), new FileOutputStream(backup), null);
        restore(prefs);
        // The toast carries the zip stream's exception message.
        assertEquals("Unexpected end of ZLIB input stream", ShadowToast.getTextOfLatestToast());
        // The 333 entry made after the good restore is still there, so the database in use is the
        // one from before the failed restore.
        assertEquals(1, diaryRows(333));
        assertEquals(1, diaryRows(111));
    }

    private void startMain() throws Exception {
        mainController = Robolectric.buildActivity(DietMain.class).create();
        main = mainController.get();
        // Disabled before start, so the wait below ends only when start-up enables it again or
        // shows a dialog other than a progress dialog.
        main.findViewById(R.id.btnFoodDiary).setEnabled(false);
        mainController.start().postCreate(null).resume().visible();
        // the start-up task has opened the database and checked the profile
        waitFor(() -> main.findViewById(R.id.btnFoodDiary).isEnabled()
                || !(ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private Preferences openPreferences() throws Exception {
        startMain();
        main.findViewById(R.id.btnSettings).performClick();
        return start(Preferences.class, shadowOf(main).getNextStartedActivity());
    }

    private void backup(Preferences prefs) throws Exception {
        // Counted before the click, so the wait ends on this backup's own toast.
        int toasts = ShadowToast.shownToastCount();
        click(prefs.getListView(), "make_backup");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The progress dialog is gone once the toast is shown.
        assertFalse(progress.isShowing());
    }

    private void restore(Preferences prefs) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        // Entry 0 restores the newest backup.
        pick(prefs.getListView(), "make_recovery", 0);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static int diaryRows(int weight) {
        Cursor c = ShapingDietDatabase.getDatabase().rawQuery("select count(*) from Diary where Weight = ?",
                new String[] { String.valueOf(weight) });
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    private void profile(String sex, String target) {
        // "easy" activity with these body values makes a valid profile; sex and target vary per
        // test.
        prefs(app).edit().putString("sex", sex).putString("physical_activity", "easy").putInt("age", 30)
                .putFloat("weight", 80).putFloat("waist", 90).putFloat("growth", 180)
                .putString("target", target).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull(intent);
        // Checks the intent names the expected class before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        last = controller;
        idle();
        return controller.get();
    }

    /** The host records the tabs of a TabActivity without starting them: the current tab's intent. */
    private static Intent tabIntent(NormsDiet norms) {
        return shadowOf(shadowOf(norms.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    private static ListView openScreen(PreferenceActivity activity, String key) {
        click(activity.getListView(), key);
        // A nested PreferenceScreen opens as a dialog, and its own list is the one to click in.
        Dialog dialog = ((PreferenceScreen) activity.findPreference(key)).getDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(android.R.id.list);
    }

    /** Taps the list row of the preference, as a user does. */
    private static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Returns after the first matching row; the test fails if no row has the key.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Opens a list preference and taps the entry. */
    private static void pick(ListView list, String key, int entry) {
        click(list, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    /** Opens a number preference, types the number in its picker and presses OK. */
    private static void enterNumber(ListView list, String key, String number) {
        click(list, key);
        type(number);
    }

    /** Types the text (if any) in the open dialog's field and presses OK. */
    private static void type(String text) {
        // Acts on the latest AlertDialog; with null text it only presses OK.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            // Types into the first EditText found in the dialog.
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search, the view itself included, returning the first view of the type or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, running the main looper each round so
        // posted results land.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a condition met only on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
