package com.jf.shapingdiet.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app keeps its open database and its settings in static fields, which outlive a test in one
 * JVM, and a start-up task of one test may still be running when the next begins. Each test class
 * calls reset() before and after each test.
 */
final class AppStatics {

    private AppStatics() {
    }

    /** Lets the database tasks started so far finish, on their thread and on the main one. */
    static void finishTasks() throws InterruptedException {
        // They run one after another: once this one has run, the earlier ones are done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() throws Exception {
        finishTasks();
        if (ShapingDietDatabase.getDatabase() != null) {
            ShapingDietDatabase.getDatabase().close();
        }
        set(ShapingDietDatabase.class, "database", null);
        set(ShapingDietDatabase.class, "openCount", 0);
        set(DietSettings.class, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
