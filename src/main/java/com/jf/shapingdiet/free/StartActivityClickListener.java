/*
 * Starts the intent given at construction when its dialog button is clicked, whichever button it
 * is, using the given context.
 */
package com.jf.shapingdiet.free;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class StartActivityClickListener implements DialogInterface.OnClickListener {
	private Context context;
	private Intent intent;
	
	StartActivityClickListener(Context context, Intent intent){
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.startActivity(this.intent);
	}
}
