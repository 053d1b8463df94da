/*
 * Handles link and error events for the Help WebView. A mailto link becomes an ACTION_SEND email
 * intent, with to, subject and body filled from the link, plus cc when present. Other links keep
 * the default handling. Load errors are shown as a message prefixed with errorPrefix.
 */
package com.jf.shapingdiet.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jf.shapingdiet.free.model.Messages;

final class HelpWebViewClient extends WebViewClient {
	private Help help;
	private String errorPrefix;
	
	HelpWebViewClient(Help help, String errorPrefix) {
		super();
		this.help = help;
		this.errorPrefix = errorPrefix;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
	        if (url.startsWith("mailto:")) {
	        	MailTo mTo = MailTo.parse(url);
	        	
	        	Intent i = new Intent(Intent.ACTION_SEND);
	        	
	        	i.setType("plain/text");
	        	
	        	i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mTo.getTo()});
	        	i.putExtra(android.content.Intent.EXTRA_SUBJECT, mTo.getSubject());
	        	if (mTo.getCc() != null) i.putExtra(android.content.Intent.EXTRA_CC, new String[] {mTo.getCc()});
	        	i.putExtra(android.content.Intent.EXTRA_TEXT, mTo.getBody());
			    
			    help.startActivity(i);
			    
			    // After the mail goes to another app the page reloads, and returning true keeps
			    // the WebView from loading the mailto URL itself.
			    view.reload();
			    return true;
	        }
	    } catch (ActivityNotFoundException s) {
	    	s.printStackTrace();
	    }
		return super.shouldOverrideUrlLoading(view, url);
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Messages.showMessage(help.getApplicationContext(), errorPrefix + " " + description);
	}
}
