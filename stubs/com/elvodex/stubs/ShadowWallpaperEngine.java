/*
 * Stand-in for Android's wallpaper window, which Robolectric lacks: a Robolectric shadow of
 * WallpaperService.Engine whose surface holder draws into a Bitmap, sized when the surface
 * changes, and whose preview flag is set by the caller (false until then). Not part of the app.
 */
package com.elvodex.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
  private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
  private boolean preview;

  @Implementation
  protected SurfaceHolder getSurfaceHolder() {
    return holder;
  }

  @Implementation
  protected boolean isPreview() {
    return preview;
  }

  @Implementation
  protected void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    holder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }

  public void setPreview(boolean preview) {
    this.preview = preview;
  }

  /** The surface's pixels: what the last frame drew. */
  public Bitmap getFrame() {
    return holder.bitmap;
  }

  /** A surface holder whose canvas draws into a Bitmap; there is no canvas before a size. */
  static class BitmapSurfaceHolder implements SurfaceHolder {
    Bitmap bitmap;

    public Canvas lockCanvas() {
      return bitmap == null ? null : new Canvas(bitmap);
    }

    public Canvas lockCanvas(Rect dirty) {
      return lockCanvas();
    }

    public void unlockCanvasAndPost(Canvas canvas) {}

    public Rect getSurfaceFrame() {
      return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Surface getSurface() {
      return null;
    }

    public boolean isCreating() {
      return false;
    }

    public void addCallback(Callback callback) {}

    public void removeCallback(Callback callback) {}

    public void setType(int type) {}

    public void setFixedSize(int width, int height) {}

    public void setSizeFromLayout() {}

    public void setFormat(int format) {}

    public void setKeepScreenOn(boolean screenOn) {}
  }
}
