/*
 * Application subclass that calls ACRA.init on the application object before the base onCreate, so
 * crash reporting is set up from the start.
 */
package com.jf.shapingdiet.free;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.c.a;

@a(a = "YOUR_ACRA_FORM_KEY",
        t = {"-d","-v","time","com.jf.shapingdiet:V","*:S"})
public class DietApp extends Application {

	@Override
	public void onTerminate() {
        super.onTerminate();
	}
	
	@Override
	public void onCreate() {

		ACRA.init(this);
		ErrorReporter.b().c();
		
		super.onCreate();
	}
	
	
}
