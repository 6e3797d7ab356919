/*
 * Loads, scales and frees every bitmap the wallpaper draws, and keeps screen metrics in static
 * fields that sprites and the static loaders read. The constructor stores the Resources in a
 * static field and calls setDimensions, so one ResourceManager must exist before loadBitmap or
 * getBitmapSize is called. loadResources then fills the background id lists before reloadBg
 * indexes them, and loads the character, background and sprite frame arrays. reloadBg and
 * reloadCharacter recycle and replace only their own bitmaps when a preference changes.
 * unloadResources recycles everything and clears bitmapsLoaded.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ResourceManager {
	/**
	 * Static so the static loaders can decode without an instance; it is set by each constructor
	 * call.
	 */
	private static Resources resources;
	private Context context;

	public int bgCastleArrayId;
	public int bgCastleArrayIdList[] = null;
	public int bgSkyArrayId;
	public int bgSkyArrayIdList[] = null;
	public int bgLandRiverArrayId;
	public int bgLandRiverArrayIdList[] = null;
	
	public static final float MDPI_WIDTH = 320;
	public static final float BASE_BG_HEIGHT = 1280;
	public static final float BASE_BG_WIDTH = 1280;
	/**
	 * Fractions of the background width, not pixel counts.
	 */
	public static final float LEFT_OFFSET_BG_WIDTH = 0.05859375f; 
	public static final float RIGHT_OFFSET_BG_WIDTH = 0.05078125f;
	
	/**
	 * Filled by setDimensions: the background size after it is scaled so its 1280-pixel base side
	 * matches the screen's longer side.
	 */
	public static float SCALED_BG_WIDTH;
	public static float SCALED_BG_HEIGHT;
	
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;
	public static int maxDimension;
	public static int minDimension;
	
	public static float scale;
	public static float trueScale;
	public static int orientation;
	public static float landscapeNoteScale;
	public static float scaleDownTo;

	/**
	 * The loaders build their own local Options objects.
	 */
	static BitmapFactory.Options options = new BitmapFactory.Options();
	
	/**
	 * Index into the three background id lists, read from Prefs by reloadBg.
	 */
	private int currentBgValue;
	public Bitmap bgCastleOnlyBitmap, bgSkyBitmap, bgLandRiverBitmap; 
	public Bitmap currentCharacterBitmaps[] = new Bitmap[7];
	public Bitmap currentScreenWipeBitmap;
	public Bitmap powerBarBitmaps[] = new Bitmap[7];
	public Bitmap catapultBitmaps[] = new Bitmap[5];
	public Bitmap orcBitmaps[] = new Bitmap[6];
	public Bitmap princessBitmaps[] = new Bitmap[9];
	public Bitmap helpBubbleBitmaps[] = new Bitmap[12];
	public Bitmap seaMonsterBitmaps[] = new Bitmap[10];
	public Bitmap squidBitmaps[] = new Bitmap[5];
	/**
	 * False while loading or after unloading, true only once loadResources has finished.
	 */
	public boolean bitmapsLoaded;

	public ResourceManager(Context context) {
		this.context = context;
		resources = this.context.getResources();
		
		bitmapsLoaded = false;
		
		setDimensions();
	}
	
	/**
	 * Worked example for a 1080x1920 screen: minDimension 1080, trueScale 1080/320 = 3.375,
	 * landscapeNoteScale 1080/1920 = 0.5625, scaleDownTo 1920/1280 = 1.5, SCALED_BG_WIDTH 1.5*1280
	 * = 1920.
	 */
	public void setDimensions()
	{
		screenWidth = resources.getDisplayMetrics().widthPixels;	
		screenHeight = resources.getDisplayMetrics().heightPixels;
		densityDpi = resources.getDisplayMetrics().densityDpi;
		maxDimension = Math.max(screenWidth, screenHeight);
		minDimension = Math.min(screenWidth, screenHeight);
		scale = resources.getDisplayMetrics().density;
		trueScale = minDimension/MDPI_WIDTH;
		orientation = resources.getConfiguration().orientation;
		landscapeNoteScale = (float)minDimension/maxDimension;
		
		if (isTablet())
		{
		}	
		
		// A screen of at least 800 pixels each way gets a fixed density of 1.5, and loadBitmap
		// then leaves scaling to the platform for it.
		if (isXoom())
		{
			scale = 1.5f;
		}
		
		scaleDownTo = maxDimension/BASE_BG_HEIGHT;
		SCALED_BG_WIDTH = scaleDownTo*BASE_BG_WIDTH;
		SCALED_BG_HEIGHT = scaleDownTo*BASE_BG_WIDTH;
	}
	
	/**
	 * Any orientation other than landscape or square, including undefined, counts as portrait.
	 */
	public static boolean isPortrait()
	{
		return !(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_SQUARE);
	}

	public static boolean isTablet() 
	{ 	
		return (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f);
	}  
	
	public static boolean isXoom() 
	{ 	
		return (screenWidth >= 800 && screenHeight >= 800);
	}	

	public void loadResources()
	{
		// Cleared first so readers see the set as not ready while arrays are being replaced.
		bitmapsLoaded = false;
		
		bgCastleArrayId = R.array.bg_castle_only_images;
		bgSkyArrayId = R.array.bg_sky_images;
		bgLandRiverArrayId = R.array.bg_land_river_images;

		// The id lists must be filled before reloadBg, which indexes them by the background
		// preference.
		bgCastleArrayIdList = getResourceIds(bgCastleArrayId);
		bgSkyArrayIdList = getResourceIds(bgSkyArrayId);
		bgLandRiverArrayIdList = getResourceIds(bgLandRiverArrayId);
				
	
		reloadCharacter();		
		
		reloadBg();
		
		powerBarBitmaps = loadBitmaps(R.array.power_bar_images, BITMAP_CONFIG_DEFAULT, true, 0);
		catapultBitmaps = loadBitmaps(R.array.catapult_images, BITMAP_CONFIG_DEFAULT, true, 0);
		orcBitmaps = loadBitmaps(R.array.orc_images, BITMAP_CONFIG_DEFAULT, true, 0);
		princessBitmaps = loadBitmaps(R.array.princess_images, BITMAP_CONFIG_DEFAULT, true, 0);
		helpBubbleBitmaps = loadBitmaps(R.array.help_bubble_images, BITMAP_CONFIG_DEFAULT, true, 0);
		seaMonsterBitmaps = loadBitmaps(R.array.sea_monster_images, BITMAP_CONFIG_DEFAULT, true, 0);
		squidBitmaps = loadBitmaps(R.array.squid_images, BITMAP_CONFIG_DEFAULT, true, 0);
		
		bitmapsLoaded = true;
	}

	/**
	 * The three typed-array readers use the application context rather than the static resources,
	 * so they work without a ResourceManager; each recycles its TypedArray after copying out the
	 * values.
	 */
	public static String[] getStringArray(int TypedArrayId)
	{
		TypedArray strArray = CustomApplication.getContext().getResources().obtainTypedArray(TypedArrayId);
		String strings[] = new String[strArray.length()];
		for (int i=0; i<strArray.length(); i++)
		{
			strings[i] = strArray.getString(i);
		}
		strArray.recycle();
		return strings;
	}
	
	public static int[] getResourceIds(int TypedArrayId)
	{
		TypedArray drawableArray = CustomApplication.getContext().getResources().obtainTypedArray(TypedArrayId);
		int drawableIds[] = new int[drawableArray.length()];
		for (int i=0; i<drawableArray.length(); i++)
		{
			// A missing entry becomes -1 in the returned array.
			drawableIds[i] = drawableArray.getResourceId(i, -1);
		}
		drawableArray.recycle();
		return drawableIds;
	}

	public static int[] getColors(int TypedArrayId)
	{
		TypedArray colorArray = CustomApplication.getContext().getResources().obtainTypedArray(TypedArrayId);
		int colors[] = new int[colorArray.length()];
		for (int i=0; i<colorArray.length(); i++)
		{
			// A missing or non-colour entry is white.
			colors[i] = colorArray.getColor(i, Color.WHITE);
		}
		colorArray.recycle();
		return colors;
	}	
	
	/**
	 * Precondition: loadResources has filled the id lists, and the preference value must be a
	 * valid index into all three of them.
	 */
	public void reloadBg()
	{
		unloadBitmap(bgCastleOnlyBitmap);
		unloadBitmap(bgSkyBitmap);
		unloadBitmap(bgLandRiverBitmap);
		// Old backgrounds are recycled and a collection is requested before decoding the new ones,
		// so the old and new pixels are not held at once.
		System.gc();
		currentBgValue = Prefs.getBgValue();	
		bgCastleOnlyBitmap = loadBitmap(bgCastleArrayIdList[currentBgValue], BITMAP_CONFIG_DEFAULT, true, 0);
		bgSkyBitmap = loadBitmap(bgSkyArrayIdList[currentBgValue], BITMAP_CONFIG_DEFAULT, true, 0);
		bgLandRiverBitmap = loadBitmap(bgLandRiverArrayIdList[currentBgValue], BITMAP_CONFIG_DEFAULT, true, 0);

	}
	
	public void reloadCharacter()
	{
		unloadBitmaps(currentCharacterBitmaps);
		unloadBitmap(currentScreenWipeBitmap);
		System.gc();
		int currentCharacter = Prefs.getCharacter();
		currentCharacterBitmaps = loadBitmaps(getCurrentCharacterArrayId(currentCharacter), BITMAP_CONFIG_DEFAULT, true, 0);
		currentScreenWipeBitmap = loadBitmap(getCurrentCharacterWipe(currentCharacter), BITMAP_CONFIG_DEFAULT, true, 0);
	}
	
	/**
	 * Maps a character preference to its frame array; the random choice and any unknown value fall
	 * back to the bandit king frames.
	 */
	public int getCurrentCharacterArrayId(int currentPrefValue)
	{
		int currentCharacterArrayId = 0;
		
		switch(currentPrefValue) {
		case Prefs.CHAR_RANDOM:
			currentCharacterArrayId = R.array.all_bandit_king_images;
			break;
		case Prefs.CHAR_BANDIT_KING:
			currentCharacterArrayId = R.array.all_bandit_king_images;
			break;
		case Prefs.CHAR_DARK_KNIGHT:
			currentCharacterArrayId = R.array.all_dark_knight_images;
			break;
		case Prefs.CHAR_SIR_ROBIN:
			currentCharacterArrayId = R.array.all_sir_robin_images;
			break;
		case Prefs.CHAR_SIR_STANLEY:
			currentCharacterArrayId = R.array.all_sir_stanley_images;
			break;
		case Prefs.CHAR_SIR_STANTON:
			currentCharacterArrayId = R.array.all_sir_stanton_images;
			break;
			
		default:
			currentCharacterArrayId = R.array.all_bandit_king_images;
			break;
		}		
		
		return currentCharacterArrayId;
	}
	
	/**
	 * Same mapping as getCurrentCharacterArrayId, but to the single wipe drawable.
	 */
	public int getCurrentCharacterWipe(int currentPrefValue)
	{
		int currentCharacterWipeId = 0;
		
		switch(currentPrefValue) {
		case Prefs.CHAR_RANDOM:
			currentCharacterWipeId = R.drawable.wipe_bandit_king;
			break;
		case Prefs.CHAR_BANDIT_KING:
			currentCharacterWipeId = R.drawable.wipe_bandit_king;
			break;
		case Prefs.CHAR_DARK_KNIGHT:
			currentCharacterWipeId = R.drawable.wipe_dark_knight;
			break;
		case Prefs.CHAR_SIR_ROBIN:
			currentCharacterWipeId = R.drawable.wipe_sir_robin;
			break;
		case Prefs.CHAR_SIR_STANLEY:
			currentCharacterWipeId = R.drawable.wipe_sir_stanley;
			break;
		case Prefs.CHAR_SIR_STANTON:
			currentCharacterWipeId = R.drawable.wipe_sir_stanton;
			break;
			
		default:
			currentCharacterWipeId = R.drawable.wipe_bandit_king;
			break;
		}		
		
		return currentCharacterWipeId;
	}	
	
	/**
	 * On an 800+ pixel screen, or when zoomToScreen is false, the platform's density scaling is
	 * used and a non-zero overrideScale is an absolute factor. Otherwise the raw image is resized
	 * by scaleDownTo, times overrideScale if that is non-zero. Example: scaleDownTo 1.5 and
	 * override 0.5 give a factor of 0.75, so a 200x100 image becomes 150x75.
	 */
	public static Bitmap loadBitmap(int resId, Bitmap.Config config, boolean zoomToScreen, float overrideScale) throws OutOfMemoryError
	{
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = config;
		options.inDither = false;
		
		Bitmap bitmap=null;

		if (isXoom() || !zoomToScreen)
		{
			options.inScaled = true;
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
			if (overrideScale != 0)
			{
				bitmap = createSmallerBitmap2(bitmap, resId, overrideScale);
			}			
		}
		else // not Xoom, scaling to the screen
		{
			options.inScaled = false; // don't want auto-Scaled so that we can scale later
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
	
			float thisBitmapScale;
			
			if (overrideScale != 0)
			{
				thisBitmapScale = scaleDownTo*overrideScale;
			}
			else
			{
				thisBitmapScale = scaleDownTo;
			}

			bitmap = createSmallerBitmap2(bitmap, resId, thisBitmapScale);
		}
		
		return bitmap;
	}
	
	/**
	 * The target size comes from the resource's raw pixel size times scaleFactor, not from the
	 * decoded bitmap. The source is drawn centred, and the matrix scales it about the centre so it
	 * fills the new bitmap. The source bitmap is not recycled here.
	 */
	public static Bitmap createSmallerBitmap2(Bitmap bitmap, int resId, float scaleFactor)
	{
		Bitmap retBitmap;
		int orgWidth;
		int orgHeight;
		int newWidth;
		int newHeight;
		float ratioX, ratioY;
		float middleX, middleY;
	
		int dims[] = ResourceManager.getBitmapSize(resId);

		orgWidth = dims[0];
		orgHeight = dims[1];

		newWidth = (int)(orgWidth*scaleFactor);
		newHeight = (int)(orgHeight*scaleFactor);
			
		// Always ARGB_8888, whatever config the source was decoded with.
		retBitmap = Bitmap.createBitmap(newWidth, newHeight, ResourceManager.BITMAP_CONFIG_DEFAULT);
	
		ratioX = newWidth / (float) bitmap.getWidth();
		ratioY = newHeight / (float) bitmap.getHeight();
		middleX = newWidth / 2.0f;
		middleY = newHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(retBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		return retBitmap;
	}
	
	/**
	 * Unlike createSmallerBitmap2, both of these overloads recycle the source, so the caller must
	 * not use it afterwards.
	 */
	public static Bitmap createSmallerBitmap(Bitmap bitmap, float scaleFactor)
	{
		Bitmap retBitmap;
		int orgWidth;
		int orgHeight;
		int newWidth;
		int newHeight;
	
		orgWidth = bitmap.getWidth();
		orgHeight = bitmap.getHeight();

		newWidth = (int)(orgWidth*scaleFactor);
		newHeight = (int)(orgHeight*scaleFactor);
	
		retBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		bitmap.recycle();
		System.gc();
		
		return retBitmap;
	}	

	public static Bitmap createSmallerBitmap(Bitmap bitmap, int resId, float scaleFactor)
	{
		Bitmap retBitmap;
		int orgWidth;
		int orgHeight;
		int newWidth;
		int newHeight;
	
		int dims[] = ResourceManager.getBitmapSize(resId);

		orgWidth = dims[0];
		orgHeight = dims[1];

		newWidth = (int)(orgWidth*scaleFactor);
		newHeight = (int)(orgHeight*scaleFactor);
	
		retBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		bitmap.recycle();
		System.gc();
		
		return retBitmap;
	}

	/**
	 * If a frame runs out of memory, every frame loaded so far is recycled and the whole array is
	 * decoded again once. A second OutOfMemoryError is not caught and reaches the caller.
	 */
	private Bitmap[] loadBitmaps(int resIdArray, Bitmap.Config config, boolean zoomToScreen, float overrideScale) throws OutOfMemoryError
	{
		TypedArray drawableArray = resources.obtainTypedArray(resIdArray);
		Bitmap bitmapArray[] = new Bitmap[drawableArray.length()];
		
		try { // try to load optimal bitmaps
			for (int i=0; i<drawableArray.length(); i++){
				bitmapArray[i] = loadBitmap(drawableArray.getResourceId(i, -1), config, zoomToScreen, overrideScale);
			}
		} catch(OutOfMemoryError e) {
			// we ran out of memory, so unload all bitmaps and try loading them again
			unloadBitmaps(bitmapArray);
			System.gc();
			
			for (int i=0; i<drawableArray.length(); i++){
				bitmapArray[i] = loadBitmap(drawableArray.getResourceId(i, -1), config, zoomToScreen, overrideScale);
			}
			
		}
		drawableArray.recycle();
		return bitmapArray;
	}
	
	/**
	 * Null arrays and null entries are skipped; entries are recycled but left in the array.
	 */
	public static void unloadBitmaps(Bitmap[] bitmapArray){
		if (bitmapArray != null){
			for (int i=0; i<bitmapArray.length; i++){
				unloadBitmap(bitmapArray[i]);
			}	
		}
	}
	
	/**
	 * Recycling frees the pixels, but the field still refers to the bitmap, so it must be replaced
	 * before the next draw.
	 */
	public static void unloadBitmap(Bitmap bitmap){
		if (bitmap != null){
			bitmap.recycle();
		}
	}	
	
	private void unloadAllBitmaps(){
		
		unloadBitmap(bgCastleOnlyBitmap);
		unloadBitmap(bgSkyBitmap);
		unloadBitmap(bgLandRiverBitmap);
		unloadBitmaps(currentCharacterBitmaps);
		unloadBitmap(currentScreenWipeBitmap);
		unloadBitmaps(powerBarBitmaps);
		unloadBitmaps(catapultBitmaps);
		unloadBitmaps(orcBitmaps);
		unloadBitmaps(princessBitmaps);
		unloadBitmaps(helpBubbleBitmaps);
		unloadBitmaps(seaMonsterBitmaps);
		unloadBitmaps(squidBitmaps);
		
		System.gc();
	}	
	
	public void unloadResources()
	{
		bitmapsLoaded = false;
		unloadAllBitmaps();
	}
	
	/**
	 * Only the bounds are decoded, so no pixels are allocated, and with scaling off the result is
	 * the raw image size in pixels as {width, height}.
	 */
	public static int[] getBitmapSize(int resId)
	{
		int size[] = new int[2];
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		options.inScaled = false;

		BitmapFactory.decodeResource(resources, resId, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;

		return size;
	}
	

}
