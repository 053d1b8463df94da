/*
 * On each update, builds one line of text and sets it on every widget id. The day's targets come
 * from DietSettings and the day's total from a diary query. The database is opened for the query
 * and closed once the cursor is done.
 */
package com.jf.shapingdiet.free.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.model.DietSettings;

import java.util.Calendar;

/**
 * Home screen widget: today's energy total against the day's energy norm, as the diary computes them.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ShapingDietDatabase database = new ShapingDietDatabase(context);
		database.open();
		Calendar today = Calendar.getInstance();
		NutrientValues norms = DietSettings.getInstance(context).getTargetsFor(today);
		Cursor c = ShapingDietDatabase.queryDiaryTotalsForDay(today.getTimeInMillis());
		// A day with no diary row counts as 0.
		float total = c.moveToFirst() ? c.getFloat(c.getColumnIndex("Energy")) : 0;
		c.close();
		database.close();

		// Like the diary, a norm of zero or less is not shown.
		String text = context.getString(R.string.energy) + ": " + String.format("%.0f", total);
		if (norms.getEnergy() > 0) {
			// "%.0f" rounds to whole numbers: a total of 1234.6 against a norm of 1800 reads as
			// the energy label, ": 1235 / 1800", then the unit.
			text += " / " + String.format("%.0f", norms.getEnergy());
		}
		text += context.getString(R.string.kkal);

		// Every instance gets the same text; an empty id array updates nothing.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.widget_text, text);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
