/*
 * Forwards WebView loading progress to the owning activity's progress bar.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HelpProgressClient extends WebChromeClient {
	private Help help;
	private Activity activity;
	
	HelpProgressClient(Help help, Activity activity) {
		super();
		this.help = help;
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// WebView reports 0 to 100 while the window progress scale runs to 10000, so 50 becomes
		// 5000.
		this.activity.setProgress(newProgress * 100);
	}
}
