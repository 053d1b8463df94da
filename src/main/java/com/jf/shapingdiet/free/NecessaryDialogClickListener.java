/*
 * Shows the it_necessary_for_diary message when its dialog button is clicked; the button index is
 * not checked.
 */
package com.jf.shapingdiet.free;

import android.content.Context;
import android.content.DialogInterface;

import com.jf.shapingdiet.free.model.Messages;

final class NecessaryDialogClickListener implements DialogInterface.OnClickListener {
	private Context context;
	
	NecessaryDialogClickListener(Context context){
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Messages.showMessage(context, R.string.it_necessary_for_diary);
	}
}
