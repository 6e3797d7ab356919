package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

/**
 * Grows the current character's wipe bitmap from zero to seven times its size over 1500 ms,
 * centred on the middle of the scaled background, then hides itself. startWipe records the start
 * time of the current frame, and each draw works out the progress from that time.
 */
public class ScreenWipe extends Sprite {
	
	public static final float X_OFFSET = 0.5f;
	public static final float Y_OFFSET = 0.5f;
	public static final float MAX_SCALE = 7f;
	public static final int WIPE_MS = 1500;
	
	private long wipeStartTime;
	private float percentWipeDone;
	
	private float centerX;
	private float centerY;

	public ScreenWipe(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		// The wipe bitmap must already be loaded, so the ResourceManager's resources are loaded
		// before this is built.
		width = rm.currentScreenWipeBitmap.getWidth();
		height = rm.currentScreenWipeBitmap.getHeight();
		
		animated = false;
		
		reset();
	}
	
	private void reset()
	{
		visible = false;
		scale=0;
	}
	
	public void startWipe()
	{
		wipeStartTime = LiveWallpaperService.currentFrameStartTime;
		visible = true;
		left=0;
		top=0;
	}
	
	public void forceStopWipe()
	{
		this.reset();
	}
	
	@Override
	public void resetPosition(float parentLeft, float parentTop) {
		this.parentLeft = parentLeft;
		this.parentTop = parentTop;
		
		centerX = ResourceManager.SCALED_BG_WIDTH*X_OFFSET;
		centerY = ResourceManager.SCALED_BG_HEIGHT*Y_OFFSET;
		
		// Centres the bitmap on the background midpoint; startWipe sets only left and top.
		baseLeft = centerX - width/2.0f;
		baseTop = centerY - height/2.0f;		
	}
	
	@Override
	public void draw(Canvas c, float windowXOffset)
	{
		if (visible)
		{
			update(windowXOffset);

			// Checked again because update can hide the wipe once progress reaches 1.
			if (visible)
			{
				c.drawBitmap(rm.currentScreenWipeBitmap, matrix, paint);
			}
		}
	}
	

	@Override
	public void update(float windowXOffset)
	{
		super.update(windowXOffset);
		
		percentWipeDone = Utils.getPercentDone(wipeStartTime, WIPE_MS);
		
		updateScale();
		
		matrix.setTranslate(getLeftX(), getTopY());
		// Translates first, then scales about the sprite centre, so the wipe grows in place
		// instead of drifting.
		matrix.postScale(scale, scale, getCenterX(), getCenterY());	
	}
	
	/**
	 * Lets callers act shortly before the wipe ends, from 85% progress onward.
	 */
	public boolean wipeAlmostFinished()
	{
		return (percentWipeDone>=0.85f);
	}

	private void updateScale()
	{
		if (percentWipeDone >= 1)
		{
			reset();
		}
		else
		{
			// For example, at 0.5 progress the scale is 3.5.
			scale = percentWipeDone * MAX_SCALE;
		}

	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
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
