/*
 * Draws a catapult sprite at fixed fractions of the scaled background, cycling through
 * rm.catapultBitmaps when animated. resetPosition must run before drawing to set left and top;
 * startCatapult turns animation on, and onAnimationEnd returns it to frame 0 and turns it off.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class Catapult extends Sprite {
	/* Public class variables */
	public static final float X_OFFSET = 0.3125f;
	public static final float Y_OFFSET = 0.66796875f;
	
	/* Private object variables */
	private float centerX;
	private float centerY;
	
	public Catapult(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		// Frame 0 sets the size used to center the sprite, so catapultBitmaps must hold at least
		// one bitmap.
		this.width = rm.catapultBitmaps[0].getWidth();
		this.height = rm.catapultBitmaps[0].getHeight();
		this.numFrames = rm.catapultBitmaps.length;
		this.animationFps = 100;
		this.animated = false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Canvas c, float xOffset) {
		this.update(xOffset);
		c.drawBitmap(rm.catapultBitmaps[index], getLeftX(), getTopY(), paint);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(float xOffset) {
		// Update the frame, and the position in this case
		super.update(xOffset);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetPosition(float parentLeftIn, float parentTopIn) {
		this.parentLeft = parentLeftIn;
		this.parentTop = parentTopIn;
		this.centerX = ResourceManager.SCALED_BG_WIDTH * X_OFFSET;
		this.centerY = ResourceManager.SCALED_BG_HEIGHT * Y_OFFSET;
		// The center minus half the size gives the top-left corner; with a scaled width of 1024,
		// centerX is 320, and a 100-pixel-wide frame gives left 270.
		this.left = centerX - (width / 2.0f);
		this.top = centerY - (height / 2.0f);
	}
	
	/**
	 * Starts the catapult firing animation
	 */
	public void startCatapult() {
		this.animated = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPreferenceChanged(String key) {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Going back to frame 0 leaves the idle catapult showing its first frame until
		// startCatapult runs again.
		index = 0;
		this.animated = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
