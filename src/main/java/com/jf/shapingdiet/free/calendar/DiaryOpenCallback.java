package com.jf.shapingdiet.free.calendar;

/** Told on a long press of a day; the day is selected first. */
public interface DiaryOpenCallback {
	boolean openFoodDiary();
}
