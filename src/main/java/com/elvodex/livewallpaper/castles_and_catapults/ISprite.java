/*
 * Contract every scene piece follows so the wallpaper engine can place it after a surface change,
 * draw and advance it each frame with the current horizontal scroll, and pass it preference
 * changes.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.graphics.Canvas;
import android.view.animation.Animation;

public interface ISprite extends Animation.AnimationListener {
  /**
   * Draws the sprite at the given Canvas
   * @param c Canvas to be drawn at
   * @param xOffset horizontal scroll position of the draw frame
   */
  public void draw(Canvas c, float xOffset);
  
  /**
   * Updates the sprite for the next frame
   * @param xOffset horizontal scroll position of the draw frame
   */
  public void update(float xOffset);
  
  /**
   * Sets the parent coordinates and calculates the position
   */
  public void resetPosition(float parentLeftIn, float parentTopIn);
  
  public void onPreferenceChanged(String key);
}
