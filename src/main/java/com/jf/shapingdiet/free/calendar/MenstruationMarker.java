/*
 * Fills a cell with the theme's menstruation drawable. It is inset by 1 px, which leaves the
 * grid's top and left lines uncovered.
 */
package com.jf.shapingdiet.free.calendar;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Calendar;

/** The background of a period's start, recorded or expected. */
public final class MenstruationMarker extends CalendarMarker {

	public MenstruationMarker(CalendarView calendar, Calendar date) {
		super(calendar, date);
	}

	@Override
	void draw(Canvas canvas, Rect cell) {
		calendar.drawInside(canvas, CalendarView.MENSTRUATION, cell.left + 1, cell.top + 1, cell.right - 1, cell.bottom - 1);
	}
}
