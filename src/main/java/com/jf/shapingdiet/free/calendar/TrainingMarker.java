/*
 * Draws the theme's training drawable as a square in the cell's lower right corner, 2 px in from
 * both edges.
 */
package com.jf.shapingdiet.free.calendar;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Calendar;

/** The training sign in the cell's lower right corner. */
public final class TrainingMarker extends CalendarMarker {

	public TrainingMarker(CalendarView calendar, Calendar date) {
		super(calendar, date);
	}

	@Override
	void draw(Canvas canvas, Rect cell) {
		// The side is a third of the cell's shorter side. Example: an 80 by 60 cell gets a 20 px
		// square.
		int size = Math.min(cell.width(), cell.height()) / 3;
		calendar.drawInside(canvas, CalendarView.TRAINING, cell.right - size - 2, cell.bottom - size - 2, cell.right - 2, cell.bottom - 2);
	}
}
