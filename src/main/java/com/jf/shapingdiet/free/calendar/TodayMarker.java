/*
 * Draws a yellow disc centred in the cell. Its radius equals the calendar's text size, so it
 * surrounds the day number, which is drawn after the markers.
 */
package com.jf.shapingdiet.free.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Calendar;

/** A yellow disc behind the day's number. */
public final class TodayMarker extends CalendarMarker {

	public TodayMarker(CalendarView calendar, Calendar date) {
		super(calendar, date);
	}

	@Override
	void draw(Canvas canvas, Rect cell) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(calendar.yellowColor);
		canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), calendar.textSize, paint);
	}
}
