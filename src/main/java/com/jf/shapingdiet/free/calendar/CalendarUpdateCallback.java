package com.jf.shapingdiet.free.calendar;

/** Told when a day is tapped; the day is selected first. */
public interface CalendarUpdateCallback {
	void refreshCalendar();
}
