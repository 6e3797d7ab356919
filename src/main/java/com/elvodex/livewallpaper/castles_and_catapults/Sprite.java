/*
 * Abstract base for scene sprites. A sprite's screen position is the sum of a parent origin, a
 * base position, a local position and a horizontal offset. Each update call computes drawDelay,
 * the per-frame movement scale, stores the truncated x offset, and advances the frame index by
 * wall-clock time. Subclasses call update from draw and decide in onAnimationEnd what happens past
 * the last frame.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public abstract class Sprite implements ISprite {
	protected static final String TAG = "Sprite";
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;
	/**
	 * Zero, so by default touch bounds match the sprite rectangle exactly.
	 */
	static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0f * ResourceManager.trueScale;
	/**
	 * Used in update as the minimum number of milliseconds between frames, not as frames per
	 * second.
	 */
	static final int DEFAULT_ANIMATION_FPS = 40;
	static final float DEFAULT_SCALE = 1.0f;
	static final float DEFAULT_ROTATION = 0.0f;
	static final int MAX_ALPHA_INT = 255;

	protected int type;
	protected int width;
	protected int height;
	protected float speed;

	protected Matrix matrix = new Matrix();
	protected Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
	
	protected float parentLeft = 0f, parentTop = 0f;
	protected float baseLeft = 0f, baseTop = 0f;
	protected float left = 0f, top = 0f;
	
	// Added to the left coordinate
	protected float offset = 0f;

	protected int numFrames;

	protected int index = 0;
	
	protected int animationFps = DEFAULT_ANIMATION_FPS;
	/**
	 * Wall-clock time of the last frame advance.
	 */
	protected long savedTime = 0;
	protected boolean animated = true;

	// The visible flag for removing
	protected boolean visible;

	protected ResourceManager rm;
	protected Context context;
	protected Random gen;
	
	protected float scale = DEFAULT_SCALE;
	protected float rotation = DEFAULT_ROTATION;
	
	protected int number;
	
	protected int color = Color.WHITE;

	/**
	 * The padding to add to each edge when calculating if a finger press is
	 * within bounds.
	 **/
	protected float withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
	
	protected boolean allowSlowRunning = true;

	public Sprite( Context context, ResourceManager rm, Random gen, int number )
	{

		this.context = context;
		this.rm = rm;
		this.gen = gen;
		visible = true;
		this.number = number;
	}

	
	protected long drawDelta;
	protected long lastDrawnTime;
	/**
	 * Multiplier that subclasses apply to per-frame movement. It is 1 when smoothing is off and 0
	 * on the first frame or after a long gap.
	 */
	protected float drawDelay = 1;
	protected float scrollFactor = 1;
	
	public Sprite( Context context, ResourceManager rm, Random gen ) {
		this( context, rm, gen, -1 );
	}

	@Override
	public void update( float dx ) {
		
		setDrawDelay();
		
		/**
		 * Set the current x offset
		 */
		offset = (int) dx;
		
		// The index advances by at most one per call, however much time has passed. A subclass's
		// onAnimationEnd must bring the index back into range, for example by looping to 0 or
		// holding the last frame.
		if( animated ) {
			long timeNow = System.currentTimeMillis();
			if( timeNow - savedTime >= animationFps ) {
				++index;
				savedTime = timeNow;
			}
			if( index >= numFrames ) {
				onAnimationEnd( null );
			}
		}
	}

	protected boolean isPastScreenEdgeLeft() {
		// The edge checks use base plus local coordinates only, ignoring parent and offset. A
		// sprite is past the left or top edge only when it lies completely beyond it.
		return baseLeft + left < 0 - width;
	}

	protected boolean isPastScreenEdgeRight() {
		return baseLeft + left > ResourceManager.SCALED_BG_WIDTH + width;
	}

	protected boolean isPastScreenEdgeTop() {
		return baseTop + top < 0 - height;
	}

	protected boolean isPastScreenEdgeBottom() {
		return baseTop + top > ResourceManager.SCALED_BG_HEIGHT + height;
	}
	
	protected boolean isVisibleOnscreen() {
		return !isPastScreenEdgeLeft() && !isPastScreenEdgeTop() &&
			!isPastScreenEdgeRight() && !isPastScreenEdgeBottom(); 
	}
	
	protected float getLeftX() {
		return parentLeft + baseLeft + left + offset;
	}
	
	protected float getTopY() {
		return parentTop + baseTop + top;
	}
	
	protected float getCenterX() {
		// width / 2 is integer division, so a width of 51 adds 25.
		return getLeftX() + width / 2;
	}
	
	protected float getCenterY() {
		return getTopY() + height / 2;
	}

	public int getType() {
		return type;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public boolean isWithinBounds(float x, float y) {
		// Every term, including the parent origin, is multiplied by scale before the padding is
		// applied, so touch coordinates are compared in scaled space.
		return 
			x > parentLeft * scale + baseLeft * scale + left * scale + offset * scale - withinBoundsPadding
			&&
			x < parentLeft * scale + baseLeft * scale + left * scale + offset * scale + width * scale + withinBoundsPadding
			&&
			y > parentTop * scale + baseTop * scale + top * scale - withinBoundsPadding
			&&
			y < parentTop * scale+ baseTop*scale + top * scale + height * scale + withinBoundsPadding;
	}
	
	public void setAnimationFps( int fps ) {
		animationFps = fps;
	}
	
	public void setDrawDelay() {
		
		// Time-based movement applies when smoothing is on and either the service is not running
		// slow or this sprite opts out of slow running.
		if( LiveWallpaperService.USE_SMOOTHER_ANIMATIONS && (!LiveWallpaperService.RUN_SLOW || !allowSlowRunning) ) {
			drawDelta = LiveWallpaperService.currentFrameStartTime - lastDrawnTime;
			drawDelay = drawDelta / LiveWallpaperService.DRAW_DELAY_SCALE_FACTOR;
			// A first frame or a gap longer than MAX_TIME_TO_DRAW gives zero movement, so sprites
			// do not jump after a pause.
			if( lastDrawnTime == 0 || drawDelta > LiveWallpaperService.MAX_TIME_TO_DRAW ) {
				drawDelay = 0f;
			}
		} else {
			drawDelay = 1f;
		}
		
		// Recorded on every call so the next delta is measured from this frame.
		lastDrawnTime = LiveWallpaperService.currentFrameStartTime;
	}
	
	public void randomizeColor( int[] colors ) {
		color = colors[Utils.getRandomIntEx( 0, colors.length )];
	}
}
