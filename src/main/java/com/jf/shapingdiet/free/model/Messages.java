package com.jf.shapingdiet.free.model;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Short messages to the user, and the bounds of a local day.
 */
public final class Messages {

	private Messages() {
	}

	public static void showError(Context context, String message) {
		LogUtil.error(message);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showWarning(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int resourceId) {
		showMessage(context, context.getString(resourceId));
	}

	/** The first millisecond of the local day that holds time. */
	public static long dayStart(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/** The last millisecond of the local day that holds time. */
	public static long dayEnd(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(dayStart(time));
		day.add(Calendar.DAY_OF_YEAR, 1);
		return day.getTimeInMillis() - 1;
	}
}
