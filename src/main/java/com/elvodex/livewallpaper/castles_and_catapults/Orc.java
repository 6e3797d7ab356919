/*
 * Scene sprite placed at a fixed fraction of the scaled background, whose frames advance only
 * after startPunch turns animation on; when an animation ends it goes back to frame 0 and stops
 * again.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class Orc extends Sprite {
  public static final float X_OFFSET = 0.6328125f;
  public static final float Y_OFFSET = 0.4765625f;
  
  private float centerX;
  private float centerY;
  
  public Orc(Context context, ResourceManager rm, Random gen) {
    super(context, rm, gen);
    
    // Setup frame size and count
    width = rm.orcBitmaps[0].getWidth();
    height = rm.orcBitmaps[0].getHeight();
    numFrames = rm.orcBitmaps.length;
    animationFps = 100;
    
    // Start with animation turned off
    animated = false;
  }
  
  public void startPunch() {
    animated = true;
  }
  
  // Draw the sprite onto the canvas
  public void draw(Canvas c, float xOffset) {
    update(xOffset);
    
    // index picks the frame from orcBitmaps, whose length also set numFrames.
    c.drawBitmap(rm.orcBitmaps[index], getLeftX(), getTopY(), paint);  
  }
  
  public void update(float xOffset) {
    super.update(xOffset);
  }
  
  // Reset position relative to the scaled background
  public void resetPosition(float parentLeftIn, float parentTopIn) {
    parentLeft = parentLeftIn;
    parentTop = parentTopIn;
    
    // The position is a fraction of the scaled background size: a background 1024 wide puts
    // centerX at 648. Left and top then step back from that center to the bitmap's corner.
    centerX = ResourceManager.SCALED_BG_WIDTH * X_OFFSET;
    centerY = ResourceManager.SCALED_BG_HEIGHT * Y_OFFSET;
    
    left = centerX - (width/2.0f);
    top = centerY - (height/2.0f);
  }
  
  public void onPreferenceChanged(String key) {}
  
  // HELPER METHODS FOR ANIMATIONS
  public void onAnimationEnd(Animation animation) {
    index = 0;
    animated = false;
  }
    
  public void onAnimationRepeat(Animation animation) {}
    
  public void onAnimationStart(Animation animation) {}

}
