package com.jf.shapingdiet.free.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The menstrual cycle over the Menstruation table: Type 1 starts a period, 2 ends it, 0 is a day
 * between.
 */
public final class CycleCalculator {

	private static final int DEFAULT_LENGTH = 28;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private ShapingDietDatabase database;
	private Calendar date;

	public CycleCalculator(Context context, Calendar date) {
		this.database = new ShapingDietDatabase(context);
		this.date = (Calendar) date.clone();
	}

	public void markPeriodStart(Calendar day) {
		database.markMenstruationStart(day.getTimeInMillis());
	}

	/** Marks the day as the period's end and the days since the period's start as days between. */
	public void recalculateCycle(Calendar day) {
		long start = previousStart(day.getTimeInMillis());
		if (start != 0) {
			Calendar between = Calendar.getInstance();
			between.setTimeInMillis(start);
			between.add(Calendar.DAY_OF_YEAR, 1);
			while (between.getTimeInMillis() < Messages.dayStart(day.getTimeInMillis())) {
				database.markMenstruationNone(between.getTimeInMillis());
				between.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		database.markMenstruationEnd(day.getTimeInMillis());
	}

	/** Takes back recalculateCycle: clears the end and the days since the period's start. */
	public void recalculateFrom(Calendar day) {
		long start = previousStart(day.getTimeInMillis());
		Cursor c = ShapingDietDatabase.queryMenstruationRange(start == 0 ? day.getTimeInMillis() : Messages.dayEnd(start) + 1, day.getTimeInMillis());
		while (c.moveToNext()) {
			ShapingDietDatabase.clearMenstruationDay(c.getLong(c.getColumnIndexOrThrow("Time")));
		}
		c.close();
	}

	/** Removes the period begun on the day, through its end. */
	public static void removeEntriesAfter(Calendar day) {
		Cursor c = ShapingDietDatabase.queryMenstruationRange(day.getTimeInMillis(), Long.MAX_VALUE / 2);
		while (c.moveToNext()) {
			int type = c.getInt(c.getColumnIndexOrThrow("Type"));
			if (type == 1 && c.getPosition() > 0) break;
			ShapingDietDatabase.clearMenstruationDay(c.getLong(c.getColumnIndexOrThrow("Time")));
			if (type == 2) break;
		}
		c.close();
	}

	public void markSingleDay(Calendar day) {
		database.markMenstruationNone(day.getTimeInMillis());
	}

	public void toggleDay(Calendar day) {
		if (ShapingDietDatabase.hasMenstruationOnDay(day.getTimeInMillis())) {
			ShapingDietDatabase.clearMenstruationDay(day.getTimeInMillis());
		} else {
			markSingleDay(day);
		}
	}

	public boolean canSetBegin() {
		return isFree() && !(previousStart(date.getTimeInMillis()) != 0 && periodEnd() != 0);
	}

	public boolean canUnsetBegin() {
		return ShapingDietDatabase.getMenstruationTypeOnDay(date.getTimeInMillis()) == 1;
	}

	public boolean canSetEnd() {
		long start = previousStart(date.getTimeInMillis());
		long end = firstLong(ShapingDietDatabase.queryNextMenstruationEnd(start));
		return isFree() && start != 0 && periodEnd() == 0 && (end == 0 || end >= Messages.dayStart(date.getTimeInMillis()));
	}

	public boolean canUnsetEnd() {
		return ShapingDietDatabase.getMenstruationTypeOnDay(date.getTimeInMillis()) == 2;
	}

	/** The day of the cycle, 1 on a start day; 0 before the first start. */
	public int getCycleDay(long time) {
		long start = cycleStart(time);
		return start == 0 ? 0 : days(start, time) + 1;
	}

	/** Days from the cycle's start to the next start; without one, the mean of the recorded cycles, or 28. */
	public int getCycleLength(long time) {
		List<Long> starts = starts();
		long start = cycleStart(time);
		for (long next : starts) {
			if (start != 0 && next > Messages.dayEnd(start)) return days(start, next);
		}
		if (starts.size() < 2) return DEFAULT_LENGTH;
		return Math.round((float) days(starts.get(0), starts.get(starts.size() - 1)) / (starts.size() - 1));
	}

	/** Recorded starts in the range and, after the last one, the expected starts every cycle length. */
	public Cursor getMenstruationStartDays(long startDate, long endDate) {
		MatrixCursor result = new MatrixCursor(new String[] { "Time" });
		for (long start : starts()) {
			if (start >= Messages.dayStart(startDate) && start <= Messages.dayEnd(endDate)) result.addRow(new Object[] { start });
		}
		long last = ShapingDietDatabase.getLastMenstruationStart();
		if (last != 0) {
			int length = getCycleLength(last);
			Calendar expected = Calendar.getInstance();
			expected.setTimeInMillis(last);
			expected.add(Calendar.DAY_OF_YEAR, length);
			while (expected.getTimeInMillis() <= Messages.dayEnd(endDate)) {
				if (expected.getTimeInMillis() >= Messages.dayStart(startDate)) result.addRow(new Object[] { expected.getTimeInMillis() });
				expected.add(Calendar.DAY_OF_YEAR, length);
			}
		}
		return result;
	}

	/** No start or end on the selected day. */
	private boolean isFree() {
		int type = ShapingDietDatabase.getMenstruationTypeOnDay(date.getTimeInMillis());
		return type != 1 && type != 2;
	}

	/** The end of the period begun before the selected day, when it is on or after that day; else 0. */
	private long periodEnd() {
		long start = previousStart(date.getTimeInMillis());
		long end = firstLong(ShapingDietDatabase.queryNextMenstruationEnd(start));
		if (end == 0 || end < Messages.dayStart(date.getTimeInMillis())) return 0;
		for (long other : starts()) {
			if (other > Messages.dayEnd(start) && other < end) return 0;
		}
		return end;
	}

	private long cycleStart(long time) {
		return ShapingDietDatabase.getMenstruationTypeOnDay(time) == 1 ? time : previousStart(time);
	}

	private static long previousStart(long time) {
		return firstLong(ShapingDietDatabase.queryPreviousMenstruationStart(time));
	}

	private static long firstLong(Cursor c) {
		long result = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
		c.close();
		return result;
	}

	private static List<Long> starts() {
		List<Long> result = new ArrayList<Long>();
		Cursor c = ShapingDietDatabase.queryMenstruationRange(0, Long.MAX_VALUE / 2);
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndexOrThrow("Type")) == 1) result.add(c.getLong(c.getColumnIndexOrThrow("Time")));
		}
		c.close();
		return result;
	}

	private static int days(long from, long to) {
		return Math.round((float) (Messages.dayStart(to) - Messages.dayStart(from)) / DAY);
	}
}
