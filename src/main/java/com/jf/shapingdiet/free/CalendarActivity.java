/*
 * Shows a month calendar that marks training days, diet days, cycle days and today, and lets the
 * user change them. onCreate opens the database, wires the calendar view's listeners and a swipe
 * detector, and jumps to any date passed in the intent. Each onResume calls refreshCalendar, which
 * clears every marker and rebuilds them from database cursors for the visible range.
 * addMarkersFromCursor turns each cursor row into a copy of a prototype marker. showActionDialog
 * offers the actions that apply to the selected day and hands the choice to a dialog listener.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.CycleCalculator;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.NavigationListener;
import com.jf.shapingdiet.free.model.SwipeListener;
import com.jf.shapingdiet.free.model.TrainingCycle;
import com.jf.shapingdiet.free.calendar.CalendarMarker;
import com.jf.shapingdiet.free.calendar.CalendarView;
import com.jf.shapingdiet.free.calendar.CycleDayMarker;
import com.jf.shapingdiet.free.calendar.DietMarker;
import com.jf.shapingdiet.free.calendar.MenstruationMarker;
import com.jf.shapingdiet.free.calendar.TodayMarker;
import com.jf.shapingdiet.free.calendar.TrainingMarker;
import com.jf.shapingdiet.free.usage.ActivityInitializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.acra.ErrorReporter;

public class CalendarActivity extends Activity implements NavigationListener
{
	/**
	 * Package-private, unlike the other fields, and read by refreshCalendar, the swipe handlers
	 * and showDateFromIntent.
	 */
	CalendarView calendarView;
	private SwipeListener touchHandler;
	private ShapingDietDatabase calendarDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_activity);

		new ActivityInitializer(this).initialize();

		// Database
		calendarDatabase = new ShapingDietDatabase(this);
		// Both Exception and Error are caught, shown to the user and reported, and onCreate
		// carries on to set up the view either way.
		try
		{
			this.calendarDatabase.open();
		}
		catch (Exception e)
		{
			Messages.showError(this, e.getMessage());
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
		}
		catch (Error e)
		{
			Messages.showError(this, e.getMessage());
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
		}

		calendarView = (CalendarView) findViewById(R.id.calendar_view);

		View rootView = findViewById(R.id.root);
		// Swipes over the root view are turned into calls to onRightToLeftSwipe and
		// onLeftToRightSwipe on this activity.
		touchHandler = new SwipeListener(rootView, this);

		calendarView.setCalendarUpdateListener(new CalendarUpdateListener(this));
		calendarView.setOpenDiaryListener(new OpenDiaryListener(this));
		calendarView.setCalendarRefreshListener(new CalendarRefreshListener(this));

		// Runs after the view is found and its listeners are set, because it moves the calendar to
		// the given date.
		showDateFromIntent(this.getIntent());
	}

	@Override
	protected void onDestroy()
	{
		this.calendarDatabase.close();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Handles a new intent delivered to this existing instance, so the calendar jumps to its
		// date as well.
		super.onNewIntent(intent);
		this.showDateFromIntent(intent);
	}

	@Override
	protected void onResume()
	{
		// Runs on every return to the screen, so changes made elsewhere, such as in the diary,
		// show up.
		this.refreshCalendar();
		super.onResume();
	}

	/***
	 * Zobrazi prave ten den, o ktory su dane v itente.
	 * 
	 * @param intent
	 */
	private void showDateFromIntent(Intent intent)
	{
		// A missing intent, missing extras or no "date" key leaves the current month as it is; the
		// value must be a serialized Calendar.
		if (intent != null && intent.getExtras() != null)
		{
			if (intent.getExtras().containsKey("date"))
			{
				Calendar date = (Calendar) intent.getExtras().getSerializable("date");
				calendarView.showDate(date.getTimeInMillis());
			}
		}
	}

	/**
	 * Prekresli kalendar.
	 */
	final void refreshCalendar()
	{
		CalendarView mCalendar = this.calendarView;
		// Clearing first keeps repeated refreshes from stacking duplicate markers.
		mCalendar.clearMarkers();

		Calendar mDate = mCalendar.getSelectedDate();
		CycleCalculator cc = new CycleCalculator(this, mDate);
		TrainingCycle tc = new TrainingCycle(this, mDate);

		// Tredning samotneho treningu.
		if (tc.isCycleEnabled())
		{
			long now = Calendar.getInstance().getTimeInMillis();
			long startTime = (mCalendar.getStartDate().getTimeInMillis() > now && mCalendar.getEndDate().getTimeInMillis() < now) ? mCalendar.getStartDate().getTimeInMillis() : now;
			TrainingMarker marker = new TrainingMarker(mCalendar, Calendar.getInstance());
			// Training markers run from startTime to the end of the visible range.
			this.addMarkersFromCursor(tc.getTrainingDays(startTime, mCalendar.getEndDate().getTimeInMillis()), marker);

		}

		// Divider stravy a trenvanie.
		DietMarker dietMarker = new DietMarker(mCalendar, Calendar.getInstance());
		// Diet days are always marked, whether or not the training cycle is enabled.
		addMarkersFromCursor(ShapingDietDatabase.getDietDays(mCalendar.getStartDate().getTimeInMillis(), mCalendar.getEndDate().getTimeInMillis()), dietMarker);

		// Cisla cyklu.
		// Obrazok na zaciatcj mesiacnice.
		DietSettings settings = DietSettings.getInstance(getApplicationContext());
		// Cycle markers appear only when cycle tracking is set to 1.
		if (settings.getCycleTracking() == 1)
		{
			MenstruationMarker menstruationMarker = new MenstruationMarker(mCalendar, Calendar.getInstance());
			addMarkersFromCursor(cc.getMenstruationStartDays(mCalendar.getStartDate().getTimeInMillis(), mCalendar.getEndDate().getTimeInMillis()), menstruationMarker);

			Cursor cursor = ShapingDietDatabase.queryMenstruationRange(mCalendar.getStartDate().getTimeInMillis(), mCalendar.getEndDate().getTimeInMillis());
			cursor.moveToFirst();
			// The do-while reads the first row directly, so the count check guards the empty case.
			if (cursor.getCount() > 0)
			{
				List<CalendarMarker> mensturationList = new ArrayList<CalendarMarker>();
				Calendar calendarDay = Calendar.getInstance();
				int length = 0;
				int day = 0;
				do
				{
					long time = cursor.getLong(cursor.getColumnIndexOrThrow("Time"));
					calendarDay.setTimeInMillis(time);

					// Type 1 starts a new cycle; other records continue the running day count.
					if (cursor.getLong(cursor.getColumnIndexOrThrow("Type")) != 1L && day != 0)
					{
						day++;
					}
					else
					{
						// The first row always lands here because day is still 0, and it takes its
						// position from the calculator. Example with row types 2, 2, 1, 2: if
						// getCycleDay gives 5, the days are 5, 6, then 1 with the length
						// recomputed, then 2. If getCycleDay returns 0, the next row comes back
						// here as well.
						day = day == 0 ? cc.getCycleDay(time) : 1;
						length = cc.getCycleLength(time);
					}

					CycleDayMarker m = new CycleDayMarker(mCalendar, calendarDay, day, length);
					mensturationList.add(m);
				}
				while (cursor.moveToNext());

				CalendarMarker[] m = new CalendarMarker[mensturationList.size()];
				mensturationList.toArray(m);
				mCalendar.addMarkers(m);
			}

			cursor.close();
		}

		// Dnesny den.
		CalendarMarker m[] = new CalendarMarker[1];
		// Today is marked on every refresh, after all the other markers are added.
		m[0] = new TodayMarker(mCalendar, Calendar.getInstance());
		mCalendar.addMarkers(m);
	}

	/**
	 * Adds one copy of the prototype marker for each row's "Time", in a single addMarkers call.
	 * The cursor is closed whether or not it had rows.
	 */
	private void addMarkersFromCursor(Cursor cursor, CalendarMarker marker)
	{
		cursor.moveToFirst();
		if (cursor.getCount() > 0)
		{
			List<CalendarMarker> dates = new ArrayList<CalendarMarker>();
			Calendar date = Calendar.getInstance();
			do
			{
				long time = cursor.getLong(cursor.getColumnIndexOrThrow("Time"));
				date.setTimeInMillis(time);
				// The prototype itself is never placed on the calendar. Each row gets its own
				// clone, so the markers do not share one date.
				CalendarMarker dividerClone = (CalendarMarker) marker.clone();
				dividerClone.setDate(date);
				dates.add(dividerClone);
			}
			while (cursor.moveToNext());

			CalendarMarker[] markers = new CalendarMarker[dates.size()];
			dates.toArray(markers);
			calendarView.addMarkers(markers);
		}
		cursor.close();
	}

	protected final void showActionDialog()
	{
		CalendarView mCalendar = calendarView;
		Calendar currentDate = mCalendar.getSelectedDate();
		CycleCalculator cc = new CycleCalculator(this, currentDate);
		TrainingCycle tc = new TrainingCycle(this, currentDate);
		List<String> list = new ArrayList<String>();

		DietSettings settings = DietSettings.getInstance(getApplicationContext());
		// Each cycle option is added only when the calculator allows it for the selected day.
		if (settings.getCycleTracking() == 1)
		{
			if (cc.canSetBegin())
			{
				list.add(getResources().getString(R.string.set_begin_menstruation));
			}
			if (cc.canUnsetBegin())
			{
				list.add(getResources().getString(R.string.unset_begin_menstruation));
			}
			if (cc.canSetEnd())
			{
				list.add(getResources().getString(R.string.set_end_menstruation));
			}
			if (cc.canUnsetEnd())
			{
				list.add(getResources().getString(R.string.unset_end_menstruation));
			}
		}

		// Exactly one training option is always added, so the dialog is never empty.
		if (!tc.isTrained())
		{
			list.add(getResources().getString(R.string.set_training));
		}
		else
		{
			list.add(getResources().getString(R.string.unset_training));
		}


		CharSequence[] options = new CharSequence[list.size()];
		list.toArray(options);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The listener gets the same options array, so the index it receives can be matched back
		// to its label, along with the selected date and both calculators.
		builder.setItems(options, new MenstruationDialogListener(this, options, cc, currentDate, tc));
		builder.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Every touch goes to the swipe detector before normal dispatch, so a swipe is seen even
		// when a child view handles the touch. A null view is passed.
		this.touchHandler.onTouch(null, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final void onRightToLeftSwipe()
	{
		Button b = (Button) calendarView.findViewById(R.id.next);
		// A swipe clicks the calendar's own next or previous button, so it shares that button's
		// month change.
		b.performClick();
	}

	@Override
	public final void onLeftToRightSwipe()
	{
		Button b = (Button) calendarView.findViewById(R.id.previous);
		b.performClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
		menu.add(0, 2, 0, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 3, 0, R.string.help).setIcon(R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				Intent intent = new Intent(this, DietMain.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing home activity instead of
				// stacking a new one.
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case 2:
				onSearchRequested();
				break;
			case 3:
				intent = new Intent(this, Help.class);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The "page" extra tells Help which page to show.
				intent.putExtra("page", "calendar");
				startActivity(intent);
				break;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
}
