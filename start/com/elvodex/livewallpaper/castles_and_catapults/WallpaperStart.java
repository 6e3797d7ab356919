/*
 * The start: runs the wallpaper under Robolectric, doing Android's part and nothing more. It
 * builds LiveWallpaperService as Android does, gets its engine, gives it a 720x1280 surface, makes
 * it visible, lets the draw loop run for about two seconds and writes the last frame to
 * target/start/frame.png. Run it with: mvn -q test -Dtest=WallpaperStart
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.elvodex.stubs.ShadowWallpaperEngine;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {
  @Test
  public void start() throws Exception {
    LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
    WallpaperService.Engine engine = service.onCreateEngine();
    SurfaceHolder holder = engine.getSurfaceHolder();
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
    engine.onVisibilityChanged(true);

    long end = System.currentTimeMillis() + 2000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).runOneTask();
    }

    Bitmap frame = ((ShadowWallpaperEngine) Shadow.extract(engine)).getFrame();
    File file = new File("target/start/frame.png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      frame.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("frame: " + file.getAbsolutePath());
  }
}
