package com.jf.shapingdiet.free.model;

import android.util.Log;

/**
 * The app's log, written under one tag unless the caller names another.
 */
public final class LogUtil {
	private static final String TAG = "com.jf.shapingdiet";

	private LogUtil() {
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void error(Throwable thrown) {
		Log.e(TAG, String.valueOf(thrown.getMessage()), thrown);
	}
}
