/*
 * Draws the sea monster's frame animation at a fixed place along the bottom edge of the
 * background. It stays hidden until startGrab and hides again, back at frame 0, when its animation
 * ends.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class SeaMonster extends Sprite {
	
	public static final float X_OFFSET = 0.515625f;
	
	private float centerX;
	private float centerY;

	public SeaMonster(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		width = rm.seaMonsterBitmaps[0].getWidth();
		height = rm.seaMonsterBitmaps[0].getHeight();
		
		// One animation frame for each loaded sea monster bitmap.
		numFrames = rm.seaMonsterBitmaps.length;
		animationFps = 66;
		animated = true;
		
		visible = false;
	}

	@Override
	public void resetPosition(float parentLeft, float parentTop) {
		this.parentLeft = parentLeft;
		this.parentTop = parentTop;
		
		centerX = ResourceManager.SCALED_BG_WIDTH*X_OFFSET;
		// Puts the bitmap's bottom edge on the background's bottom edge. Example: with
		// SCALED_BG_WIDTH 1920 and a width of 200, centerX is 990 and left is 890.
		centerY = ResourceManager.SCALED_BG_HEIGHT - height/2.0f;
		
		left = centerX - width/2.0f;
		top = centerY - height/2.0f;
		
	}
	
	@Override
	public void draw(Canvas c, float windowXOffset)
	{
		if (visible)
		{
			update(windowXOffset);
			c.drawBitmap(rm.seaMonsterBitmaps[index], getLeftX(), getTopY(), paint);		
		}
	}

	@Override
	public void update(float windowXOffset)
	{
		super.update(windowXOffset);
	}
	
	public void startGrab()
	{
		visible = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0;
		visible = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onPreferenceChanged(String prefKey)
	{
	}

}
