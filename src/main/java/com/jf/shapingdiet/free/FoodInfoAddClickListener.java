/*
 * Routes clicks on the food details screen's add button to FoodInfo.addFoodToDiary; clicks on
 * other views are ignored.
 */
package com.jf.shapingdiet.free;

import android.view.View;

final class FoodInfoAddClickListener implements View.OnClickListener {
	private FoodInfo owner;
	
	FoodInfoAddClickListener(FoodInfo owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnAddToDiary :
				owner.addFoodToDiary();
				break;
		}
	}
}
