/*
 * Stand-in for ACRA's error reporter: b() and getInstance() give the one reporter, c() checks for
 * pending reports (none are kept), a(Throwable) logs the throwable.
 */
package org.acra;

import android.app.Application;
import android.util.Log;

public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private Application application;

    private ErrorReporter() {
    }

    public static ErrorReporter b() {
        return INSTANCE;
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    /** Checks for reports left by an earlier run; this stand-in keeps none. */
    public void c() {
    }

    /** Reports a caught throwable: here it is written to the log. */
    public void a(Throwable throwable) {
        String tag = application == null ? "ErrorReporter" : application.getPackageName();
        Log.e(tag, "caught", throwable);
    }
}
