/*
 * Checks three Utils helpers against fixed numbers: a Bezier position, an animation's share done
 * measured against the service's frame clock, and random ints whose upper bound is inclusive or
 * exclusive.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertEquals;

import com.elvodex.livewallpaper.castles_and_catapults.LiveWallpaperService;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
  @Test
  public void bezierRunsFromTheStartToTheEndSteeredByTheMiddle() {
    assertEquals(0f, Utils.calculateNewPositionFromBezier(0f, 10f, 20f, 0f), 0f);
    // With the middle argument 20 and end 10 at t=0.5, the result is 0.25*0 + 0.5*20 + 0.25*10 =
    // 12.5.
    assertEquals(12.5f, Utils.calculateNewPositionFromBezier(0f, 10f, 20f, 0.5f), 0f);
    assertEquals(10f, Utils.calculateNewPositionFromBezier(0f, 10f, 20f, 1f), 0f);
  }

  @Test
  public void percentDoneFollowsTheFrameClockAndStopsAtOne() {
    // Set first, as the expected shares are taken from this frame time, e.g. (10000-9000)/2000 =
    // 0.5.
    LiveWallpaperService.currentFrameStartTime = 10000L;
    assertEquals(0f, Utils.getPercentDone(10000L, 2000f), 0f);
    assertEquals(0.5f, Utils.getPercentDone(9000L, 2000f), 0f);
    // An elapsed 5000 of 2000 would be 2.5; the expected 1 shows the cap.
    assertEquals(1f, Utils.getPercentDone(5000L, 2000f), 0f);
  }

  @Test
  public void randomIntsKeepTheirBounds() {
    // A fixed seed keeps the 500 draws the same on every run.
    Random generator = new Random(1);
    // Min starts at MAX_VALUE and max at MIN_VALUE so the first draw replaces both.
    int[] in = {Integer.MAX_VALUE, Integer.MIN_VALUE};
    int[] ex = {Integer.MAX_VALUE, Integer.MIN_VALUE};
    for (int i = 0; i < 500; i++) {
      int a = Utils.getRandomIntIn(generator, 2, 5);
      int b = Utils.getRandomIntEx(generator, 2, 5);
      in[0] = Math.min(in[0], a);
      in[1] = Math.max(in[1], a);
      ex[0] = Math.min(ex[0], b);
      ex[1] = Math.max(ex[1], b);
    }
    assertEquals(2, in[0]);
    assertEquals(5, in[1]);
    assertEquals(2, ex[0]);
    assertEquals(4, ex[1]);
  }
}
