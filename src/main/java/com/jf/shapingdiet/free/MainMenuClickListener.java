/*
 * Routes each main-menu button, by view id, to its screen: product and dish categories, food
 * diary, calendar, diet norms, settings and help. Ids not listed do nothing.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {
	private DietMain activity;
	
	MainMenuClickListener(DietMain activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		// Products open CategoryList on the Food_category table with the foods title; the dish
		// button below uses Dishes_category and the dishes title the same way.
		case R.id.btnProducts:

			Intent productsIntent = new Intent(this.activity,
					CategoryList.class);
			productsIntent.putExtra("Table", "Food_category");
			productsIntent.putExtra("CategoryName", activity
					.getResources().getString(R.string.foods));
			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the screen to the front,
			// closing screens above it, instead of stacking a new copy.
			productsIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The data "1" matches what CategoryItemClickListener sets for the same screen.
			productsIntent.setData(Uri.parse("1"));
			this.activity.startActivity(productsIntent);
			break;

		case R.id.btnDishesDiary: {
			Intent categories = new Intent(this.activity, CategoryList.class);
			categories.putExtra("Table", "Dishes_category");
			categories.putExtra("CategoryName", activity
					.getResources().getString(R.string.dishes));
			categories
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			categories.setData(Uri.parse("1"));
			this.activity.startActivity(categories);
			break;
		}
		case R.id.btnFoodDiary: {
			Intent intent = new Intent(this.activity, FoodDiary.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.activity.startActivity(intent);
			break;
		}
		case R.id.btnCalendar:
			Intent calendar = new Intent(this.activity, CalendarActivity.class);
			calendar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.activity.startActivity(calendar);
			break;
		case R.id.btnNormsDiet: {
			Intent diet = new Intent(this.activity, NormsDiet.class);
			diet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.activity.startActivity(diet);
			break;
		}
		case R.id.btnSettings:
			// Settings go through DietMain.openPreferences rather than an intent built here.
			this.activity.openPreferences();
			break;
		case R.id.btnHelp: {
			Intent help = new Intent(this.activity, Help.class);
			help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.activity.startActivity(help);
			break;
		}
		}
	}
}
