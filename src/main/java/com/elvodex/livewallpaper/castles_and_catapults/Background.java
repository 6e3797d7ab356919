package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class Background extends Sprite {
	/* Public class variables */
	public static final float X_CASTLE_ONLY_OFFSET = 0.81640625f;
	
	/* Private class variables */
	private static final float Y_CASTLE_ONLY_OFFSET = 0.5765625f;
	
	/* Public object variables */
	public Sky sky;
	public float castleOnlyLeft;
	public float castleOnlyTop;
	public float castleOnlyCenterX;
	public float castleOnlyCenterY;
	public float landRiverTop;
	/**
	 * Starts at a value no preference returns, so the first onPreferenceChanged call always
	 * reloads the background.
	 */
	public int currentBgValue = Integer.MIN_VALUE;
	
	public Background(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		this.width = (int)ResourceManager.SCALED_BG_WIDTH;
		this.height = (int)ResourceManager.SCALED_BG_HEIGHT;
		this.animated = false;
		
		sky = new Sky(context, rm, gen);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Canvas c, float xOffset) {
		this.update(xOffset);
		this.sky.draw(c, xOffset);
		
		// Draw the background image
		c.drawBitmap(rm.bgLandRiverBitmap, getLeftX(), landRiverTop, paint);
	}
	
	/**
	 * Draws the castle-only version of the castle into the specified position.
	 *
	 * @param c The canvas to draw onto
	 * @param xOffset The offset used for the parallax effect
	 */
	public void drawCastleOnly(Canvas c, float xOffset) {
		// The parallax offset is truncated to whole pixels before being added, so the castle moves
		// in integer steps.
		c.drawBitmap(rm.bgCastleOnlyBitmap, castleOnlyLeft + 
				(int)xOffset, castleOnlyTop, paint);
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
		// The sky is positioned first, from the same parent origin.
		sky.resetPosition(parentLeftIn, parentTopIn);
		
		this.left = parentLeftIn;
		this.top = parentTopIn;
		
		// Place the castle-only bitmap around its scaled center offsets
		this.castleOnlyCenterX = ResourceManager.SCALED_BG_WIDTH * X_CASTLE_ONLY_OFFSET;
		// Offsets are fractions of the scaled background, e.g. width 1024 gives a castle center X
		// of 1024 * 0.81640625 = 836.
		this.castleOnlyCenterY = ResourceManager.SCALED_BG_HEIGHT * Y_CASTLE_ONLY_OFFSET;

		// Subtracting half the bitmap size turns the center point into the top-left corner used by
		// drawBitmap.
		this.castleOnlyLeft = castleOnlyCenterX - (rm.bgCastleOnlyBitmap.
				getWidth() / 2.0f);
		this.castleOnlyTop = top + castleOnlyCenterY - (rm.bgCastleOnlyBitmap.
				getHeight() / 2.0f);
		
		// Only 62.5% of the land bitmap's height sits above the bottom edge; with height 400 its
		// top is 250 above the bottom and 150 hangs below.
		this.landRiverTop = top + ResourceManager.SCALED_BG_HEIGHT - 
				(rm.bgLandRiverBitmap.getHeight() * 0.625f);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPreferenceChanged(String key) {
		sky.onPreferenceChanged(key);
		
		if (currentBgValue != Prefs.getBgValue()) {
			currentBgValue = Prefs.getBgValue();
			rm.reloadBg();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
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
