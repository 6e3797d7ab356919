/*
 * Test helper that builds LiveWallpaperService with its engine as Android would, after writing the
 * given prefs, then steps the main looper one task at a time as frames. It also sends taps and
 * reads private fields by reflection, so tests can inspect and set engine state directly.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.stubs.ShadowWallpaperEngine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** The wallpaper as Android joins it: the service, its engine on a 720x1280 surface, visible. */
class Scene {
  final LiveWallpaperService service;
  final WallpaperService.Engine engine;
  final ShadowWallpaperEngine window;

  /** Smoother animations off first, so the draw loop posts frames 40 ms apart. */
  Scene(String... prefs) {
    android.content.SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("enable_smoother_animations", false);
    // Arguments come as key, value pairs of string prefs; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < prefs.length; i += 2) {
      editor.putString(prefs[i], prefs[i + 1]);
    }
    editor.commit();
    service = Robolectric.setupService(LiveWallpaperService.class);
    engine = service.onCreateEngine();
    // This cast works only when ShadowWallpaperEngine is set as a shadow in the test's config.
    window = Shadow.extract(engine);
    SurfaceHolder holder = engine.getSurfaceHolder();
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
    engine.onVisibilityChanged(true);
  }

  /** Runs frames until the condition holds, for at most the given real time. */
  void runUntil(BooleanSupplier condition, long maxMillis) {
    // Real time, not the looper's clock, bounds the wait, and the condition is checked before each
    // frame, so a condition that already holds runs no frame.
    long end = System.currentTimeMillis() + maxMillis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("the scene did not get there in " + maxMillis + " ms");
      }
      frame();
    }
  }

  void frame() {
    // Runs one queued task, such as one posted frame.
    shadowOf(Looper.getMainLooper()).runOneTask();
  }

  void tap(float x, float y) {
    long now = SystemClock.uptimeMillis();
    engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // The up event follows the down event 50 ms later at the same point.
    engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  @SuppressWarnings("unchecked")
  <T> T get(Object owner, String name) {
    try {
      // Walks from the runtime class up through its superclasses, so the nearest declaration of
      // the name wins and private fields are reached too.
      for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
        for (Field f : c.getDeclaredFields()) {
          if (f.getName().equals(name)) {
            f.setAccessible(true);
            return (T) f.get(owner);
          }
        }
      }
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
    throw new AssertionError("no field " + name);
  }

  <T> T get(String name) {
    return get(service, name);
  }
}
