/*
 * Stand-in for the ACRA crash reporter, which no package registry serves in this form: it only
 * hands out the one ErrorReporter; nothing is sent anywhere.
 */
package org.acra;

import android.app.Application;

public final class ACRA {

    private ACRA() {
    }

    public static void init(Application application) {
        ErrorReporter.b().setApplication(application);
    }
}
