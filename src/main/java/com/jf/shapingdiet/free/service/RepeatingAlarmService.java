/*
 * Reacts to each repeating alarm by reminding the user to log food. It exits early when the
 * settings report no valid profile or when the hour is outside 13 to 19. It then opens the
 * database and queries diary totals for the current day. If that query returns no rows, it posts a
 * notification that opens FoodDiary. The cursor and database are closed at the end.
 */
package com.jf.shapingdiet.free.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jf.shapingdiet.free.FoodDiary;
import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.acra.ErrorReporter;

/**
 * If user has not entered any food yet, then notify to enter every three hours
 * when day time only started from 13:00
 */
public class RepeatingAlarmService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DietSettings.getInstance(context).hasValidProfile()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // getHours 13 through 19 pass, so an alarm at 19:00 notifies and one at 22:00 returns.
        if (date.getHours() < 13 || date.getHours() > 19) {
            // Do not notify now
            return;
        }

        ShapingDietDatabase database = new ShapingDietDatabase(context);
        // If the database fails to open, the error goes to the crash reporter and no notification
        // is shown.
        try {
            database.open();
        } catch (Exception ex) {
            ErrorReporter.b().a(ex);
            return;
        }
        long time = System.currentTimeMillis();
        // The current time selects the day whose totals are grouped. A count of zero means nothing
        // has been logged for that day.
        Cursor cursor = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(time);

        // The result of moveToFirst is ignored; only getCount decides whether to notify.
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            // no food has been found for today
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Get the notification ready
            int icon = R.drawable.notification;
            CharSequence tickerText = context.getResources().getString(
                    R.string.your_diary);
            long when = System.currentTimeMillis();

            // Get the notification ready
            CharSequence contentTitle = context.getResources().getString(
                    R.string.your_diary);
            CharSequence contentText = DietSettings.getInstance(context)
                    .getNotEatenMessage();
            Intent notificationIntent = new Intent(context, FoodDiary.class);
            // Tapping the notification launches FoodDiary through this PendingIntent, with request
            // code 0 and no flags.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);

            Notification notification = new Notification.Builder(context).setSmallIcon(icon)
                    .setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
                    .setContentText(contentText).setContentIntent(contentIntent).build();
            // FLAG_AUTO_CANCEL removes the notification when it is tapped. DEFAULT_ALL adds the
            // default sound, vibration and lights.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_ALL; // with ringtone
            // A fixed id of 1 makes each reminder replace the previous one instead of stacking.
            notificationManager.notify(1, notification);
        }

        cursor.close();
        database.close();

        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        String message = "Timed alarm onReceive() started at time: "
                + stamp.toString();
    }
}
