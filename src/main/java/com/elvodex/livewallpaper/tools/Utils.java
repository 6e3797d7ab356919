/*
 * Static helpers for a live wallpaper's animation and drawing. Most random picks use the shared
 * generator from CustomApplication.getGenerator(), while shuffle uses Math.random. Bezier
 * interpolation is timed against LiveWallpaperService.currentFrameStartTime, and a table maps
 * integer color codes to RGB or RGBA float arrays in the 0 to 1 range. Overloads without a Random
 * argument delegate to the ones that take a generator. Screen size checks read the given context's
 * display metrics.
 */
package com.elvodex.livewallpaper.tools;

import android.content.Context;

import com.elvodex.livewallpaper.castles_and_catapults.CustomApplication;
import com.elvodex.livewallpaper.castles_and_catapults.LiveWallpaperService;

import java.util.Random;
import java.util.Set;

public class Utils {
	
	private static final String LOGTAG = "Utils";
	
	/**
	 * Color codes used as switch keys in colorToRGB; COLOR_LEAF_LIGHT through COLOR_LEAF_DARK must
	 * stay consecutive because getRandomLeafColor draws from that range.
	 */
	public static final int COLOR_NONE = -1;
	public static final int COLOR_WHITE = 0;
	public static final int COLOR_GRAY = 1;
	public static final int COLOR_RED = 2;
	public static final int COLOR_ORANGE = 3;
	public static final int COLOR_YELLOW = 4;
	public static final int COLOR_GREEN = 5;
	public static final int COLOR_BLUE = 6;
	public static final int COLOR_PINK = 7;
	public static final int COLOR_PURPLE = 8;
	public static final int COLOR_LEAF_LIGHT = 9;
	public static final int COLOR_LEAF_MEDIUM = 10;
	public static final int COLOR_LEAF_DARK = 11;
	
	  /**
	   * Returns random value selected from the set.  Will not work
	   * if there's any chance of set changing during run-time.
	   * 
	   * @param set Set to select value from
	   * 
	   * @return Value, -1 if select fails somehow
	   */
	  public static int getRandomSetValue(Set<Integer> set) {
	    int size = set.size();
	    // The set must not be empty, since nextInt rejects a bound of zero; the loop then walks
	    // iteration order to the chosen index, so with size 3 and item 2 the third element
	    // iterated is returned.
	    int item = CustomApplication.getGenerator().nextInt(size); 
	    int i = 0;
	    for(Integer obj : set)
	    {
	        if (i == item)
	            return obj;
	        i++;
	    }
	    return -1;
	  }
	
	/**
	 * p1 is the end point and p2 the control point, as d1 uses p2; with p0 = 0, p1 = 10, p2 = 20
	 * and percentDone 0.5 the result is 0 + 10 + 2.5 = 12.5.
	 */
	public static float calculateNewPositionFromBezier (float p0, float p1, float p2, float percentDone) {
		float d0 = ((1 - percentDone) * (1 - percentDone)) * p0;
		float d1 = 2 * (1 - percentDone) * percentDone * p2;
		float d2 = (percentDone * percentDone) * p1;
		
		return d0 + d1 + d2;
	}
	
	public static float getPercentDone(long startTime, float duration) {
		float m = 0;
		
		// Elapsed time over duration, clamped to 1 once elapsed exceeds duration; 250 elapsed with
		// duration 1000 gives 0.25.
		if (LiveWallpaperService.currentFrameStartTime - startTime <= duration) {
			m = (LiveWallpaperService.currentFrameStartTime - startTime) / duration;
		}
		else m = 1;
		
		return m;
	}
	
	public static <T> void shuffle(T []arr){
	    // Swaps each slot from the end with a random index in [0, i), so already placed tail slots
	    // are never touched again.
	    for(int i=arr.length;i>1;i--){
	        T temp = arr[i-1];
	        int r = (int)(Math.random() * i);
	        arr[i-1] = arr[r];
	        arr[r] = temp;
	    }
	}
	
	public static float getMedianValue(float min, float max) {
		return ((max - min) / 2) + min;
	}
	
	public static int getRandomIntIn(int min, int max) { 
		return getRandomIntIn(CustomApplication.getGenerator(), min, max);
	}
	
	public static int getRandomIntEx(int min, int max) {
		return getRandomIntEx(CustomApplication.getGenerator(), min, max);
	}
	
	public static float getRandomFloat(float min, float max) { 
		return getRandomFloat(CustomApplication.getGenerator(), min, max);
	}
	
	public static float getWeightedRandomFloat(float[] weight, float min, float max) {
		
		// Splits [min, max] into equal bands, one per weight, and subtracts weights from 1 so
		// weight[0] claims the top of [0, 1). With weights {0.5, 0.5}, min 0 and max 10, a draw of
		// 0.7 picks band [0, 5). If the weights sum below 1, low draws fall through to -1.
		float interval = (max - min) / weight.length;
		
		float[] min_range = new float[weight.length+1];
		
		for (int i = 0; i < min_range.length; i++) {
			min_range[i] = min + (i * interval);
		}
		
		float weightedNumber = CustomApplication.getGenerator().nextFloat();
		
		float min_weight = 1;
		for (int i = 0; i < weight.length; i++) {
			min_weight -= weight[i];
			if (weightedNumber >= min_weight) {
				return getRandomFloat(min_range[i], min_range[i + 1]);
			}
		}
		
		return -1;
	}
	
