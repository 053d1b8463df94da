/*
 * Maps the help topic picked from a dialog to a page key and opens the Help screen with it in the
 * "page" extra. The picked label is compared with the owner's localized strings, and Help is
 * launched from the owner's dish activity. An unmatched label sends an empty page key.
 */
package com.jf.shapingdiet.free;

import android.content.DialogInterface;
import android.content.Intent;

final class DiaryHelpTopicListener implements DialogInterface.OnClickListener
{
	private DishInfoHelpListener owner;
	private CharSequence[] menuItems;
	
	DiaryHelpTopicListener(DishInfoHelpListener owner, CharSequence[] menuItems)
	{
		this.owner = owner;
		this.menuItems= menuItems;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		String strHelp = "";         	
       	if (menuItems[item].equals(owner.dish.getResources().getString(R.string.reductions)))
       		strHelp += "reduction";
       	else if (menuItems[item].equals(owner.dish.getResources().getString(R.string.about_fats)))
       		strHelp += "fats";
       	else if (menuItems[item].equals(owner.dish.getResources().getString(R.string.about_monosacchar)))
       		strHelp += "monossahar";
       	else if (menuItems[item].equals(owner.dish.getResources().getString(R.string.about_proteins)))
       		strHelp += "proteins";
       		
       	Intent i = new Intent(owner.dish, Help.class);        	
       	// SINGLE_TOP with CLEAR_TOP reuses a Help screen already in the task instead of stacking
       	// another one.
       	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	i.putExtra("page", strHelp);
		owner.dish.startActivity(i);
	}
}
