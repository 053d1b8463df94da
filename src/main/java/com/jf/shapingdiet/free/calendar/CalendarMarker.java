/*
 * A mark tied to one day of a CalendarView. The view maps the marker's date to a grid cell and
 * calls draw with that cell's bounds on each redraw.
 */
package com.jf.shapingdiet.free.calendar;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Calendar;

/** A mark drawn on the cell of its day. */
public abstract class CalendarMarker implements Cloneable {

	protected final CalendarView calendar;
	protected Calendar date;

	public CalendarMarker(CalendarView calendar, Calendar date) {
		this.calendar = calendar;
		// The date is cloned here and in setDate, so later changes to the caller's Calendar do not
		// move the marker.
		this.date = (Calendar) date.clone();
	}

	public void setDate(Calendar date) {
		this.date = (Calendar) date.clone();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	abstract void draw(Canvas canvas, Rect cell);
}
