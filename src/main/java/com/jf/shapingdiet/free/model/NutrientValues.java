/*
 * Carries one set of nutrient amounts plus a portion weight, name and id, used both for food
 * entries and for targets. Values pass to and from Bundle under the same keys that getNames() and
 * getValue use, and -1 marks an amount as unset. fillMissing merges sources by filling only
 * amounts still at or below zero, and scaleToWeight rescales every amount proportionally.
 */
package com.jf.shapingdiet.free.model;

import android.os.Bundle;

public final class NutrientValues {
	
	/**
	 * Boxed so the ten-argument constructor can take null for amounts a source lacks;
	 * hasAllValues, toBundle and the arithmetic in scaleToWeight unbox them.
	 */
	private Float proteins, fats, monosacchars, starch, iron, vitaminC, energy, weight;
	private String name;
	private Long id;
	
	/**
	 * Order matches the limits array in DietSettings.exceedsLimit, where the last entry, Energy,
	 * gets the larger tolerance.
	 */
	private static String[] names = new String[]{"Proteins", "Fats", "monosacchar", "starch", "iron", "VitaminC", "Energy"};
	
	public NutrientValues() {
		proteins = (float)0;
		fats = (float)0;
		monosacchars = (float)0;
		starch = (float)0;
		iron = (float)0;
		vitaminC = (float)0;
		energy = (float)0;
		weight = (float)0;
		name = "";
		id = (long)0;
	}
	
	/**
	 * Bundle lookups for missing keys give 0 for numbers and null for the name.
	 */
	private NutrientValues(Bundle bundle) {
		id = bundle.getLong("_id");
		name = bundle.getString("Name");
		proteins = bundle.getFloat("Proteins");
		fats = bundle.getFloat("Fats");
		monosacchars = bundle.getFloat("monosacchar");
		starch = bundle.getFloat("starch");
		iron = bundle.getFloat("iron");
		vitaminC = bundle.getFloat("VitaminC");
		energy = bundle.getFloat("Energy");
		weight = bundle.getFloat("Weight");
	}

	public NutrientValues(Long id, String name, Float proteins, Float fats, Float monosacchars, Float starch, Float iron, Float vitaminC, Float energy, Float weight) {
		this.proteins = proteins;
		this.fats = fats;
		this.monosacchars = monosacchars;
		this.starch = starch;
		this.iron = iron;
		this.vitaminC = vitaminC;
		this.energy = energy;
		this.weight = weight;
		this.name = name;
		this.id = id;
	}
	
	public static NutrientValues fromBundle(Bundle bundle) {
		return new NutrientValues(bundle);
	}
	
	/**
	 * Every amount is multiplied by newWeight over the old weight before weight itself is
	 * replaced, so weight must be updated last. Example: proteins 20 at weight 100 scaled to 150
	 * become 30. A zero old weight gives infinity or NaN in float division instead of an
	 * exception.
	 */
	public void scaleToWeight(Float newWeight) {
		this.proteins = this.proteins*newWeight/this.weight;
		
		this.fats = this.fats*newWeight/this.weight;
		
		this.monosacchars = this.monosacchars*newWeight/this.weight;
		
		this.starch = this.starch*newWeight/this.weight;
		
		this.iron = this.iron*newWeight/this.weight;
		
		this.vitaminC = this.vitaminC*newWeight/this.weight;
		
		this.energy = this.energy*newWeight/this.weight;
		
		this.weight = newWeight;
	}
	
	/**
	 * Every field must be non-null, since each put call unboxes it.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("_id", id);
		bundle.putString("Name", name);
		bundle.putFloat("Proteins", proteins);
		bundle.putFloat("Fats", fats);
		bundle.putFloat("monosacchar", monosacchars);
		bundle.putFloat("starch", starch);
		bundle.putFloat("iron", iron);
		bundle.putFloat("VitaminC", vitaminC);
		bundle.putFloat("Energy", energy);
		bundle.putFloat("Weight", weight);
		
		return bundle;
	}

	/**
	 * Weight is not checked, and zero counts as set here, unlike in fillMissing.
	 */
	public boolean hasAllValues() {
		return proteins >= 0 && fats >= 0 && monosacchars >= 0 && starch >= 0 && iron >= 0 && vitaminC >= 0 && energy >= 0;
	}
	
	/**
	 * An own amount at or below zero counts as missing and is replaced only by a non-null,
	 * non-negative alternate, so earlier calls take priority. Example: own fats -1 with alternate
	 * 60 become 60, own fats 45 stay 45, and own 0 with alternate 0 stays 0.
	 */
	public void fillMissing(NutrientValues alternateValues) {
		if(alternateValues == null) return;
		
		if(alternateValues.proteins != null && alternateValues.proteins >= 0 && proteins <= 0) proteins = alternateValues.proteins;
		if(alternateValues.fats != null && alternateValues.fats >= 0 && fats <= 0) fats = alternateValues.fats;
		if(alternateValues.monosacchars != null && alternateValues.monosacchars >= 0 && monosacchars <= 0) monosacchars = alternateValues.monosacchars;
		if(alternateValues.starch != null && alternateValues.starch >= 0 && starch <= 0) starch = alternateValues.starch;
		if(alternateValues.iron != null && alternateValues.iron >= 0 && iron <= 0) iron = alternateValues.iron;
		if(alternateValues.vitaminC != null && alternateValues.vitaminC >= 0 && vitaminC <= 0) vitaminC = alternateValues.vitaminC;
		if(alternateValues.energy != null && alternateValues.energy >= 0 && energy <= 0) energy = alternateValues.energy;
		if(alternateValues.weight != null && alternateValues.weight >= 0 && weight <= 0) weight = alternateValues.weight;
	}

	public Float getProteins() {
		return proteins;
	}

	public Float getFats() {
		return fats;
	}

	public Float getMonosacchars() {
		return monosacchars;
	}

	public Float getStarch() {
		return starch;
	}

	public Float getIron() {
		return iron;
	}

	public Float getVitaminC() {
		return vitaminC;
	}

	public Float getEnergy() {
		return energy;
	}

	public Float getWeight() {
		return weight;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Accepts exactly the seven keys in names; any other string, including Weight, throws
	 * IllegalStateException.
	 */
	public Float getValue(String nutrient) {
		if(nutrient.equals("Proteins")) return getProteins();
		else if(nutrient.equals("Fats")) return getFats();
		else if(nutrient.equals("monosacchar")) return getMonosacchars();
		else if(nutrient.equals("starch")) return getStarch();
		else if(nutrient.equals("iron")) return getIron();
		else if(nutrient.equals("VitaminC")) return getVitaminC();
		else if(nutrient.equals("Energy")) return getEnergy();
		else throw new IllegalStateException("\u041d\u0435 \u0432\u0435\u0440\u043d\u044b\u0439 \u0430\u0433\u0440\u0443\u043c\u0435\u043d\u0442");
	}

	public void setProteins(Float proteins) {
		this.proteins = proteins;
	}

	public void setFats(Float fats) {
		this.fats = fats;
	}

	public void setMonosacchars(Float monosacchars) {
		this.monosacchars = monosacchars;
	}

	public void setStarch(Float starch) {
		this.starch = starch;
	}

	public void setIron(Float iron) {
		this.iron = iron;
	}

	public void setVitaminC(Float vitaminC) {
		this.vitaminC = vitaminC;
	}

	public void setEnergy(Float energy) {
		this.energy = energy;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getNames() {
		return names;
	}
	
}
