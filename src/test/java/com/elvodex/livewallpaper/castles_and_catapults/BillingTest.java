/*
 * Robolectric tests of the in-app upgrade through InAppBillingService, with MarketBillingService
 * answering the market's bind intent. Each test sets the purchase state the service will report,
 * opens SettingsActivity and idles the main looper so the bind, the replies and the observer's
 * posts all run. InAppUtils.verifiedAppUpgrade then tells whether the upgrade was recorded.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.stubs.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app upgrade against the market's stand-in, bound as Android would bind it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
  /**
   * Pref key of the check value for this package's app_upgrade item.
   */
  private static final String CHECK = "check_com.elvodex.livewallpaper.castles_and_catapults.app_upgrade";

  @Before
  public void bindTheMarket() {
    // Runs before each test, so each test starts from the service's initial purchase states.
    MarketBillingService.reset();
    Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
    // Registers the service's binder for this exact intent, action plus market package as
    // runRequest builds it, so bindService connects instead of failing.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(Consts.MARKET_PACKAGE_NAME, "MarketBillingService"),
        Robolectric.setupService(MarketBillingService.class).onBind(intent));
  }

  private SettingsActivity upsell() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Replies reach the client through a Handler on the main looper, so none arrive until the
    // looper idles.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void unpaidPurchaseLeavesTheUpgradeOpen() {
    SettingsActivity activity = upsell();
    Button fullVersion = activity.findViewById(R.id.button_full_version);
    assertTrue(fullVersion.isEnabled());

    fullVersion.performClick(); // billing is supported: a purchase request, not the market page
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(InAppUtils.verifiedAppUpgrade());
  }

  @Test
  public void paidUpgradeIsRecordedUntilRefunded() {
    MarketBillingService.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
    SettingsActivity activity = upsell();
    assertTrue(InAppUtils.verifiedAppUpgrade());
    assertFalse(activity.findViewById(R.id.button_full_version).isEnabled());
    assertEquals(Prefs.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // A second SettingsActivity lets the market report the refund, which must clear the recorded
    // upgrade.
    MarketBillingService.setPurchaseState("app_upgrade", Consts.PurchaseState.REFUNDED);
    upsell();
    assertFalse(InAppUtils.verifiedAppUpgrade());
  }

  @Test
  public void aTamperedCheckValueDoesNotVerify() {
    MarketBillingService.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
    upsell();
    SharedPreferences prefs = InAppUtils.getInAppPrefs(RuntimeEnvironment.getApplication());
    String check = prefs.getString(CHECK, "");
    // Swaps the first character between A and B, so the stored value always differs from the
    // original in exactly one character.
    String tampered = (check.charAt(0) == 'A' ? 'B' : 'A') + check.substring(1);
    prefs.edit().putString(CHECK, tampered).commit();
    assertFalse(InAppUtils.verifiedAppUpgrade());
  }
}
