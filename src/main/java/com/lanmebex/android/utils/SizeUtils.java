/*
 * Static helpers built on the context's display metrics: dp to pixel conversion, font sizes scaled
 * to screen width, a density bucket name, and the screen size in pixels. translatedFontSizeInDp
 * reads an integer resource and hands it to calcIOSFontSize, together with the screen width in dp.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class SizeUtils implements Consts.UtilsConst {

	/*********************** Device dimensions Utility Functions ************************************/

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5
		// pixels.
		float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	/////////////////////////////Screen size related functions /////////////////

	public static float translatedFontSizeInDp(Context context, int originalSizeReference) {
		DisplayMetrics displayMetrix = context.getResources().getDisplayMetrics();
		int my_screen_dpWidth = Math.round(displayMetrix.widthPixels / displayMetrix.density);

		// originalSizeReference is an integer resource ID, not a size.
		int my_desiredFontSize = context.getResources().getInteger(originalSizeReference);
		float my_device_fontSizeForCurrentResolution = calcIOSFontSize(my_desiredFontSize,
				my_screen_dpWidth);

		return my_device_fontSizeForCurrentResolution;
	}

	// Scales a font size designed for a 320dp wide screen to the given screen width
	public static float calcIOSFontSize(int my_desiredFontSize, int my_screen_dpWidth) {
		int gcd_w = MathUtils.gcd(my_desiredFontSize, 320);
		int ref_FontSize = (int) (my_desiredFontSize / gcd_w);
		int ref_ScreenWidth = (int) (320 / gcd_w);
		int unit = (int) (my_screen_dpWidth / ref_ScreenWidth);

		float my_device_fontSizeForCurrentResolution = unit * ref_FontSize;

		return my_device_fontSizeForCurrentResolution;
	}

	public static String getScreenDensityString(Context context) {
		int densityVal = context.getResources().getDisplayMetrics().densityDpi;
		String densityString;

		// Exactly 480, 320 and 240 map directly, and values above 480 give "xxhdpi". Other values
		// give "hdpi" below 320 and "xxhdpi" otherwise, so 160 gives "hdpi" and 400 gives
		// "xxhdpi".
		if (densityVal > 480) {
			densityString = "xxhdpi";
		} else {
			switch (densityVal) {
			case 480:
				densityString = "xxhdpi";
				break;
			case 320:
				densityString = "xhdpi";
				break;
			case 240:
				densityString = "hdpi";
				break;
			default:
				if(densityVal < 320) {
					densityString = "hdpi";
				} else if(densityVal < 320) {
					densityString = "xhdpi";
				} else {
					densityString = "xxhdpi";
				}
				break;
			}
		}

		return densityString;
	}

	/**
	 * Returns the URL unchanged, and null for null.
	 */
	public static String getAvatarDensityUrl(Context ctx, String originalUrl) {
		String ret = null;
		if(originalUrl != null) {
			ret = originalUrl;
		}
		return ret;
	}

	public static int getScreenHeight(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels;
	}
}
