/*
 * Marks a day of the menstrual cycle with a striped band along the top quarter of the cell. The
 * band holds the cycle day and length, drawn in crimson. The text is fixed when the marker is
 * built.
 */
package com.jf.shapingdiet.free.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Calendar;

/** A striped band at the cell's top with "day/length" of the cycle. */
public final class CycleDayMarker extends CalendarMarker {

	private final String text;

	public CycleDayMarker(CalendarView calendar, Calendar date, int day, int length) {
		super(calendar, date);
		this.text = day + "/" + length;
	}

	@Override
	void draw(Canvas canvas, Rect cell) {
		// Example: a cell 80 px high gets a 20 px band, with text 16 px tall on a baseline 16 px
		// below the top.
		int band = cell.height() / 4;
		calendar.drawInside(canvas, CalendarView.STRIPES, cell.left + 1, cell.top + 1, cell.right - 1, cell.top + band);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(calendar.crimsonColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(band * 0.8f);
		canvas.drawText(text, cell.exactCenterX(), cell.top + band * 0.8f, paint);
	}
}
