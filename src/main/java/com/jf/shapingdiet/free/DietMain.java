/*
 * Main screen: it starts IntrusiveService, sends every menu button to MainMenuClickListener, and
 * on each resume runs a DatabaseInitTask through a TaskProgressDialog. This activity is also that
 * dialog's TaskStarter, and onTaskStarted opens the shared database helper, then enables the diary
 * and calendar buttons only for a valid diet profile and otherwise asks for norms. The running
 * task is retained across configuration changes through onRetainNonConfigurationInstance and
 * reattached in onCreate. The helper is closed in onDestroy.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jf.shapingdiet.free.backup.BaseAsyncTask;
import com.jf.shapingdiet.free.backup.DatabaseInitTask;
import com.jf.shapingdiet.free.backup.TaskProgressDialog;
import com.jf.shapingdiet.free.backup.TaskStarter;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.service.IntrusiveService;

import org.acra.ErrorReporter;

public class DietMain extends Activity implements TaskStarter {

    private TaskProgressDialog stateController;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it and onDestroy closes
     * whichever helper is current.
     */
    private static ShapingDietDatabase dbHelper;

    private View.OnClickListener clickListener = new MainMenuClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        startService(new Intent(this, IntrusiveService.class));

        dbHelper = new ShapingDietDatabase(this);
        ((Button) findViewById(R.id.btnProducts)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnFoodDiary)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnDishesDiary)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnSettings)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnNormsDiet)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnCalendar)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnHelp)).setOnClickListener(clickListener);

        stateController = new TaskProgressDialog(this, this);
        // Reattaches a task retained from the previous configuration; on a first launch the
        // retained object is null.
        stateController.attach(getLastNonConfigurationInstance());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The current task is kept across a rotation so the new instance can reattach it instead
        // of losing it.
        return stateController.getTask();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the profile check and button states are refreshed after
        // returning from settings or another screen.
        stateController.execute(new DatabaseInitTask(this));
        super.onResume();
    }

    /**
     * Static so any screen can raise the prompt with its own context. OK starts NormsDiet with
     * data "recommended_norms", and "not now" goes to NecessaryDialogClickListener; the dialog
     * cannot be cancelled, so one of the two buttons must be chosen.
     */
    public static void showNormsDialog(final Context context) {
        Intent intent = new Intent(context, NormsDiet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse("recommended_norms"));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.not_enough_recommended_norms))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok),
                        new StartActivityClickListener(context, intent))
                .setNegativeButton(context.getResources().getString(R.string.not_now),
                        new NecessaryDialogClickListener(context));
        builder.show();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Ids 1 and 2 here are the cases handled in onMenuItemSelected.
        MenuItem mi = menu.add(0, 1, 0, android.R.string.search_go);
        mi.setIcon(android.R.drawable.ic_menu_search);
        MenuItem miSettings = menu.add(0, 2, 0, R.string.settings);
        miSettings.setIcon(android.R.drawable.ic_menu_preferences);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 1:
                onSearchRequested();
                break;

            case 2:
                openPreferences();
                break;

            default:
                result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    public final void openPreferences() {
        Intent myIntent = new Intent(this, Preferences.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing Preferences instance instead of
        // stacking another copy.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(myIntent);
    }

    @Override
    public final void onTaskStarted(BaseAsyncTask task) {
        // A null task means nothing was started, so the database and buttons are left as they are.
        if (task != null) {
            try {
                dbHelper.open();
            } catch (Exception ex) {
                Messages.showError(this, ex.getMessage());
                ex.printStackTrace();
                ErrorReporter.b().a(ex);
            } catch (Error er) {
                Messages.showWarning(this, er.getMessage());
                LogUtil.error("open database");
                super.onResume();
                return;
            }

            DietSettings settings = DietSettings.getInstance(getApplicationContext());

            // Both buttons follow the profile, and an invalid profile also opens the norms prompt.
            findViewById(R.id.btnFoodDiary).setEnabled(settings.hasValidProfile());
            findViewById(R.id.btnCalendar).setEnabled(settings.hasValidProfile());

            if (!settings.hasValidProfile()) {
                DietMain.showNormsDialog(DietMain.this);
            }
        }
    }

}
