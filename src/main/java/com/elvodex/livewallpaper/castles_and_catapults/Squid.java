/*
 * One-shot squid animation anchored at the bottom of the background. It stays hidden until
 * startGrab, then plays its frames 66 ms apart and holds on the last one. While it holds the last
 * frame, it hides itself and rewinds to the first frame if it is past the bottom edge.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class Squid extends Sprite {
	
	public static final float X_OFFSET = 0.515625f;
	public static final float DRAG_DOWN_SPEED = 25f * ResourceManager.trueScale;
	
	private float centerX;
	private float centerY;
	
	public Squid( Context context, ResourceManager rm, Random gen ) {
		super( context, rm, gen );
		
		/**
		 * Set the width/height
		 */
		width = rm.squidBitmaps[0].getWidth();
		// All frames are drawn at the same spot, so the first frame's size stands for every frame.
		height = rm.squidBitmaps[0].getHeight();
		
		numFrames = rm.squidBitmaps.length;
		
		/** Set default FPS **/
		animationFps = 66;
		
		/** Animated **/
		animated = true;
		
		// Hidden until startGrab, so draw does nothing at first.
		visible = false;
	}

	@Override
	public void draw( Canvas c, float xOffset ) {
		
		if( !visible ) {
			return;
		}
		
		/** Update this sprite **/
		update( xOffset );
		
		/** Recheck visibility here because it may have been modified in update **/
		if( visible ) {
			// index stays in range here because onAnimationEnd clamps it to the last frame.
			c.drawBitmap( rm.squidBitmaps[index], getLeftX(), getTopY(), paint );
		}
	}

	@Override
	public void update( float xOffset ) {
		super.update( xOffset );
		updatePosition();
	}
	
	public boolean shouldUpdatePosition() {
		// True only while the last frame is being held.
		return index == numFrames - 1;
	}

	private void updatePosition() {
		if( shouldUpdatePosition() ) {
			if( isPastScreenEdgeBottom() ) {
				// Rewinding the index here means the next startGrab plays from the first frame.
				left = 0;
				top = 0;
				index = 0;
				visible = false;
			}
		}
	}

	public void startGrab() {
		
		visible = true;
		left = 0f;
		top = 0f;
	}

	public void resetPosition(float parentLeft, float parentTop) {

		this.parentLeft = parentLeft;
		this.parentTop = parentTop;
	
		// With a background width of 1000, centerX is 515.625. centerY puts the squid's bottom
		// edge on the bottom of the background.
		centerX = rm.SCALED_BG_WIDTH * X_OFFSET;
		centerY = rm.SCALED_BG_HEIGHT - height/2f;
		
		baseLeft = centerX - width/2f;
		baseTop = centerY - height/2f;
	}

	@Override
	public void onPreferenceChanged(String key) {

	}

	@Override
	public void onAnimationEnd( Animation a ) {
		// Holds the last frame instead of looping.
		index = numFrames - 1;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
