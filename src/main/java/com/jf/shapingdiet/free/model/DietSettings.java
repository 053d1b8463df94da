/*
 * Holds the user's diet profile and nutrient targets, read from default shared preferences, as one
 * lazily created instance. The constructor registers a SettingsChangeListener before loading, so
 * any later preference change reloads every field. getTargetsFor merges targets in priority order:
 * menstruation values, then training values, then the stored daily values, and last the database
 * norms with energy computed from body measures. exceedsLimit compares an amount with those merged
 * targets in the direction set by the target preference.
 */
package com.jf.shapingdiet.free.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;

import java.util.Calendar;

public final class DietSettings {

	private static DietSettings instance;
	
	/**
	 * Replaced by loadPreferences only when a non-null context is passed; the listener, finalize
	 * and getTargetsFor all rely on it.
	 */
	Context context;
	/**
	 * -1 means not set; loadPreferences leaves activityLevel and sex unchanged when the stored
	 * string matches none of the known choices.
	 */
	private int age = -1;
	private int activityLevel = -1;
	private int sex = -1;
	private float waist, weight, growth;
	private ShapingDietDatabase database;
	/**
	 * Each holds -1 for any nutrient whose preference is absent; lookupValues is rebuilt from the
	 * database norms inside getTargetsFor.
	 */
	private NutrientValues dailyValues, atOnceValues, trainingValues, menstruationValues, lookupValues;
	private int target = 0;
	private String userName = "";
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; without
	 * this reference the listener could be collected and reloads would stop.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsChangeListener(this);
	
	private DietSettings(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
		loadPreferences(context);
	}

	protected final void finalize() throws Throwable {
		PreferenceManager.getDefaultSharedPreferences(this.context).unregisterOnSharedPreferenceChangeListener(preferenceListener);
		
		super.finalize();
	}
	
	/**
	 * Not synchronized; the first caller's context is kept, and the context passed on later calls
	 * is not used.
	 */
	public static DietSettings getInstance(Context context) {
		if(DietSettings.instance == null) DietSettings.instance = new DietSettings(context);
		return DietSettings.instance;
	}
	
