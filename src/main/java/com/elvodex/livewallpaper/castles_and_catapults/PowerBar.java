/*
 * Power meter sprite that keeps cycling up and down through its bitmaps until a tap calls
 * setPower, which records the bitmap showing at that moment as the power and stops the cycle.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class PowerBar extends Sprite {
  private static final float X_OFFSET = 0.26171875f;
  private static final float Y_OFFSET = 0.44921875f;
  
  // This takes the full animation range and specifies a play order where we add a 
  // reverse section to make the animation cycle without stopping.
  private final static int[] CYCLE_ANIMATION_INDEX_ORDER = new int[] {0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};
  
  private float centerX;
  private float centerY;
  
  public int currentPower;
  
  public PowerBar(Context context, ResourceManager rm, Random gen) {
    super(context, rm, gen);
    
    // Setup frame size and count
    width = rm.powerBarBitmaps[0].getWidth();
    height = rm.powerBarBitmaps[0].getHeight();
    numFrames = CYCLE_ANIMATION_INDEX_ORDER.length;
    
    withinBoundsPadding = 50f * ResourceManager.trueScale;
    
    // Start with animation turned on
    animated = true;
  }

  
  // Draw the sprite onto the canvas
  public void draw(Canvas c, float xOffset) {
    update(xOffset);
    
    c.drawBitmap(rm.powerBarBitmaps[CYCLE_ANIMATION_INDEX_ORDER[index]], getLeftX(), getTopY(), paint);
  }
  
  public void update(float xOffset) {
    super.update(xOffset);
  }
  
  public void setPower() {
    // Turns the table position back into a bitmap number: index 8 gives power 4. Power always lies
    // between 0 and 6.
    currentPower = CYCLE_ANIMATION_INDEX_ORDER[index];
    
    // Turn off animation
    animated = false;
  }
  
  // Reset position relative to the scaled background
  public void resetPosition(float parentLeftIn, float parentTopIn) {
    parentLeft = parentLeftIn;
    parentTop = parentTopIn;
    
    centerX = ResourceManager.SCALED_BG_WIDTH * X_OFFSET;
    centerY = ResourceManager.SCALED_BG_HEIGHT * Y_OFFSET;
    
    left = centerX - (width/2.0f);
    top = centerY - (height/2.0f);
  }
  
  public void onPreferenceChanged(String key) {}
  
  // HELPER METHODS FOR ANIMATIONS
  public void onAnimationEnd(Animation animation) {
    // Only rewinds to the first table position; unlike Orc it leaves animated as it is.
    index = 0;
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}

}
