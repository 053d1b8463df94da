/*
 * Opens the food or dish category list for the row tapped in TablesList, passing on the caller's
 * extras so the add flag and entry time survive.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	private TablesList list;
	
	CategoryItemClickListener(TablesList l){
		list = l;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The ArrayAdapter in TablesList uses the position as id, so id 0 is the first row, food.
		boolean isFood = (id == 0);					
		
		Intent addFromTable = new Intent(list, CategoryList.class);
		addFromTable.putExtra("Table",
				isFood ? "Food_category" : "Dishes_category");
		addFromTable.putExtra("CategoryName",
				isFood ? list.getResources().getString(
						R.string.foods) : list.getResources()
						.getString(R.string.dishes));
		addFromTable.setData(Uri.parse("1"));
		
		if (list.getIntent().getExtras() != null) {
			addFromTable.putExtras(list.getIntent().getExtras());
		}
		
		list.startActivityForResult(addFromTable, 0);					
	}
}
