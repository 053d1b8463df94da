/*
 * Dispatches clicks from the food diary's buttons, by view id, to the FoodDiary activity: day
 * navigation, opening a calendar, adding meals, and marking training or menstruation on the
 * diary's current date. After either mark it refreshes the norms. It then prompts for personal
 * norms when the matching norm set has no positive nutrient value. Time rows and add icons hand
 * their Long view tag back to the diary.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.view.View;

import com.jf.shapingdiet.free.model.CycleCalculator;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.model.TrainingCycle;

import java.io.Serializable;

final class DiaryButtonClickListener implements View.OnClickListener {
	private FoodDiary diary;
	
	DiaryButtonClickListener(FoodDiary diary) {
		this.diary = diary;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSelectPreviousDay:
				diary.goToPreviousDay();
				break;
				
			case R.id.btnSelectDay:
			{
				Intent intent = new Intent(diary, CalendarActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Cloning hands the calendar screen a separate Calendar rather than the diary's
				// own instance.
				intent.putExtra("date", (Serializable) diary.calendar.clone());
				diary.startActivity(intent);
				break;
			}
			
			case R.id.btnSelectNextDay:
				diary.goToNextDay();
				break;

			case R.id.btnAddMeals :
				diary.pickMealTime();
				break;
			case R.id.btnCheckTrening :
			{
				TrainingCycle tCycle = new TrainingCycle(diary, diary.calendar);
				
				// The toggle's state after the click decides the action: checked marks the day
				// trained, unchecked clears it.
				if (diary.trainingToggle.isChecked()) {
					tCycle.markTrained();
				} else {
					tCycle.clearDay();
				}
				
				diary.updateNorms();
				
				DietSettings dSettings = DietSettings.getInstance(diary.getApplicationContext());
				NutrientValues values = dSettings.getTrainingValues();
				
				// Prompts only when all five values (energy, fats, monosaccharides, starch,
				// proteins) are zero or less; a single positive value suppresses the message.
				if (!(values.getEnergy() > 0) && !(values.getFats() > 0) && !(values.getMonosacchars() > 0)
					&& !(values.getStarch() > 0) && !(values.getProteins() > 0))
					Messages.showMessage(diary.getApplicationContext(), R.string.input_personal_norms);
				break;
			}
				
			case R.id.btnCheckMenstruation :
			{
				CycleCalculator cCalc = new CycleCalculator(diary, diary.calendar);
				
				if (diary.menstruationToggle.isChecked()) {
					// Checked marks only this date; unchecked goes through toggleDay on the same
					// date.
					cCalc.markSingleDay(diary.calendar);
				} else {
					cCalc.toggleDay(diary.calendar);
				}
				
				diary.updateNorms();
				
				DietSettings dSettings = DietSettings.getInstance(diary.getApplicationContext());
				NutrientValues values = dSettings.getMenstruationValues();
				
				if (!(values.getEnergy() > 0) && !(values.getFats() > 0) && !(values.getMonosacchars() > 0)
					&& !(values.getStarch() > 0) && !(values.getProteins() > 0))
					Messages.showMessage(diary.getApplicationContext(), R.string.input_personal_norms);
				break;
			}
				
			case R.id.time :
				diary.pickedTime = (Long) v.getTag();
				
				// pickedTime is set first so that dialog 2 can read the chosen time when it is
				// built.
				diary.showDialog(2);
				break;
			
			case R.id.imgAdd :
				diary.showAddMealDialog((Long) v.getTag());
				break;
		}
	}
}
