package com.jf.shapingdiet.free.views;

/**
 * The value a MealNumberPreference edits.
 */
public enum Nutrient {
    PROTEIN, FAT, MONOSACCHAR, STARCH, IRON, VITC, ENERGY, WEIGHT
}
