/*
 * Draws the running score as white text with a black shadow at a fixed place near the top left.
 * Its visibility follows the counter preference, and the constructor ends with a score of zero.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.animation.Animation;

import java.util.Random;

public class ScoreCounter extends Sprite {
	public int currentScore;
	
	public ScoreCounter(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		currentScore = -1;
		
		animated = false;
		
		paint.setColor(Color.WHITE);
		// Shadow offset and blur, and the text size below, grow with trueScale: at 3.375 the text
		// is about 219 pixels.
		paint.setShadowLayer(2*rm.trueScale, 2*rm.trueScale, 2*rm.trueScale, Color.BLACK);
		
		paint.setTextSize(65*rm.trueScale);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ANDYB.TTF");
		paint.setTypeface(typeface);
		
		onPreferenceChanged(null);
		resetScore();
	}
	
	@Override
	public void draw(Canvas c, float windowXOffset) {
		if (visible)
		{		
			// Canvas treats the y argument as the text baseline, so the text extends upward from
			// getTopY.
			c.drawText(String.valueOf(currentScore), getLeftX(), getTopY(), paint);
		}		
	}

	@Override
	public void resetPosition(float parentLeft, float parentTop) {
		
		left = (int)(5*ResourceManager.scale);
		top = (int)(70*ResourceManager.scale);

	}
	
	public void addToScore(int scoreToAdd)
	{
		currentScore += scoreToAdd;
	}
	
	public void resetScore()
	{
		currentScore = 0;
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
	public void onPreferenceChanged(String prefKey) {
		if (Prefs.getEnableCounter())
		{
			visible = true;
		}
		else
		{
			visible = false;
		}
		

	}


}
