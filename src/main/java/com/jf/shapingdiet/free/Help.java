/*
 * Shows the app's help as local HTML pages in a WebView, after unpacking them from a zip raw
 * resource into the app's data directory. onCreate sets the static dataPath, then extracts, then
 * loads help/index.html from that path with an optional anchor from the "page" extra.
 * extractHelpFiles compares the installed versionCode with the one stored under "lastAppVersion"
 * in default shared preferences, so the pages are rewritten only after a version change. Back
 * walks the WebView history before leaving, and the current URL is saved and reloaded across
 * instance-state changes.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jf.shapingdiet.free.model.DietSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Help extends Activity {
	private WebView webView;

	/**
	 * Set in onCreate before extraction and before the URL is built; both rely on its trailing
	 * slash.
	 */
	private static String dataPath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataPath = getApplicationInfo().dataDir + "/";

		// A window feature has to be requested before setContentView; HelpProgressClient gets this
		// activity and so can drive the progress bar.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		webView = new WebView(this);
		setContentView(webView);
		setProgressBarVisibility(true);

		extractHelpFiles();

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);

		webView.setWebChromeClient(new HelpProgressClient(this, this));

		String error_msg = getResources().getString(R.string.oh_no);
		webView.setWebViewClient(new HelpWebViewClient(this, error_msg));

		// For example a "page" extra of "about-foods" loads index.html#about-foods; with no extras
		// the index opens at its top.
		String anchor = "";
		if (getIntent().getExtras() != null) {
			anchor = "#" + getIntent().getExtras().getString("page");
		}

		webView.loadUrl("file://" + dataPath + "help/index.html" + anchor);
	}

	// Unpacks the bundled help pages whenever the installed version differs
	// from the last one recorded.
	private void extractHelpFiles() {
		PackageInfo pi = null;

		try {
			pi = getPackageManager().getPackageInfo(
					"com.jf.shapingdiet.free",
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int lastExtractedVersionCode = preferences.getInt(
				"lastAppVersion", 0);

		// With no package info, extraction is skipped; a stored value of 0 is the default when no
		// version has been recorded yet.
		if ((pi != null) && (pi.versionCode != lastExtractedVersionCode)) {

			String destination = dataPath;

			InputStream source = getResources().openRawResource(R.raw.help);
			try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					source))) {

				ZipEntry ze = null;

				while ((ze = zis.getNextEntry()) != null) {
					// Each entry is read fully into memory before anything is written to disk.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;

					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
					}
					String filename = ze.getName();
					byte[] bytes = baos.toByteArray();

					// Names ending in "/" are directory entries; creating them lets the file
					// entries inside them be opened for writing, as long as the zip lists a
					// directory before its files.
					if (filename.endsWith("/")) {
						new File(destination + filename).mkdirs();
						continue;
					}

					try (OutputStream fout = new FileOutputStream(destination
							+ filename)) {
						fout.write(bytes, 0, baos.size());
						fout.flush();
					}

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		// The version is recorded once the pages are out, so a failed extraction is tried again on
		// the next open.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("lastAppVersion", pi.versionCode);
		editor.commit();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Back returns to the previous help page while there is one, otherwise it gets the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Ids 1 to 4 are matched in onMenuItemSelected; calendar and diary are added only with a
		// valid diet profile.
		menu.add(0, 1, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
		menu.add(0, 2, 0, android.R.string.search_go).setIcon(
				android.R.drawable.ic_menu_search);
		boolean profileIsValid = DietSettings.getInstance(
				getApplicationContext()).hasValidProfile();
		if (profileIsValid) {
			menu.add(0, 3, 0, R.string.calendar).setIcon(
					R.drawable.ic_menu_calendar);
			menu.add(0, 4, 0, R.string.diary).setIcon(R.drawable.ic_menu_diary);
		}
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case 1:
			Intent homeIntent = new Intent(this, DietMain.class);
			// SINGLE_TOP with CLEAR_TOP brings an existing instance of the target to the front and
			// drops the activities above it, rather than stacking a new copy.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case 2:
			onSearchRequested();
			break;

		case 3:
			Intent intent = new Intent(this, CalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case 4:
			Intent dietIntent = new Intent(this, FoodDiary.class);
			dietIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dietIntent);
			break;

		default:
			consumed = super.onMenuItemSelected(featureId, item);
		}

		return consumed;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reloads the URL saved under "page", so after a recreate the reader returns to the same
		// page and anchor instead of the index loaded by onCreate.
		webView.loadUrl(savedInstanceState.getString("page"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		String url = webView.getUrl();
		outState.putString("page", url);
		super.onSaveInstanceState(outState);
	}

}
