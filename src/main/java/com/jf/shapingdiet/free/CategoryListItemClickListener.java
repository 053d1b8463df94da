/*
 * Drills one level down a category tree when a row is tapped. It reads the row's code range from
 * the activity's shared cursor, works out the next level from the intent's data string, and
 * queries that range at the new level. An empty result opens the meal list, otherwise another
 * category list. The new screen inherits the current extras plus the range, the category name and
 * the new level.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;

final class CategoryListItemClickListener implements AdapterView.OnItemClickListener {
	private CategoryList activity;
	
	CategoryListItemClickListener(CategoryList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads the activity's cursor at the clicked row.
		activity.cursor.moveToPosition(position);
		String codeFirst = activity.cursor.getString(activity.cursor.getColumnIndex("Code_first"));			
		String codeLast = activity.cursor.getString(activity.cursor.getColumnIndex("Code_last"));
		// The level travels as the intent's data string, so "2" becomes "3"; a missing or
		// non-numeric data string makes parseInt throw.
		String newLevelString = "" + (Integer.parseInt(activity.getIntent().getDataString()) + 1);
		
		Cursor cur;
		
		// Only a "Table" extra equal to "Food_category" selects food categories; any other value
		// queries dish categories.
		if (activity.getIntent().getExtras().getString("Table").equals("Food_category"))
			cur = ShapingDietDatabase.queryFoodCategoriesInRange(codeFirst, codeLast, "" + newLevelString);
		else cur = ShapingDietDatabase.queryDishCategoriesInRange(codeFirst, codeLast, "" + newLevelString);
		
		activity.startManagingCursor(cur);
		
		Intent i;
		
		// No deeper level means the meals themselves are listed
		if (cur.getCount() == 0) {
			i = new Intent(activity, MealList.class);
		} else {
			i = new Intent(activity, CategoryList.class);
		}
		
		if (activity.getIntent().getExtras() != null) {
			i.putExtras(activity.getIntent().getExtras());
		}
		
	    i.putExtra("Code_first", codeFirst);
	    i.putExtra("Code_last", codeLast);
	    i.putExtra("CategoryName", activity.cursor.getString(activity.cursor.getColumnIndex("Name")));
	    i.setData(Uri.parse(newLevelString));
	    
	    activity.startActivityForResult(i, 0);
	}
}
