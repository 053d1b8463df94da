/*
 * Shows one month as a header with a title and previous and next buttons, above a 6 by 7 grid of
 * days drawn by the inner DayGrid. Two Calendar fields hold the state: month is midnight on the
 * 1st of the shown month, and selected is the chosen day. getStartDate derives the grid's first
 * cell from month, and both drawing and touch mapping rely on it. Callers add markers, which are
 * drawn in their day's cell on every redraw. The month buttons fire the redraw callback, so
 * callers can replace the markers for the new range.
 */
package com.jf.shapingdiet.free.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.ThemeAttributes;
import com.jf.shapingdiet.free.model.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month: the previous and next buttons, the month's name and a grid of 6 weeks, with markers
 * drawn on the days' cells. A tap selects a day, a long press selects it and opens its diary.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

	// Indexes into ThemeAttributes.themeAttributeIds.
	static final int PLUS = 0, MINUS = 1, STRIPES = 2, MENSTRUATION = 3, TRAINING = 4, SELECTED = 5, NOTEPAD = 6, FOREGROUND = 7;
	/**
	 * A fixed day length, used only with rounding, so a day lengthened or shortened by a
	 * daylight-saving hour still counts as one.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Holds the seven drawables PLUS through NOTEPAD. The entry at FOREGROUND is read as a color
	 * instead.
	 */
	private final Drawable[] drawables = new Drawable[FOREGROUND];
	final int foregroundColor, greyColor, yellowColor, crimsonColor;
	final float textSize;
	private final Calendar month = Calendar.getInstance();
	private final Calendar selected = Calendar.getInstance();
	private final List<CalendarMarker> markers = new ArrayList<CalendarMarker>();
	private final TextView title;
	private final DayGrid grid;
	private CalendarRedrawCallback updateListener;
	private CalendarUpdateCallback refreshListener;
	private DiaryOpenCallback diaryListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(ThemeAttributes.themeAttributeIds);
		// obtainStyledAttributes returns values in the order of the id array, so index i lines up
		// with the constants above.
		for (int i = 0; i < drawables.length; i++) drawables[i] = a.getDrawable(i);
		foregroundColor = a.getColor(FOREGROUND, Color.BLACK);
		a.recycle();
		greyColor = themeColor(R.attr.ColorGrey);
		yellowColor = themeColor(R.attr.ColorYellow);
		crimsonColor = themeColor(R.attr.ColorCrimson);
		// 14sp converted to pixels. The header height, label sizes and the today disc are all
		// derived from it.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

		LayoutInflater.from(context).inflate(R.layout.calendar_header, this);
		title = (TextView) findViewById(R.id.month_title);
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		grid = new DayGrid(context);
		grid.setBackgroundDrawable(drawables[NOTEPAD]);
		// A height of 0 with weight 1 lets the grid take all the height left under the inflated
		// header.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// selected starts at the current time, so the view opens on the current month with today
		// selected.
		showDate(selected.getTimeInMillis());
	}

	private int themeColor(int attr) {
		TypedArray a = getContext().obtainStyledAttributes(new int[] { attr });
		int color = a.getColor(0, Color.GRAY);
		a.recycle();
		return color;
	}

	/** Selects the day and shows its month. */
	public void showDate(long time) {
		selected.setTimeInMillis(time);
		showMonth(time);
	}

	private void showMonth(long time) {
		// Moving to midnight and then to day 1 gives the first of the month. getStartDate needs
		// that day's weekday.
		month.setTimeInMillis(Messages.dayStart(time));
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The months array is indexed by Calendar.MONTH, where January is 0, so it must hold the
		// twelve names in that order.
		title.setText(getResources().getStringArray(R.array.calendar_months)[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
		grid.invalidate();
	}

	/** The previous or next month. */
	@Override
	public void onClick(View v) {
		Calendar shown = (Calendar) month.clone();
		// month is always the 1st, so adding a month never overflows. For example, the 1st of
		// January plus one month is the 1st of February.
		shown.add(Calendar.MONTH, v.getId() == R.id.next ? 1 : -1);
		showMonth(shown.getTimeInMillis());
		// Only the shown month changes. selected stays on its day even when that day is no longer
		// in the grid.
		if (updateListener != null) updateListener.updateCalendar();
	}

	public Calendar getSelectedDate() {
		// Returns the field itself, so a caller that changes it also changes the selection.
		return selected;
	}

	/** The first day of the grid, at its start. */
	public Calendar getStartDate() {
		Calendar start = (Calendar) month.clone();
		// Steps back to the first weekday. Example: if the 1st is a Wednesday (4) and weeks start
		// on Monday (2), (4 - 2 + 7) % 7 = 2, so the grid starts two days earlier. If the 1st is
		// the first weekday, the offset is 0.
		start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
		return start;
	}

	/** The last day of the grid, at its end. */
	public Calendar getEndDate() {
		Calendar end = getStartDate();
		// Adding 41 to the first cell gives the 42nd cell, and dayEnd includes that whole day in
		// the range.
		end.add(Calendar.DAY_OF_MONTH, 41);
		end.setTimeInMillis(Messages.dayEnd(end.getTimeInMillis()));
		return end;
	}

	public void clearMarkers() {
		markers.clear();
		grid.invalidate();
	}

	public void addMarkers(CalendarMarker[] added) {
		for (CalendarMarker marker : added) markers.add(marker);
		grid.invalidate();
	}

	public void setCalendarUpdateListener(CalendarRedrawCallback listener) {
		this.updateListener = listener;
	}

	public void setCalendarRefreshListener(CalendarUpdateCallback listener) {
		this.refreshListener = listener;
	}

	public void setOpenDiaryListener(DiaryOpenCallback listener) {
		this.diaryListener = listener;
	}

	/** Draws one of the theme's drawables within the bounds. */
	void drawInside(Canvas canvas, int index, int left, int top, int right, int bottom) {
		Drawable d = drawables[index];
		// A drawable the theme does not define is skipped without drawing.
		if (d == null) return;
		d.setBounds(left, top, right, bottom);
		d.draw(canvas);
	}

	/** The grid's cell of the day, -1 when the day is not shown. */
	private int cellOf(long time) {
		// Rounding the millisecond difference by DAY turns 23- or 25-hour gaps into whole days.
		// Example: a gap of 3 days and 1 hour gives 3.04, which rounds to cell 3. Valid cells are
		// 0 to 41.
		int cell = Math.round((float) (Messages.dayStart(time) - getStartDate().getTimeInMillis()) / DAY);
		return cell >= 0 && cell < 42 ? cell : -1;
	}

	private final class DayGrid extends View {

		private final GestureDetector gestures;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Rect cell = new Rect();

		DayGrid(Context context) {
			super(context);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Accepting the down event keeps the detector receiving the rest of the
					// gesture. Without it, taps and long presses would not be reported.
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// select returns false for touches in the weekday header, so the listener is
					// not called for them.
					if (select(e) && refreshListener != null) refreshListener.refreshCalendar();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// The long-pressed day is selected before the diary opens, so the listener can
					// read it from getSelectedDate.
					if (select(e) && diaryListener != null) diaryListener.openFoodDiary();
				}
			});
			// Every tap counts, also the second of two quick ones.
			gestures.setOnDoubleTapListener(null);
		}

		private float headerHeight() {
			return textSize * 1.6f;
		}

		private void cellBounds(int index) {
			// Columns split the width into 7, and rows split the height below the header into 6.
			// Example: index 9 falls in column 2, row 1.
			float w = getWidth() / 7f, h = (getHeight() - headerHeight()) / 6f, top = headerHeight();
			cell.set(Math.round(index % 7 * w), Math.round(top + index / 7 * h), Math.round((index % 7 + 1) * w), Math.round(top + (index / 7 + 1) * h));
		}

		private boolean select(MotionEvent e) {
			if (e.getY() < headerHeight()) return false;
			// Clamping handles touches on the right or bottom edge, where x * 7 / width can reach
			// 7.
			int column = Math.min(6, (int) (e.getX() * 7 / getWidth()));
			int row = Math.min(5, (int) ((e.getY() - headerHeight()) * 6 / (getHeight() - headerHeight())));
			Calendar day = getStartDate();
			day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
			// Only the date fields are set and the time of day is kept. cellOf uses dayStart, so
			// the time does not affect the cell.
			selected.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			invalidate();
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return gestures.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			String[] weekDays = getResources().getStringArray(R.array.calendar_week_days);
			Calendar day = getStartDate();
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize * 0.9f);
			paint.setColor(foregroundColor);
			for (int i = 0; i < 7; i++) {
				// The weekday array must start with Sunday, because getFirstDayOfWeek is 1 for
				// Sunday. If weeks start on Monday (2), indexes run 1 to 6 and then 0.
				canvas.drawText(weekDays[(day.getFirstDayOfWeek() - 1 + i) % 7], (i + 0.5f) * getWidth() / 7f, textSize * 1.2f, paint);
			}
			paint.setColor(greyColor);
			for (int i = 0; i < 42; i++) {
				cellBounds(i);
				// Only the top and left edges are drawn. Neighbouring cells draw the shared right
				// and bottom edges.
				canvas.drawLine(cell.left, cell.top, cell.right, cell.top, paint);
				canvas.drawLine(cell.left, cell.top, cell.left, cell.bottom, paint);
			}
			// Markers are drawn after the grid lines but before the day numbers, so discs and
			// backgrounds stay behind the numbers.
			for (CalendarMarker marker : markers) {
				int index = cellOf(marker.date.getTimeInMillis());
				if (index < 0) continue;
				cellBounds(index);
				marker.draw(canvas, cell);
			}
			paint.setTextSize(textSize);
			for (int i = 0; i < 42; i++) {
				cellBounds(i);
				// Days from the neighbouring months are shown in grey.
				paint.setColor(day.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? foregroundColor : greyColor);
				canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cell.exactCenterX(), cell.exactCenterY() + textSize / 3, paint);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The selection drawable is painted last, over the number and the markers, and only
			// when the selected day is in the grid.
			int index = cellOf(selected.getTimeInMillis());
			if (index >= 0) {
				cellBounds(index);
				drawInside(canvas, SELECTED, cell.left, cell.top, cell.right, cell.bottom);
			}
		}
	}
}
