/*
 * Builds GradientDrawable backgrounds with four separate corner radii, filled either with one
 * color int or with colors parsed from a comma-separated string.
 */
package com.cmcm.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;

import com.ralviria.recordlib.service.util.LogHelper;

public class DrawableUtils {
	public static Drawable createCornerSolidDrawable(float topLeftRadius, float topRightRadius,
	                                                 float bottomRightRadius, float bottomLeftRadius,
	                                                 int color) {
		GradientDrawable drawable = new GradientDrawable();
		// GradientDrawable takes an x and a y radius for each corner, in the order top-left,
		// top-right, bottom-right, bottom-left, so each radius appears twice.
		float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
		                 bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
		drawable.setCornerRadii(radii);
		drawable.setColor(color);
		return drawable;
	}

	public static Drawable createCornerGradientDrawable(float topLeftRadius, float topRightRadius,
	                                                    float bottomRightRadius, float bottomLeftRadius,
	                                                    @NonNull String colorStr) {
		GradientDrawable drawable = new GradientDrawable();
		float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
				bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
		drawable.setCornerRadii(radii);
		drawable.setOrientation(GradientDrawable.Orientation.BL_TR);
		// Example: "#FF0000, #00FF00" splits into two trimmed colors and becomes a bottom-left to
		// top-right gradient, while a single entry becomes a solid fill. colorStr must be non-null
		// because split is called on it.
		final String[] split = colorStr.split(",");
		try {
			if (split.length == 1) {
				drawable.setColor(Color.parseColor(split[0].trim()));
			} else {
				int[] colors = new int[split.length];
				for (int i = 0, size = split.length; i < size; i++) {
					colors[i] = Color.parseColor(split[i].trim());
				}
				drawable.setColors(colors);
			}


		} catch (Exception e) {
			// Any color that Color.parseColor cannot parse replaces the whole fill with this fixed
			// color.
			drawable.setColor(Color.parseColor("#99000000"));
			e.printStackTrace();
			LogHelper.d("DrawableUtils", "getBackgroundGradientDrawable e = " + e.getMessage());
		}

		return drawable;
	}


}