	public void loadPreferences(Context context) {
		if(context != null) this.context = context;
		
		database = new ShapingDietDatabase(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		age=prefs.getInt("age",-1);
	    
    	String activity = prefs.getString("physical_activity", "");
    	if(activity.equals("minimal")) this.activityLevel = 1;
    	else if(activity.equals("easy")) this.activityLevel = 2;
    	else if(activity.equals("average")) this.activityLevel = 3;
    	else if(activity.equals("heavy")) this.activityLevel = 4;
    	else if(activity.equals("hard")) this.activityLevel = 5;
    	
    	String sex = prefs.getString("sex", "");
    	if(sex.equals("male")) this.sex = 0;
    	else if(sex.equals("female")) this.sex = 1;
    	
    	this.waist = prefs.getFloat("waist", -1);
    	this.weight = prefs.getFloat("weight", -1);
    	this.growth = prefs.getFloat("growth", -1);
    	
    	
    	this.dailyValues = new NutrientValues(null, null, prefs.getFloat("proteins_per_day", -1), prefs.getFloat("fats_per_day", -1), prefs.getFloat("monosacchars_per_day", -1), prefs.getFloat("starch_per_day", -1), prefs.getFloat("ferrum_per_day", -1), prefs.getFloat("vitc_per_day", -1), (float)prefs.getInt("energy_per_day", -1), null);
    	this.atOnceValues = new NutrientValues(null, null, prefs.getFloat("proteins_at_once", -1), prefs.getFloat("fats_at_once", -1), prefs.getFloat("monosacchars_at_once", -1), prefs.getFloat("starch_at_once", -1), prefs.getFloat("ferrum_at_once", -1), prefs.getFloat("vitc_at_once", -1), (float)prefs.getInt("energy_at_once", -1), null);
    	this.trainingValues = new NutrientValues(null, null, prefs.getFloat("proteins_per_trening_day", -1), prefs.getFloat("fats_per_trening_day", -1),  prefs.getFloat("monosacchars_per_trening_day", -1),  prefs.getFloat("starch_per_trening_day", -1),  prefs.getFloat("ferrum_per_trening_day", -1), prefs.getFloat("vitc_per_trening_day", -1),  (float)prefs.getInt("energy_per_trening_day", -1), null);
    	this.menstruationValues = new NutrientValues(null, null, prefs.getFloat("proteins_per_menstruation_day", -1), prefs.getFloat("fats_per_menstruation_day", -1), prefs.getFloat("monosacchars_per_menstruation_day", -1), prefs.getFloat("starch_per_menstruation_day", -1), prefs.getFloat("ferrum_per_menstruation_day", -1), prefs.getFloat("vitc_per_menstruation_day", -1), (float)prefs.getInt("energy_per_menstruation_day", -1), null);
    	
    	String target = prefs.getString("target", "");
    	if(target.equals("lose")) this.target = 0;
    	else if(target.equals("gain")) this.target = 1;
    	
    	this.userName = prefs.getString("user_name", "");
	}
	
	public NutrientValues getAtOnceValues() {
		return atOnceValues;
	}

	public NutrientValues getTrainingValues() {
		return trainingValues;
	}

	public NutrientValues getMenstruationValues() {
		return menstruationValues;
	}
	
	/**
	 * Starts from all -1 and fills each still-missing nutrient from the first source that has it,
	 * returning once all seven are set. Iron and vitamin C have no database fallback, so they stay
	 * -1 unless a stored source supplies them.
	 */
	public NutrientValues getTargetsFor(Calendar date) {
		NutrientValues result = new NutrientValues(null, null, (float)-1, (float)-1, (float)-1, (float)-1, (float)-1, (float)-1, (float)-1, null);
		
		if(sex == 1) {
			CycleCalculator m = new CycleCalculator(context, date);
			
			boolean hasMenstruation = ShapingDietDatabase.hasMenstruationOnDay(date.getTimeInMillis());
			if(hasMenstruation) {
				result.fillMissing(this.menstruationValues);
				
				if(result.hasAllValues()) return result;
			}
		}

		// Constructing a TrainingCycle may also backfill scheduled training days into the database
		// before isTrained is checked.
		TrainingCycle tc = new TrainingCycle(context, date);
		
		if(tc.isTrained()) {
			result.fillMissing(this.trainingValues);
			
			if(result.hasAllValues()) return result;
		}
		
		result.fillMissing(this.dailyValues);
		
		if(result.hasAllValues()) return result;
		
		Cursor cursor = ShapingDietDatabase.queryNorms(activityLevel, sex, age);
		
		NutrientValues norms;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			// body fat share estimated from waist (inches) and weight (pounds)
			float bodyFat = (float)((4.15*(waist*0.393700787)-0.082*(weight*2.20462262)-(sex == 0 ? 98.42 : 76.76))/(weight*2.20462262));
			// Lean mass is weight times (1 - bodyFat). Example: male, waist 80, weight 70 at
			// activity level 3 gives bodyFat about 0.127, lean mass about 61.1, normEnergy about
			// 1690 and energy about 2619.
			float normEnergy = (float)(370+21.6*((1-bodyFat)*weight));
			// The factor is chosen by activityLevel, which loadPreferences sets from 1 to 5; index
			// 0 is never produced by those choices.
			float energy = normEnergy*new float[]{0,1.2f,1.375f,1.55f,1.725f,1.9f}[activityLevel];
			
			lookupValues = new NutrientValues(null, null, cursor.getFloat(cursor.getColumnIndexOrThrow("Proteins")), cursor.getFloat(cursor.getColumnIndexOrThrow("Fats")), cursor.getFloat(cursor.getColumnIndexOrThrow("monosacchar")), cursor.getFloat(cursor.getColumnIndexOrThrow("starch")), null, null, energy, null);
			cursor.close();
			norms = lookupValues;
		}
		else {
			cursor.close();
			norms = null;
		}
		
		// A null norms value makes fillMissing return without changes, leaving any remaining
		// nutrients at -1.
		result.fillMissing(norms);
		
		return result;
	}
	
	public NutrientValues getAtOnceIntake() {
		return atOnceValues;
	}
	
	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}
	
	public int getTarget() {
		return target;
	}
	
	public CharSequence getNotEatenMessage() {
		// The string array is indexed by sex, so this needs sex to be 0 or 1.
		return context.getResources().getStringArray(R.array.you_still_have_not_eaten)[sex];
	}
	
	public int getCycleTracking() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("menstruation_cycle", false) ? 1 : 0;
	}
	
	public boolean hasValidProfile() {
		return age>=0 && sex>=0 && activityLevel>=0 && waist>=0 && weight>=0 ? true : false;
	}
	
	/**
	 * The tolerance comes from the nutrient's position in NutrientValues.getNames(): 0.5 for the
	 * first six, 50 for Energy. Target 0 flags amounts above limit plus tolerance, target 1
	 * amounts below limit minus tolerance, and a negative (unset) limit never flags. Example:
	 * target 0, energy limit 2000, amount 2040 gives false, 2060 gives true.
	 */
	public boolean exceedsLimit(long date, float amount, String nutrient) {
		int index = 0;
		while(index < NutrientValues.getNames().length && !NutrientValues.getNames()[index].equals(nutrient)) index++;
		
		float[] limits = new float[]{0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,50f};
		float range = limits[index];
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		float limit = (float)getTargetsFor(c).getValue(nutrient);
		
		if(target == 0) return amount > limit+range && limit >= 0 ? true : false;
		else if(target == 1) return amount < limit-range && limit >= 0 ? true : false;
		else return false;
	}
	
}
