/*
 * Endless scrolling sky built from two copies of one bitmap placed side by side. Each update moves
 * the leading copy right by xSpeed times Sprite's drawDelay and keeps the other copy exactly one
 * width to its left. Once the leader passes one width, the roles swap. draw updates, then paints
 * both copies shifted by dx.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;

import java.util.Random;

public class Sky extends Sprite {

	private static final boolean DEBUG_SKY = false;
	Paint paint1 = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
	Paint paint2 = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
	
	private static final int SKY_1 = 0;
	private static final int SKY_2 = 1;
	private static final int ALPHA = 255;
	float s1Left;
	float s2Left;
	float xSpeed;
	/**
	 * Which copy is moved directly each frame; the other copy's left edge is derived from it.
	 */
	int currentLead = SKY_1;

	public Sky(Context context, ResourceManager rm, Random gen) {
		super( context, rm, gen );
		width = rm.bgSkyBitmap.getWidth();
		height = rm.bgSkyBitmap.getHeight();
		animated = false;
		scrollFactor = 0.1f;
		paint1.setAlpha( ALPHA );
		paint2.setAlpha( ALPHA );
		
		handleDebug();
	}

	private void handleDebug()
	{

	}

	public void draw(Canvas c, float dx) {
		update( dx );
		
		c.drawBitmap( rm.bgSkyBitmap, s1Left + dx, top, paint1 );
		c.drawBitmap( rm.bgSkyBitmap, s2Left + dx, top, paint2 );
	}

	public void update(float dx) {
		super.update( dx );

		/** Two copies of the sky scroll side by side; the leading one wraps behind the other **/
		if( currentLead == SKY_1 ) {
			s1Left += xSpeed * drawDelay;
			// Example with width 800, speed 10 and drawDelay 1: s1 goes from 795 to 805, s2 from
			// -5 to 5, then s1 becomes -795, with no gap.
			if( s1Left > getWidth() ) {
				currentLead = SKY_2;
				s2Left += xSpeed * drawDelay;
				s1Left = s2Left - getWidth();
			} else {
				s2Left = s1Left - getWidth();
			}
		} else {
			s2Left += xSpeed * drawDelay;
			if( s2Left > getWidth() ) {
				currentLead = SKY_1;
				s1Left += xSpeed * drawDelay;
				s2Left = s1Left - getWidth();
			} else {
				s1Left = s2Left - getWidth();
			}
		}
	}

	public void resetPosition(float parentLeft, float parentTop) {
		
		left = parentLeft;
		top = parentTop;
		
		currentLead = SKY_1;
		s1Left = left;
		// The second copy starts one width to the left, so the two copies cover the screen as they
		// move right.
		s2Left = s1Left - getWidth(); 
	}

	public void onPreferenceChanged(String key) {
		// Every preference change recomputes the speed and scales it by
		// ResourceManager.scaleDownTo.
		xSpeed = Prefs.getSkySpeed() * ResourceManager.scaleDownTo;
	}

	public void onAnimationEnd(Animation a) {
		index = 0;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
