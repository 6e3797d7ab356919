/*
 * Settings screen plus static accessors that read the wallpaper's options from the default shared
 * preferences. Most accessors return a fixed default while isLite() is true; otherwise they parse
 * the stored string or boolean. Two of them, getCatapultStrength and getSkySpeed, then map the
 * stored choice to the numbers the drawing code uses. Lite status combines the class's package
 * name with the in-app upgrade check and is re-evaluated on every call. The activity loads the XML
 * settings, wires the "get_more" link, and keeps itself registered as a change listener from
 * onCreate until onDestroy.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.Utils;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener	{
	
	/**
	 * Both flags test a literal package string, so with this literal IS_LW is true and IS_SS is
	 * false.
	 */
	public static final boolean IS_SS 					= "com.elvodex.livewallpaper.castles_and_catapults".contains(".screensaver.");

	public static final boolean IS_LW 					= "com.elvodex.livewallpaper.castles_and_catapults".contains(".livewallpaper.");

	public static final boolean MASTER_DEBUG			= false;

	// Used to enable / disable debug print calls in the loop
	public static final boolean SHOW_DRAW_CALLS			= MASTER_DEBUG && false;

	// Background Types
	public static final int BG_DAY 						= 0;
	public static final int BG_NIGHT 					= 1;

	// Character Types
	public static final int CHAR_RANDOM 				= 0;
	public static final int CHAR_BANDIT_KING 			= 1;
	public static final int CHAR_DARK_KNIGHT 			= 2;
	public static final int CHAR_SIR_ROBIN 				= 3;
	public static final int CHAR_SIR_STANLEY 			= 4;
	public static final int CHAR_SIR_STANTON 			= 5;

	public static final int SKY_SPEED_SLOW 				= 0; 
	public static final int SKY_SPEED_MEDIUM 			= 1;
	public static final int SKY_SPEED_FAST 				= 2;

	public static final int CATAPULT_STRENGTH_WEAK 		= 0; 
	public static final int CATAPULT_STRENGTH_NORMAL 	= 1;
	public static final int CATAPULT_STRENGTH_STRONG 	= 2;

	public static final String PRO_PACKAGE_NAME 		= "com.elvodex.livewallpaper.castles_and_catapults";
	public static final String LITE_PACKAGE_NAME 		= "com.elvodex.livewallpaper.castles_and_catapults.lite";

	public static final String SKU_NS					= "ns";
	public static final String SKU_MK					= "mk";
	public static final String SKU_AZ					= "az";
	public static final String SKU_VZ					= "vz";
	public static final String SKU_SE					= "se";

	/**
	 * Reads the runtime class name, so this is true only when this class sits in a package whose
	 * name contains ".lite".
	 */
	static boolean isLitePackagename() 					{ return Prefs.class.getName().indexOf(".lite") >= 0; }
	static String getSkuName() 							{ return CustomApplication.getContext().getString(R.string.sku_name); }
	static String getSkuMarketPrefix() 					{ return CustomApplication.getContext().getString(R.string.sku_market_prefix); }
	static boolean isMkSku() 							{ return getSkuName().equals(SKU_MK); }
	static boolean isVzSku() 							{ return getSkuName().equals(SKU_VZ); }
	static boolean isSeSku() 							{ return getSkuName().equals(SKU_SE); }
	/**
	 * Lite means a lite package with no verified upgrade; every accessor below calls this afresh
	 * rather than caching it.
	 */
	static boolean isLite() 							{ return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(); }
	static boolean isProPackUnlocked() 					{ return !isLite(); }
	/**
	 * Upgradeable needs both a SKU name other than SKU_NS and a non-empty market prefix from the
	 * string resources.
	 */
	static boolean isUpgradeable() 						{ return !getSkuName().equals(SKU_NS) && !getSkuMarketPrefix().equals(""); }
	static boolean skuSupportsInAppBilling() 			{ return isMkSku(); }

	public static int getBgValue()
	{
		int bgValue = BG_DAY;

		if (!isLite())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
			// The choice is stored as text, so Integer.parseInt throws NumberFormatException if
			// the saved value is not an integer.
			bgValue = Integer.parseInt(prefs.getString("background", String.valueOf(BG_DAY)));
		}

		return bgValue;
	}

	public static int getCharacter()
	{
		// Lite installs always get CHAR_SIR_STANLEY, never a random pick.
		int charValue = CHAR_SIR_STANLEY;

		if (!isLite())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
			charValue = Integer.parseInt(prefs.getString("character", String.valueOf(CHAR_RANDOM)));

			// CHAR_RANDOM is resolved on every call, so two calls can return different characters,
			// each drawn from the BANDIT_KING to SIR_STANTON range.
			if (charValue == CHAR_RANDOM)
			{
				charValue = Utils.getRandomIntIn(CHAR_BANDIT_KING, CHAR_SIR_STANTON);
			}
		}

		return charValue;
	}

	private static int getCatapultStrengthValue()
	{
		int catapultStrengthValue = CATAPULT_STRENGTH_NORMAL;

		if (!isLite())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
			catapultStrengthValue = Integer.parseInt(prefs.getString("catapult_strength", String.valueOf(CATAPULT_STRENGTH_NORMAL)));
		}

		return catapultStrengthValue;
	}

	public static int getCatapultStrength()
	{
		// Preset to the normal figure so an unrecognised stored value falls through the switch
		// unchanged; note the mapping runs inversely, weak giving 3000 and strong 1500.
		int catapultStrength = 2250;

		switch (getCatapultStrengthValue())
		{
			case CATAPULT_STRENGTH_WEAK:
			catapultStrength = 3000;
			break;

			case CATAPULT_STRENGTH_NORMAL:
			catapultStrength = 2250;
			break;

			case CATAPULT_STRENGTH_STRONG:
			catapultStrength = 1500;
			break;
		}

		return catapultStrength;
	}

	public static int getSkySpeed()
	{
		return(isLite() ? getSkySpeedFromValue(SKY_SPEED_MEDIUM) :
			getSkySpeedFromValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext())
				.getString("sky_speed", String.valueOf(SKY_SPEED_MEDIUM)))));
	}

	/**
	 * Maps choice 0, 1 or 2 to 1, 2 or 4; any other value, such as a stored "7", yields -1.
	 */
	public static int getSkySpeedFromValue(int skyvalue)
	{
		int skySpeed = 0;

		switch (skyvalue)
		{
			case SKY_SPEED_SLOW:
			skySpeed = 1;
			break;

			case SKY_SPEED_MEDIUM:
			skySpeed = 2;
			break;

			case SKY_SPEED_FAST:
			skySpeed = 4;
			break;

			default:
			skySpeed = -1;
			break;
		}

		return skySpeed;

	}

	public static boolean areButtonTitlesEnabled()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
		// Unlike the other getters, this one is not gated on isLite, so lite installs also read
		// the stored value.
		return prefs.getBoolean("enable_button_titles", true);
	}
	public static boolean getSmootherAnimationsEnabled()
	{
		return (!isLite()) ? PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getBoolean("enable_smoother_animations", true) : true;
	}

	public static boolean getHomescreenScrollingLockEnabled()
	{
		return (!isLite()) ? PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getBoolean("lock_homescreen_scrolling", true) : true;
	}

	public static boolean getEnableCounter()
	{
		return (!isLite()) ? PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getBoolean("enable_counter", true) : true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Lite installs are sent to SettingsActivity and this screen is finished.
		if (isLite())
		{
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
		}

		// Give a dynamic title to the settings activity, pointing out which service is being configured
		setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));

		addPreferencesFromResource(R.xml.settings);
		// Registered here and unregistered in onDestroy, so the listener's lifetime matches the
		// activity's.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		Preference buy = findPreference("get_more");
		buy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference)
			{
				String url = getResources().getString(R.string.get_more_live_wallpapers_url);

				Intent launch = new Intent(Intent.ACTION_VIEW);
				launch.setData(Uri.parse(url));
				startActivity(launch);

				// Returning false reports the click as not consumed by this listener.
				return false;
			}

		});

		// Remove the 'Get More Live Wallpapers' option for the SE SKU
		if (isSeSku())
		{
			// Depends on the XML settings defining both the "settings_root" screen and the
			// "get_more" preference keys.
			PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings_root");
			prefScreen.removePreference(findPreference("get_more"));
		}
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{

	}
}
