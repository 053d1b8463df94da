package com.jf.shapingdiet.free.calendar;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;

import java.util.Calendar;

/** A plus in the cell's lower left corner when the day's energy is within the norm, a minus when it is not. */
public final class DietMarker extends CalendarMarker {

	private boolean exceeds;

	public DietMarker(CalendarView calendar, Calendar date) {
		super(calendar, date);
	}

	@Override
	public void setDate(Calendar date) {
		super.setDate(date);
		long time = date.getTimeInMillis();
		Cursor c = ShapingDietDatabase.queryDiaryTotalsForDay(time);
		float energy = c.moveToFirst() ? c.getFloat(c.getColumnIndexOrThrow("Energy")) : 0;
		c.close();
		exceeds = DietSettings.getInstance(calendar.getContext()).exceedsLimit(time, energy, "Energy");
	}

	@Override
	void draw(Canvas canvas, Rect cell) {
		int size = Math.min(cell.width(), cell.height()) / 3;
		calendar.drawInside(canvas, exceeds ? CalendarView.MINUS : CalendarView.PLUS, cell.left + 2, cell.bottom - size - 2, cell.left + size + 2, cell.bottom - 2);
	}
}
