/*
 * Turns the help topic chosen on the food details screen into a page key and opens Help with it.
 * owner.owner is the FoodInfo activity held by the long-click listener that built the dialog. The
 * label comparisons use the same string resources that listener used for the menu items.
 */
package com.jf.shapingdiet.free;

import android.content.DialogInterface;
import android.content.Intent;

final class FoodInfoHelpTopicListener implements DialogInterface.OnClickListener
{
	private FoodInfoHelpLongClickListener owner;
	private CharSequence[] menuItems;
	
	FoodInfoHelpTopicListener(FoodInfoHelpLongClickListener owner, CharSequence[] menuItems)
	{
		this.owner = owner;
		this.menuItems= menuItems;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		// Stays empty when no label matches, so Help then receives an empty page key.
		String strHelp = "";         	
       	if (menuItems[item].equals(owner.owner.getResources().getString(R.string.reductions)))
       		strHelp += "reduction";
       	else if (menuItems[item].equals(owner.owner.getResources().getString(R.string.about_fats)))
       		strHelp += "fats";
       	else if (menuItems[item].equals(owner.owner.getResources().getString(R.string.about_monosacchar)))
       		strHelp += "monossahar";
       	else if (menuItems[item].equals(owner.owner.getResources().getString(R.string.about_proteins)))
       		strHelp += "proteins";
       		
       	Intent i = new Intent(owner.owner, Help.class);        	
       	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	i.putExtra("page", strHelp);
		owner.owner.startActivity(i);
	}
}
