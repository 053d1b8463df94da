/*
 * Schedules a repeating wake-up broadcast to RepeatingAlarmService, every three hours from the
 * next of 13:00, 16:00 or 19:00. onCreate builds the PendingIntent and sets the alarm. onDestroy
 * rebuilds an equal PendingIntent with the same request code and cancels it. The two intents must
 * stay identical for the cancel to match.
 */
package com.jf.shapingdiet.free.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class IntrusiveService extends Service {

    private AlarmManager alarmManager;
    /**
     * Must be the same in onCreate and onDestroy, because AlarmManager cancels by matching an
     * equivalent PendingIntent.
     */
    private int requestCode = 11223344;

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, requestCode,
                new Intent(this, RepeatingAlarmService.class), 0);

        // Set first alarm at next time from 13:00, 16:00, 19:00
        Date date;
        Calendar cal = Calendar.getInstance();
        // getTime returns a Date snapshot, so setHours below changes only date and not cal. For
        // example, 14:25 becomes 16:25, then 16:00:00 after the minutes and seconds are cleared.
        date = cal.getTime();
        if (date.getHours() < 13) {
            date.setHours(13);
        } else if (date.getHours() < 16) {
            date.setHours(16);
        } else if (date.getHours() < 19) {
            date.setHours(19);
        } else if (date.getHours() >= 19) {
            // Start next day
            cal.add(Calendar.DAY_OF_YEAR, 1);
            // After 19:00, the calendar moves to 13 o'clock on the next day; the minutes and
            // seconds are zeroed on the resulting Date below.
            cal.set(Calendar.HOUR_OF_DAY, 13);
            date = cal.getTime();
        }
        date.setMinutes(0);
        date.setSeconds(0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 1000 * 60 * 60 * 3 = 10,800,000 ms, or three hours, so the alarm fires at 13, 16, 19,
        // 22, 1 and so on. The receiver ignores the hours outside its window.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(),
                1000 * 60 * 60 * 3, pIntent);

        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        String message = "AlarmManger started at " + stamp.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (alarmManager != null) {
            Intent intent = new Intent(this, RepeatingAlarmService.class);
            alarmManager.cancel(PendingIntent.getBroadcast(this, requestCode,
                    intent, 0));
        }
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        String message = "Service onDestroy(). Stop AlarmManager at " + stamp.toString();
    }

}
