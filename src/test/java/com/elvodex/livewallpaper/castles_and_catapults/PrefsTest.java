/*
 * Robolectric tests of the Prefs screen and of its static getters, which read the default
 * SharedPreferences that these tests write directly.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
  private final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  @Test
  public void opensWithItsSettings() {
    Prefs activity = Robolectric.buildActivity(Prefs.class).setup().get();
    assertEquals("Castles and Catapults Settings", activity.getTitle().toString());
    // The keys the preference screen must contain; a missing one fails with the key as the
    // message.
    for (String key : new String[] {"background", "character", "sky_speed", "catapult_strength",
        "enable_counter", "enable_smoother_animations", "lock_homescreen_scrolling", "get_more"}) {
      assertNotNull(key, activity.findPreference(key));
    }
  }

  @Test
  public void getMoreOpensItsLink() {
    Prefs activity = Robolectric.buildActivity(Prefs.class).setup().get();
    Preference getMore = activity.findPreference("get_more");
    getMore.getOnPreferenceClickListener().onPreferenceClick(getMore);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://search?q=live%20wallpaper", started.getDataString());
  }

  @Test
  public void theSettingsMapToTheirValues() {
    // Pairs of stored value and expected strength: 0 gives 3000, 1 gives 2250, 2 gives 1500, and
    // the unlisted 7 is expected to give 2250, the same as 1.
    int[][] strengths = {{0, 3000}, {1, 2250}, {2, 1500}, {7, 2250}};
    for (int[] strength : strengths) {
      prefs.edit().putString("catapult_strength", String.valueOf(strength[0])).commit();
      assertEquals(strength[1], Prefs.getCatapultStrength());
    }
    assertEquals(1, Prefs.getSkySpeedFromValue(Prefs.SKY_SPEED_SLOW));
    assertEquals(2, Prefs.getSkySpeedFromValue(Prefs.SKY_SPEED_MEDIUM));
    assertEquals(4, Prefs.getSkySpeedFromValue(Prefs.SKY_SPEED_FAST));
    // 3 is none of the three speed constants, so the expected result is -1.
    assertEquals(-1, Prefs.getSkySpeedFromValue(3));

    prefs.edit().putString("character", "3").commit();
    assertEquals(Prefs.CHAR_SIR_ROBIN, Prefs.getCharacter());
    // Character 0 is expected to mean a random pick: over 200 calls every character from 1 to 5
    // must appear and 0 never.
    prefs.edit().putString("character", "0").commit();
    boolean[] drawn = new boolean[6];
    for (int i = 0; i < 200; i++) {
      drawn[Prefs.getCharacter()] = true;
    }
    assertTrue(!drawn[0] && drawn[1] && drawn[2] && drawn[3] && drawn[4] && drawn[5]);
  }
}
