/*
 * Sprite for the princess, drawn at a fixed fraction of the scaled background. She alternates
 * between a crying loop and a help loop with a speech bubble, separated by random pauses. A catch
 * sequence, started from outside via startCatch, interrupts that cycle. While catching, update
 * polls the linked character each frame until it reports the catch finished, then finishCatch
 * returns her to crying. An animation listener's end callback either holds the last catch frame or
 * stops the loop and schedules the next one.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class Princess extends Sprite {

	/**
	 * Must be assigned before update runs in the catching state, since update calls it every frame
	 * then.
	 */
	public Character character;

	public static final float X_OFFSET 					= 0.7265625f;
	public static final float Y_OFFSET 					= 0.30078125f;

	public static final int SCORE_PER_CATCH				= 1;

	private static final int NEXT_ANIMATION_MIN_MS		= 400;
	private static final int NEXT_ANIMATION_MAX_MS		= 1500;

	private static final int STATE_CRYING 				= 0;
	private static final int STATE_SAYING_HELP 			= 1;
	private static final int STATE_CATCHING 			= 2;

	/**
	 * Entries are bitmap indices into princessBitmaps, played in order; repeats hold a frame for
	 * extra ticks.
	 */
	private static final int[] SAYING_HELP_ANIMATION_INDEX_ORDER 	= {0, 1, 2, 3, 4, 4, 5, 5, 6, 0, 0, 0};
	private static final int[] CRYING_ANIMATION_INDEX_ORDER 		= {0, 1, 2, 3, 4, 5, 6, 5, 6, 5, 6};
	private static final int[] CATCH_ANIMATION_INDEX_ORDER 			= {7, 8};

	private static final int IDLE_INDEX 								= 0;

	private int[] currentStateAnimationFrames 						= null;

	private int state;

	private long nextAnimationTime;

	private float centerX;
	private float centerY;

	public Princess(Context contextIn, ResourceManager rmIn, Random randIn)
	{
		super(contextIn, rmIn, randIn);

		width 			= (rm.princessBitmaps[IDLE_INDEX]).getWidth();
		height 			= (rm.princessBitmaps[IDLE_INDEX]).getHeight();

		animationFps 	= 1000 / 10;

		animated 		= true;
		state 			= STATE_CRYING;
		currentStateAnimationFrames = CRYING_ANIMATION_INDEX_ORDER;
		numFrames 		= currentStateAnimationFrames.length;

		nextAnimationTime = LiveWallpaperService.currentFrameStartTime;
	}

	private void setNextAnimationTime()
	{
		// Example: at frame time 10000 the next loop may start after somewhere around 10400 to
		// 11500.
		nextAnimationTime = LiveWallpaperService.currentFrameStartTime + Utils.getRandomIntIn(NEXT_ANIMATION_MIN_MS, NEXT_ANIMATION_MAX_MS);
	}

	public void startCatch()
	{
		animated 						= true;
		state 							= STATE_CATCHING;
		currentStateAnimationFrames 	= CATCH_ANIMATION_INDEX_ORDER;
		numFrames 						= currentStateAnimationFrames.length;

		index 							= 0;

		// With Long.MAX_VALUE the strict comparison in handleAnimation can never be true until
		// finishCatch reschedules.
		nextAnimationTime 				= Long.MAX_VALUE; // Will wait until catch to next animation
	}

	public void finishCatch()
	{
		animated 						= false;

		index 							= 0;

		state 							= STATE_CRYING;
		currentStateAnimationFrames 	= CRYING_ANIMATION_INDEX_ORDER;
		numFrames 						= currentStateAnimationFrames.length;

		// index is reset to 0 with animated false, so draw shows the idle bitmap until the next
		// loop starts.
		setNextAnimationTime();
	}

	private void handleAnimation()
	{
		boolean timeToAnimate = (LiveWallpaperService.currentFrameStartTime > nextAnimationTime);

		// The !animated check stops a running loop from being restarted mid-play.
		if (timeToAnimate && !animated)
			startAnimation();
	}

	private void startAnimation()
	{
		animated = true;

		index = 0;
		// Crying leads to help, and help or catching leads back to crying, so the two loops
		// alternate.
		switch (state)
		{
			case STATE_CRYING:
				state 							= STATE_SAYING_HELP;
				currentStateAnimationFrames 	= SAYING_HELP_ANIMATION_INDEX_ORDER;
			break;

			case STATE_SAYING_HELP:
			case STATE_CATCHING:
				state 							= STATE_CRYING;
				currentStateAnimationFrames 	= CRYING_ANIMATION_INDEX_ORDER;
			break;
		}
		numFrames 							= currentStateAnimationFrames.length;
	}

	public void draw(Canvas c, float xOffsetIn)
	{
		// Picks up the index of the incremented frame
		update(xOffsetIn);

		// Draw the frame
		if (animated)
		{
			// index steps through the order array, while the help bubble bitmaps are indexed
			// directly by the same index.
			c.drawBitmap(rm.princessBitmaps[currentStateAnimationFrames[index]], getLeftX(), getTopY(), paint);

			if (state == STATE_SAYING_HELP)
				c.drawBitmap(rm.helpBubbleBitmaps[index], getLeftX(), getTopY(), paint);
		}
		else
			c.drawBitmap(rm.princessBitmaps[index], getLeftX(), getTopY(), paint);
	}

	public void update(float xOffsetIn)
	{
		super.update(xOffsetIn);
		// The catch check runs before handleAnimation so a finished catch schedules its pause
		// before any restart test.
		if (state == STATE_CATCHING && character.princessCatchFinished())
			finishCatch();

		handleAnimation();
	}

	public void resetPosition(float parentLeftIn, float parentTopIn)
	{
		parentLeft = parentLeftIn;
		parentTop = parentTopIn;

		// Example: a 1024-wide background gives centerX 744; with a 64-pixel sprite, baseLeft
		// becomes 712.
		centerX = (ResourceManager.SCALED_BG_WIDTH * X_OFFSET);
		centerY = (ResourceManager.SCALED_BG_HEIGHT * Y_OFFSET);

		// Position is based on the center of the sprite
		baseLeft = (centerX - (width / 2.0f));
		baseTop = (centerY - (height / 2.0f));
	}

	public void onPreferenceChanged(String key)
	{

	}

	// Princess Animation Listener
	public void onAnimationEnd(Animation animation)
	{
		// Catching parks on the last catch frame, index 1 (bitmap 8), until finishCatch; other
		// loops stop and schedule the next start.
		if (state == STATE_CATCHING)
			index = (CATCH_ANIMATION_INDEX_ORDER.length - 1); // On the last frame so that we don't jump
		else
		{
			index = 0;
			animated = false;
			setNextAnimationTime();
		}
	}

	public void onAnimationRepeat(Animation animation)
	{

	}

	public void onAnimationStart(Animation animation)
	{

	}
}
