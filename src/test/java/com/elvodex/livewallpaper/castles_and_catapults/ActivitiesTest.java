/*
 * Robolectric tests of three activities: LaunchActivity with and without a live wallpaper chooser,
 * ManageSpaceActivity's confirm dialog, and SettingsActivity's upsell buttons. Each test builds
 * the activity through setup(), then acts on the intents it started or on the latest dialog, and
 * checks whether the activity is finishing.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void launchOpensTheChooserAndClosesOnReturn() {
    LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    // The chooser must be started for a result, and the activity is expected to stay open until
    // that result comes back.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());
    assertFalse(activity.isFinishing());
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void launchWithoutAChooserShowsAnErrorWhoseOkCloses() {
    // With activity checking on, Robolectric throws ActivityNotFoundException for an intent that
    // no activity resolves, as on a device without a chooser.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(activity.isFinishing());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The click's work may be queued on the main looper, so queued tasks run before finishing is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void manageSpaceOkDeletesEverythingAndCancelKeepsIt() throws Exception {
    // Cancel runs first, then OK, and each pass writes a pref, a file and a database anew, so the
    // OK pass has data to delete.
    for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
      SharedPreferences prefs = app.getSharedPreferences("written", Context.MODE_PRIVATE);
      prefs.edit().putString("key", "value").commit();
      app.openFileOutput("private.txt", Context.MODE_PRIVATE).close();
      app.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null).close();

      ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      dialog.getButton(button).performClick();
      shadowOf(Looper.getMainLooper()).idle();

      boolean kept = button == AlertDialog.BUTTON_NEGATIVE;
      assertTrue(activity.isFinishing());
      assertEquals(kept, new File(app.getFilesDir(), "private.txt").exists());
      assertEquals(kept, app.getDatabasePath("data.db").exists());
      assertEquals(kept, new File(app.getFilesDir().getParentFile(), "shared_prefs/written.xml").exists());
      // The test's own SharedPreferences object must read null too, so deleting the prefs file is
      // not enough to pass.
      assertEquals(kept ? "value" : null, prefs.getString("key", null));
    }
  }

  @Test
  public void upsellLinksAndClosesInAFullBuild() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing()); // the full version closes it at once

    ((Button) activity.findViewById(R.id.button_more_wallpapers)).performClick();
    // Clicks still work after finish, so both links are checked on the same finished activity,
    // each against the intent its own click started.
    assertEquals("market://search?q=live%20wallpaper",
        shadowOf(activity).getNextStartedActivity().getDataString());

    // No billing service answers here, so the full version opens the market page
    ((Button) activity.findViewById(R.id.button_full_version)).performClick();
    assertEquals("market://details?id=com.elvodex.livewallpaper.castles_and_catapults",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }
}