	public static int getRandomIntIn(Random generator, int min, int max) { 
	  // Upper bound inclusive: for 3 and 5, nextInt(3) yields 0 to 2, plus 3 gives 3 to 5.
	  return generator.nextInt(max - (min-1)) + min;
	}
	
	public static int getRandomIntEx(Random generator, int min, int max) {

	  // Upper bound exclusive; max must exceed min or nextInt throws.
	  return generator.nextInt(max - min) + min;
	}
	
	public static float getRandomFloatBetweenRanges(Random generator, float x1, float y1, float x2, float y2) {
		
		// Even odds of drawing from either range.
		if (generator.nextInt(2) % 2 == 0) 
			return getRandomFloat(generator, x1, y1);
		else
			return getRandomFloat(generator, x2, y2);
	}

	public static float getRandomFloat(Random generator, float min, float max) {

	  // Result lies in [min, max) since nextFloat is below 1.
	  return (generator.nextFloat() * (max - min)) + min;
	}
	
	/**
	 * The array needs at least four slots.
	 */
	public static void fillColorArray(float []a, float r, float g, float b, float alpha) {
		a[0] = r;
		a[1] = g;
		a[2] = b;
		a[3] = alpha;
	}
	
	public static float[] getRandomLeafColor(Random g) {
		// The exclusive bound is COLOR_LEAF_DARK + 1 so codes 9, 10 and 11 can all be drawn.
		int randomValue = getRandomIntEx(g, COLOR_LEAF_LIGHT, COLOR_LEAF_DARK + 1);
		
		return colorToRGB(randomValue);
	}
	
	/**
	 * Alpha is fixed at fully opaque.
	 */
	public static float[] colorToRGBA (int color) {
		float[] rgba = new float[4];
		float rgb[] = colorToRGB(color);
		
		for (int i = 0; i < rgba.length; i++) {
			if (i == 3)
				rgba[i] = 1;
			else
				rgba[i] = rgb[i];
		}
		
		return rgba;
	}
	
	/**
	 * Only the first three entries of rgb are read.
	 */
	public static float[] rgbToRgba (float rgb[]) {
		float[] rgba = new float[4];
		
		for (int i = 0; i < rgba.length; i++) {
			if (i == 3)
				rgba[i] = 1;
			else
				rgba[i] = rgb[i];
		}
		
		return rgba;
	}
	
	public static float[] colorToRGB (int color) {
		float rgb[] = new float[3];
		
		// Codes without a case leave the array at zeros, matching COLOR_NONE.
		switch (color) {
		
		case COLOR_NONE:
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 0;
			break;
		case COLOR_WHITE:
			rgb[0] = 1;
			rgb[1] = 1;
			rgb[2] = 1;
			break;
		case COLOR_GRAY:
			rgb[0] = 0.5f;
			rgb[1] = 0.5f;
			rgb[2] = 0.5f;
			break;
			
		case COLOR_RED:
			rgb[0] = 1;
			rgb[1] = 0;
			rgb[2] = 0;
			break;
		case COLOR_ORANGE:
			rgb[0] = 1;
			rgb[1] = 0.64f;
			rgb[2] = 0;
			break;
		case COLOR_YELLOW:
			rgb[0] = 1;
			rgb[1] = 1;
			rgb[2] = 0;
			break;
		case COLOR_GREEN:
			rgb[0] = 0;
			rgb[1] = 1;
			rgb[2] = 0;
			break;
		case COLOR_BLUE:
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 1;
			break;
		case COLOR_PINK:
			rgb[0] = 1;
			rgb[1] = 0.41f;
			rgb[2] = 0.7f;
			break;
		case COLOR_PURPLE:
			rgb[0] = 0.62f;
			rgb[1] = 0.12f;
			rgb[2] = 0.85f;
			break;
		case COLOR_LEAF_LIGHT:
			rgb[0] = 0.99f;
			rgb[1] = 0.72f;
			rgb[2] = 0.23f;
			break;
		case COLOR_LEAF_MEDIUM:
			rgb[0] = 0.65f;
			rgb[1] = 0.2f;
			rgb[2] = 0.01f;
			break;
		case COLOR_LEAF_DARK:
			rgb[0] = 0.22f;
			rgb[1] = 0.015f;
			rgb[2] = 0.01f;
			break;
		}
		
		return rgb;
	}
	
	public static boolean isXlargeDevice(Context context) {
		
		// Both dimensions are tested, so the result does not depend on orientation.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		return (width >= 800 && height >= 800);
	}
	
	public static boolean isLargeDevice(Context context) {
		
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		return (width >= 600 && height >= 600);
	}
}
