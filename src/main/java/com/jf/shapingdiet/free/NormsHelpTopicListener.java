/*
 * Turns the help topic chosen from the diary's help dialog into a page key and opens Help with it.
 * Labels are matched against string resources read through owner.diary, which is also the activity
 * that starts Help. No match leaves the key empty.
 */
package com.jf.shapingdiet.free;

import android.content.DialogInterface;
import android.content.Intent;

final class NormsHelpTopicListener implements DialogInterface.OnClickListener
{
	private DiaryHelpLongClickListener owner;
	private CharSequence[] menuItems;
	
	NormsHelpTopicListener(DiaryHelpLongClickListener owner, CharSequence[] menuItems)
	{
		this.owner = owner;
		this.menuItems= menuItems;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		String _strHelp = "";   
		if (menuItems[item].equals(owner.diary.getResources().getString(R.string.reductions)))
		   	_strHelp += "reduction";
		else if (menuItems[item].equals(owner.diary.getResources().getString(R.string.about_fats)))
		   	_strHelp += "fats";
		else if (menuItems[item].equals(owner.diary.getResources().getString(R.string.about_monosacchar)))
		   	_strHelp += "monossahar";
		else if (menuItems[item].equals(owner.diary.getResources().getString(R.string.about_proteins)))
		   	_strHelp += "proteins";
		
		Intent i = new Intent(owner.diary, Help.class);	   		
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("page", _strHelp);
		owner.diary.startActivity(i);
	}
}
