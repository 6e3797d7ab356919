package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvodex.livewallpaper.castles_and_catapults.CustomApplication;

import java.util.UUID;

/**
 * Static utils to help fill in missing functionality in the in-app SDK.
 */
public class InAppUtils {
	
	private static final String LOGTAG = "InAppUtils";
	
	/**
	 * Creates/resets a set of preferences that reflects the purchase state 
	 * of a given in-app product. It is written in such a way that simply
	 * finding and viewing the file will not compromise the integrity of the
	 * check.
	 * 
	 * @param context Context to find the correct shared preferences
	 * @param purchaseState The current purchase state of the product
	 * @param productId The productId of the product purchased
	 * @param orderId The orderId of the product purchased
	 * @param purchaseTime The purchased time of the product purchased
	 * @param developerPayload The developerPayload of the product purchased
	 */
	static void updateInAppPrefs(Context context, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor ed = prefs.edit();

		// Refunds and cancellations drop both entries, so a later check finds no key and fails;
		// any other state leaves the stored entries unchanged.
		if (purchaseState == Consts.PurchaseState.REFUNDED 
				|| purchaseState == Consts.PurchaseState.CANCELED) {
			ed.remove("key_com.elvodex.livewallpaper.castles_and_catapults." + productId);
			ed.remove("check_com.elvodex.livewallpaper.castles_and_catapults." + productId);
			ed.commit();
		} else if (purchaseState == Consts.PurchaseState.PURCHASED) {
			AESObfuscator obs = getObfuscator(context);
			
			// Write a random UUID to the preferences 
			String key = UUID.randomUUID().toString();
			
			// Store the uuid
			ed.putString("key_com.elvodex.livewallpaper.castles_and_catapults." + productId, key);
			
			// Store the obfuscated uuid
			String checkKey = obs.obfuscate(key);
			ed.putString("check_com.elvodex.livewallpaper.castles_and_catapults." + productId, checkKey);
			
			// Actually save the values
			ed.commit();
		}
	}
	
	/**
	 * Returns the SharedPreferences used to store information regarding the
	 * in-app purchases the user has made.
	 * 
	 * @param context Context to get the SharedPreferences
	 * @return SharedPreferences used for storing in-app purchase information
	 */
	public static SharedPreferences getInAppPrefs(Context context) {
		SharedPreferences prefs = 
			context.getSharedPreferences("in_app_purchases", Context.MODE_PRIVATE);
		
		return prefs;
	}
	
	/**
	 * Verifies the preferences that reflect whether or not the user has
	 * paid for the full version of the app
	 * 
	 * @return Whether or not the appUpgrade was purchased 
	 */
	public static boolean verifiedAppUpgrade() {
		Context context = CustomApplication.getContext();
		return verifyPref(context, "app_upgrade");
	}
	
	private static boolean verifyPref(Context context, String prefID) {
		boolean verifiedDownloadWallpapers = false;
		SharedPreferences prefs = getInAppPrefs(context);
		
		String key = prefs.getString("key_com.elvodex.livewallpaper.castles_and_catapults." + prefID, "");
		String checkKey = prefs.getString("check_com.elvodex.livewallpaper.castles_and_catapults." + prefID, "");
		
		// A missing entry reads as the empty default, and verification is skipped so the result
		// stays false.
		if (!key.equals("") && !checkKey.equals("")) {
			try {
				verifiedDownloadWallpapers = 
					key.equals(getObfuscator(context).unobfuscate(checkKey));
			} catch (ValidationException e) {
				try {
					// Retry once with a fresh obfuscator
					verifiedDownloadWallpapers = 
						key.equals(getObfuscator(context).unobfuscate(checkKey));
				} catch (Exception e1) {
					verifiedDownloadWallpapers = false;
				}
			} catch (Exception e) {
				verifiedDownloadWallpapers = false;
			}
		}
		
		return verifiedDownloadWallpapers;
	}
	
	private static AESObfuscator getObfuscator(Context context) {
		AESObfuscator obfuscator;
		
		// When isReady() reports true, the device identifiers are not read at all.
		if (AESObfuscator.isReady()) {
			obfuscator = new AESObfuscator("", "");
		} else {
			final TelephonyManager tm = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE);
			// Fixed fallbacks keep the seed stable on devices without a telephony service, device
			// ID or Android ID, so checks still match across runs there.
			String deviceId = tm != null && tm.getDeviceId() != null 
					? tm.getDeviceId() : "nodeviceid758gab70as14h8sd8f9sf";
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			androidId = androidId != null ? androidId : 
				"noandroidid0239547sbqeif12357a";

			// Order matters: device ID first, then Android ID; swapping them changes the seed and
			// invalidates stored check values.
			String prefHash = deviceId + androidId;
			obfuscator = new AESObfuscator(context.getPackageName(), prefHash);
		}
		
		return obfuscator;
	}
}
