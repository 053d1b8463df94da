/*
 * Holds theme attribute resource ids in two arrays: a public one of eight and a private one of
 * three.
 */
package com.jf.shapingdiet.free;

public final class ThemeAttributes {
	private static int[] extraAttributeIds = {
		R.attr.ColorGrey,
		R.attr.ColorYellow,
		R.attr.ColorCrimson};

	public static final int[] themeAttributeIds = {
		R.attr.PlusDrawable,
		R.attr.MinusDrawable,
		R.attr.StripesDrawable,
		R.attr.MenstruationBackground,
		R.attr.TrainingDrawable,
		R.attr.SelectedBorderDrawable,
		R.attr.NotePadBackground,
		R.attr.ForegroundColor
	};
}
