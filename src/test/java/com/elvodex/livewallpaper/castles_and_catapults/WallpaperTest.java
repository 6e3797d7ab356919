/*
 * Robolectric tests that run the live wallpaper through Scene with native graphics, so the drawn
 * frame can be read pixel by pixel. They cover drawing and animation, taps on the power bar and
 * the catapult, the ending each power leads to, scrolling offsets and settings that change while
 * the scene runs. Most state is read or set directly through Scene.get on private fields.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.elvodex.stubs.ShadowWallpaperEngine;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
  /**
   * Colors the sky is expected to have in the drawn frame and in the sky bitmap.
   */
  private static final int SKY_DAY = 0xFF87CEEB;
  private static final int SKY_NIGHT = 0xFF141852;
  // Character states, as Character numbers them
  private static final int FLYING = 1, FACEPLANT = 2, HIT_WALL = 3, HIT_GROUND = 5, ORC_PUNCH = 6,
      PRINCESS_CATCH = 7, SEA_MONSTER = 8, SQUID = 9;

  @Test
  public void drawsTheSceneAndAnimatesIt() {
    Scene scene = new Scene();
    Sky sky = ((Background) scene.get("mBackground")).sky;
    float skyLeft = sky.s1Left;
    for (int i = 0; i < 5; i++) {
      scene.frame();
    }
    Bitmap frame = scene.window.getFrame();
    int skyPixels = 0;
    // Row 20 from x 200 to 699 is 500 pixels, of which more than 400, over 80 percent, must be the
    // day sky color.
    for (int x = 200; x < 700; x++) {
      if (frame.getPixel(x, 20) == SKY_DAY) {
        skyPixels++;
      }
    }
    assertTrue(skyPixels > 400);
    // After five frames the sky layer must have moved.
    assertNotEquals(skyLeft, sky.s1Left, 0f);
  }

  @Test
  public void aTapOnTheCyclingPowerBarStopsItAndThrows() {
    Scene scene = new Scene();
    PowerBar bar = scene.get("mPowerBar");
    Character knight = scene.get("mCharacter");
    scene.frame();

    scene.tap(600, 100); // the sky: nothing
    assertTrue(bar.animated);
    assertFalse(knight.visible);

    bar.index = 8; // power 4
    scene.tap(335, 575);
    assertFalse(bar.animated);
    assertEquals(4, bar.currentPower);
    assertTrue(knight.visible);

    // Changing the index once the bar has stopped must not change the chosen power.
    bar.index = 2;
    scene.tap(335, 575); // the bar is stopped: nothing
    assertEquals(4, bar.currentPower);
  }

  @Test
  public void eachPowerEndsInItsOwnWay() {
    Scene scene = new Scene("catapult_strength", "2");
    PowerBar bar = scene.get("mPowerBar");
    Character knight = scene.get("mCharacter");
    ScoreCounter score = scene.get("mScoreCounter");
    scene.frame();
    // One scene is reused for powers 0 through 6, with bar.index set to the power. Each round taps
    // the catapult and runs frames until the knight is hidden again, for at most 15 seconds of
    // real time.
    for (int power = 0; power <= 6; power++) {
      Set<Integer> states = new HashSet<>();
      boolean[] seen = new boolean[4]; // catapult fired, orc punched, monster, screen wipe
      bar.index = power;
      scene.tap(400, 855); // the catapult
      assertTrue(knight.visible);
      scene.runUntil(() -> {
        states.add(scene.get(knight, "state"));
        seen[0] |= ((Catapult) scene.get("mCatapult")).animated;
        seen[1] |= ((Orc) scene.get("mOrc")).animated;
        seen[2] |= ((SeaMonster) scene.get("mSeaMonster")).visible
            || ((Squid) scene.get("mSquid")).visible;
        seen[3] |= ((ScreenWipe) scene.get("mScreenWipe")).visible;
        return !knight.visible;
      }, 15000);
      assertTrue("the bar cycles again", bar.animated);
      // Power 0 is expected to leave the catapult still and the knight never flying.
      assertEquals("power " + power, power != 0, seen[0]);
      assertEquals("power " + power, power != 0, states.contains(FLYING));
      assertEquals(power == 1, states.contains(FACEPLANT));
      assertEquals(power == 2, seen[2]);
      assertEquals(power == 2, states.contains(SEA_MONSTER) || states.contains(SQUID));
      assertEquals(power == 3, states.contains(HIT_WALL) && states.contains(HIT_GROUND));
      assertEquals(power == 4, seen[1] && states.contains(ORC_PUNCH));
      assertEquals(power == 5, seen[3] && states.contains(PRINCESS_CATCH));
      // The score is read after each round on the same counter: 0 for powers 0 to 4, and 1 for
      // both 5 and 6.
      assertEquals(power >= 5 ? 1 : 0, score.currentScore);
    }
  }

  @Test
  public void scrollingMovesTheSceneUnlessLockedOrPreview() {
    Scene scene = new Scene();
    scene.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
    // Expected offsets are -280 at offset 0 and -140 at offset 0.25, a 140 px move for the 0.25
    // step.
    assertEquals(-280f, (float) scene.get(scene.engine, "mXOffset"), 0.01f);

    // Unlocking is written only after the first call, and the next call is expected to move the
    // scene.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("lock_homescreen_scrolling", false).commit();
    scene.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
    assertEquals(-140f, (float) scene.get(scene.engine, "mXOffset"), 0.01f);

    scene.window.setPreview(true);
    // In preview a new surface size puts the scene back at -280, and later offsets leave it there.
    scene.engine.onSurfaceChanged(scene.engine.getSurfaceHolder(), 0, 720, 1280);
    assertEquals(-280f, (float) scene.get(scene.engine, "mXOffset"), 0.01f);
    scene.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
    assertEquals(-280f, (float) scene.get(scene.engine, "mXOffset"), 0.01f);
  }

  @Test
  public void aSettingChangeReachesTheRunningScene() {
    Scene scene = new Scene();
    ResourceManager rm = scene.get("mResManager");
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("background", "1").putString("character", "2").putString("sky_speed", "2")
        .putString("catapult_strength", "0").putBoolean("enable_counter", false).commit();
    // No frame runs after the commit, so the new settings must already be applied when read:
    // background 1 gives the night sky, sky speed 2 gives xSpeed 4, strength 0 gives a 3000 ms
    // flight, and the counter is hidden.
    assertEquals(SKY_NIGHT, rm.bgSkyBitmap.getPixel(10, 10));
    assertEquals(0xFF282828, rm.currentScreenWipeBitmap.getPixel(10, 10)); // the dark knight
    assertEquals(4f, ((Background) scene.get("mBackground")).sky.xSpeed, 0f);
    assertEquals(3000L, (long) scene.get(scene.get("mCharacter"), "flyToDestinationMs"));
    assertFalse(((ScoreCounter) scene.get("mScoreCounter")).visible);
  }
}
