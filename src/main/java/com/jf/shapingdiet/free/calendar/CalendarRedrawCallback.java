package com.jf.shapingdiet.free.calendar;

/** Told after the calendar shows another month, so its markers can be drawn again. */
public interface CalendarRedrawCallback {
	void updateCalendar();
}
