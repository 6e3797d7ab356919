/*
 * Drives one thrown character through a round: it appears blinking in the catapult, waits while
 * the catapult fires, flies along a quadratic Bezier arc to an end point chosen from
 * powerBar.currentPower, then plays one of several endings before blinking out and resetting. Each
 * frame, draw calls update, which advances the spawn blinking, runs the updatePosition state
 * machine and rebuilds the transform matrix with a pivot that suits the state. All timers are
 * measured against LiveWallpaperService.currentFrameStartTime. The linked catapult, power bar,
 * princess, orc, squid, sea monster, score and wipe fields are used from spawn onward, so they
 * must be assigned before spawn is called.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class Character extends Sprite {
	/**
	 * Motion states that updatePosition switches on; the ending states are entered from
	 * startEndingSequence or, for STATE_HIT_GROUND, from the end of the wall slide.
	 */
	private static final int STATE_IN_CATAPULT = 0;
	private static final int STATE_FLYING = 1;
	private static final int STATE_FACEPLANT = 2;
	private static final int STATE_HIT_WALL = 3;
	private static final int STATE_FALL_DOWN = 4;
	private static final int STATE_HIT_GROUND = 5;
	private static final int STATE_ORC_PUNCH = 6;
	private static final int STATE_PRINCESS_CATCH = 7;
	private static final int STATE_SEA_MONSTER = 8;
	private static final int STATE_SQUID = 9;

	/**
	 * Blinking at start delays the throw until the blinks finish; blinking at end calls reset when
	 * they finish.
	 */
	private static final int SPAWN_STATE_NORMAL = 0;
	private static final int SPAWN_STATE_BLINKING_AT_START = 1;
	private static final int SPAWN_STATE_BLINKING_AT_END = 2;
	
	public static final int FLIP_DIRECTION_CLOCKWISE = 0;
	public static final int FLIP_DIRECTION_COUNTER_CLOCKWISE = 1;

	public static final float MIN_SQUID_GRAB_SPEED = 15.0f;
	public static final float MAX_SQUID_GRAB_SPEED = 30.0f;

	public static final float MIN_SQUID_GRAB_AMPLITUDE = 30.0f;
	public static final float MAX_SQUID_GRAB_AMPLITUDE = 60.0f;

	public static final float GROUND_SPLAT_ROTATION_SPEED = 22.5f;
	public static final float MAX_HIT_GROUND_ROTATION = 270.0f;
	
	public static final float MIN_PUNCH_ROTATION_SPEED = 60.0f;
	public static final float MAX_PUNCH_ROTATION_SPEED = 80.0f;
	
	public static final float MIN_FALL_AMPLITUDE = 50.0f;
	public static final float MAX_FALL_AMPLITUDE = 200.0f;
	
	public static final float MAX_FLYING_FACEPLANT_ROTATION = 140.0f;
	
	private static final int BLINK_MS = 500;
	private static final int TOTAL_BLINKS = 6;
	private static final int WALL_SLIDE_MS = 1000;
	private static final int WAIT_IN_CATAPULT_MS = 400;
	private static final int ENDING_MS = 3000;
	private static final int BASE_ANIMATION_FLY_TO_DESTINATION_MS = 3000;
	private static final int ENDING_NOTHING_SIT_IN_CATAPULT_MS = 1000;
	
	/**
	 * Positions below are fractions of the scaled background size, turned into pixels by
	 * bgWidthPixels and bgHeightPixels.
	 */
	private static final float X_CATAPULT_OFFSET = 0.27734375f;
	private static final float Y_CATAPULT_OFFSET = 0.59375f;
	
	private static final float X_SEA_MONSTER_OFFSET = 0.53125f;
	private static final float Y_SEA_MONSTER_OFFSET = 0.6640625f;
	
	private static final float X_SQUID_OFFSET = 0.4765625f;
	private static final float Y_SQUID_OFFSET = 0.63671875f;
	
	private static final float X_FACE_PLANT_OFFSET = 0.4140625f;
	private static final float Y_FACE_PLANT_OFFSET = 0.71484375f;
	
	private static final float X_GROUND_SPLAT_OFFSET = 0.70703125f;
	private static final float Y_GROUND_SPLAT_OFFSET = 0.73828125f;
	
	private static final float X_ORC_PUNCH_OFFSET = 0.49609375f;
	private static final float Y_ORC_PUNCH_OFFSET = 0.484375f;
	
	private static final float X_PRINCESS_CATCH_OFFSET = 0.72265625f;
	private static final float Y_PRINCESS_CATCH_OFFSET = 0.3015625f;
	
	/**
	 * A width fraction above 1.0 puts this target past the right edge of the background.
	 */
	private static final float X_OVER_CASTLE_OFFSET = 1.2f;
	private static final float Y_OVER_CASTLE_OFFSET = 0.078125f;

	private static final float X_WALL_SPLAT_OFFSET = X_GROUND_SPLAT_OFFSET;
	private static final float Y_WALL_SPLAT_OFFSET = 0.578125f;

	private static final int MONSTER_SEA_MONSTER = 0;
	private static final int MONSTER_SQUID = 1;
	
	private static final int IMAGE_IN_CATAPULT = 0;
	private static final int IMAGE_FLY_1 = 1;
	private static final int IMAGE_FLY_2 = 2;
	private static final int IMAGE_FACEPLANT = 3;
	private static final int IMAGE_FALL_DOWN = 4;
	private static final int IMAGE_HIT_GROUND = 5;
	private static final int IMAGE_HIT_WALL = 6;
	
	private static final int[] FLY_ANIMATION_INDEX_ORDER = { IMAGE_FLY_1, IMAGE_FLY_2 };

	/**
	 * Reference distance from the catapult to the over-castle target; calculateBezierPoint divides
	 * it by each throw's own distance, so this is the throw with the smallest speed-up. It reads
	 * ResourceManager's scaled sizes when the class is initialized.
	 */
	private static final float LONGEST_THROW_DISTANCE = calculateDistance(ResourceManager.SCALED_BG_WIDTH*X_CATAPULT_OFFSET,
																		  ResourceManager.SCALED_BG_WIDTH*X_OVER_CASTLE_OFFSET,
																		  ResourceManager.SCALED_BG_HEIGHT*Y_CATAPULT_OFFSET,
																		  ResourceManager.SCALED_BG_HEIGHT*Y_OVER_CASTLE_OFFSET);
	/**
	 * Pixel shift added when the princess catches the character and taken back shortly afterwards
	 * in updatePosition.
	 */
	public static final float PRINCESS_CATCH_WEIGHT_OFFSET = 1.5f*ResourceManager.trueScale;
	
	public Catapult catapult;
	public Princess princess;
	public ScoreCounter scoreCounter;
	public Squid squid;
	public Orc orc;
	public PowerBar powerBar;
	public SeaMonster seaMonster;
	public ScreenWipe screenWipe;
	
	/**
	 * Starts at 0 so the first onPreferenceChanged call sees a change and derives the factor and
	 * start percents.
	 */
	private long flyToDestinationMs = 0;
	private float baseFlyToDestinationFactor;
	
	private float seaMonsterStartPercent;
	private float squidStartPercent;
	private float orcStartPercent;
	
	/**
	 * MIN_VALUE never matches a real preference, so the first checkCharacter call always reloads
	 * the bitmaps.
	 */
	private int currentCharacter = Integer.MIN_VALUE;

	private long flightStartTime;

	private long catapultWaitStartTime;
	private float percentCatapultWaitingDone;

	private float percentFlyingDone;
	/**
	 * Ratio LONGEST_THROW_DISTANCE / this throw's distance; it scales flight progress so shorter
	 * throws finish sooner.
	 */
	private float distMultiplier;
	
	/**
	 * Accelerating curve, so the slide down the wall starts slowly and speeds up.
	 */
	private Interpolator wallSlideInterpolator = new AccelerateInterpolator(1.75f);
	private float startX;
	private float endX;
	/**
	 * Control point of the quadratic Bezier flight path, set by calculateBezierPoint.
	 */
	private float currentBezierX;
	private float currentBezierY;
	private float startY;
	private float endY;
	private long wallSlideStartTime;

	// For the Sea Monster / Squid grab
	public float squidDragAngle;
	public float squidDragAngleSpeed;
	public float squidDragAmplitude;
	public int squidDragDirectionStart;

	public float fallAngle;
	public float fallAngleSpeed;
	public float fallAmplitude;
	public float fallOffset;
	public float rotationSpeed;
	public int flipDirection;
	public int fallDirection;
	
	private int state;
	private int spawnState;
	private long blinkCount;
	private long lastBlinkTime;
	private boolean showBlink;
	
	private float percentEndingDone;
	private boolean adjustedForCatch = false;

	private long endingStartTime;
	private boolean endingSequenceStarted;
	
	private boolean temporarilyInvisible;
	
	private static final int ENDING_NOTHING = 0;
	private static final int ENDING_FACEPLANT = 1;
	private static final int ENDING_MOAT_MONSTER = 2;
	private static final int ENDING_HIT_WALL = 3;
	private static final int ENDING_ORC_PUNCH = 4;
	private static final int ENDING_PRINCESS_CATCH = 5;
	private static final int ENDING_OVER_CASTLE = 6;
	private int currentMonsterType;
	private float currentMonsterStartPercent;
	private boolean screenWipeStarted = false;

	public Character(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		this.width = rm.currentCharacterBitmaps[IMAGE_IN_CATAPULT].getWidth();
		this.height = rm.currentCharacterBitmaps[IMAGE_IN_CATAPULT].getHeight();
		
		this.numFrames = 2;
		this.animated = false;
		this.visible = false;		
		
		// Initialize to base values
		onPreferenceChanged(null);
		
		// Initialize variables
		reset();
	}
	
	/**
	 * Visibility is checked again after update because update can reach reset, which hides the
	 * sprite. While blinking, the bitmap is drawn only on frames where showBlink is true; in
	 * flight, index (0 or 1) selects a frame through FLY_ANIMATION_INDEX_ORDER.
	 */
	@Override
	public void draw(Canvas c, float xOffset) {
		if (visible) {
			update(xOffset);
				
			if (visible) {
				if (!temporarilyInvisible) {
					if (spawnState == SPAWN_STATE_NORMAL || (isBlinkingSpawnState() && showBlink)) {
						if (state == STATE_FLYING) {
							c.drawBitmap(rm.currentCharacterBitmaps[FLY_ANIMATION_INDEX_ORDER[index]], matrix, paint);
						} else {
							c.drawBitmap(rm.currentCharacterBitmaps[index], matrix, paint);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		
		updateSpawnState();
		updatePosition();
		
		// Rotation pivots depend on the state: the bottom center in the catapult, a point three
		// quarters across during a faceplant flight, the center while spinning after an orc punch,
		// and a point low and left of center when hitting the ground.
		matrix.setTranslate(getLeftX(), getTopY());
		
		if (state == STATE_IN_CATAPULT) {
			matrix.postRotate(rotation, getCenterX(), getTopY() + height);
		} else if (state == STATE_FLYING && powerBar.currentPower == ENDING_FACEPLANT) {
			matrix.postRotate(rotation, getLeftX() + width * 0.75f, getCenterY());
		} else if (state == STATE_ORC_PUNCH && endingSequenceStarted) {
			matrix.postRotate(rotation, getCenterX(), getCenterY());
		} else if (state == STATE_HIT_GROUND) {
			matrix.postRotate(rotation, getCenterX() - width * 0.10f, getTopY() + (height * 0.80f));
		}
		
		// Facing the opposite direction
		if (state == STATE_PRINCESS_CATCH) {
			// Rotates and then mirrors horizontally about the center, so the caught character
			// faces the other way.
			matrix.postRotate(rotation, getCenterX() - width * 0.10f, getTopY() + (height * 0.80f));
			matrix.postScale(-1, 1, getCenterX(), getCenterY());
		}
	}
	
	/**
	 * Toggles showBlink once more than BLINK_MS/TOTAL_BLINKS (integer 500/6 = 83) ms have passed
	 * since the last toggle; after 6 toggles, about half a second, the blink phase ends.
	 */
	private void updateSpawnState() {
		if (isBlinkingSpawnState()) {
			if (LiveWallpaperService.currentFrameStartTime > lastBlinkTime + BLINK_MS/TOTAL_BLINKS) {
				lastBlinkTime = LiveWallpaperService.currentFrameStartTime;
				blinkCount++;
				
				showBlink = !showBlink;
			}
			
			if (blinkCount >= TOTAL_BLINKS) {
				blinkCount = 0;
				showBlink = false;
				
				if (spawnState == SPAWN_STATE_BLINKING_AT_START) {
					spawnState = SPAWN_STATE_NORMAL;
					
					// With no ending the character does not fly: flightStartTime starts the
					// one-second sit in the catapult. Otherwise the catapult wait timer starts.
					if (powerBar.currentPower == ENDING_NOTHING) {
						flightStartTime = LiveWallpaperService.currentFrameStartTime;
					} else {
						prepareForFlight();
					}
				} else if (spawnState == SPAWN_STATE_BLINKING_AT_END) {
					// Remove this sprite
					reset();
				}
			}
		}
	}

	private void prepareForFlight() {
		catapultWaitStartTime = LiveWallpaperService.currentFrameStartTime;
	}

	private boolean isBlinkingSpawnState() {
		return spawnState == SPAWN_STATE_BLINKING_AT_START || spawnState == SPAWN_STATE_BLINKING_AT_END;
	}

	/**
	 * Clockwise adds rotationSpeed scaled by drawDelay and wraps at 360; counter-clockwise
	 * subtracts and wraps back up to 360 at or below 0, so rotation stays in (0, 360].
	 */
	private void updateRotation() {
		if (flipDirection == FLIP_DIRECTION_CLOCKWISE) {
			rotation += rotationSpeed * drawDelay;
			
			if (rotation >= 360.0f) {
				rotation -= 360.0f;
			}
		} else {
			rotation -= rotationSpeed * drawDelay;
			
			if (rotation <= 0.0f) {
				rotation += 360.0f;
			}
		}
	}

	/**
	 * Swings the horizontal offset along a sine of squidDragAngle, between plus and minus
	 * squidDragAmplitude, while sinking at Squid.DRAG_DOWN_SPEED, and moves the squid to the same
	 * offsets so the two stay together.
	 */
	private void updateSquidDrag() {
		// Swing the character to the left or right
		if (squidDragDirectionStart == FLIP_DIRECTION_CLOCKWISE) {
			squidDragAngle -= squidDragAngleSpeed * drawDelay;
		} else {
			squidDragAngle += squidDragAngleSpeed * drawDelay;
		}

		left = (float) (squidDragAmplitude * Math.sin(Math.toRadians(squidDragAngle)));
		top += Squid.DRAG_DOWN_SPEED * drawDelay; 
		
		// Carry the squid along with the character
		if (squid.shouldUpdatePosition()) {
			squid.left = left;
			squid.top = top;
		}
	}
	
	/**
	 * The sign of the sine offset picks which side the punched character swings toward first.
	 */
	private void updatePunchFall() {
		fallAngle += fallAngleSpeed * drawDelay;
		fallOffset = (float) (fallAmplitude * Math.sin(Math.toRadians(fallAngle)));
		if (fallDirection == FLIP_DIRECTION_COUNTER_CLOCKWISE) {
			left = fallOffset;
		} else {
			left = -fallOffset;
		}
	}
	
	/**
	 * Once an ending has started, progress is measured against ENDING_MS (3000 ms) and the ending
	 * state is animated; before that, the catapult, flight, wall-slide and ground-hit states move
	 * the character toward an ending.
	 */
	private void updatePosition() {
		if (endingSequenceStarted) {
			percentEndingDone = Utils.getPercentDone(endingStartTime, ENDING_MS);
			
			if (endingFinished()) {
				// End the princess catch if necessary
				switch (powerBar.currentPower) {
					// A princess catch also has to release the princess and stop the wipe before
					// reset hides the character.
					case ENDING_PRINCESS_CATCH:
						princess.finishCatch();
						screenWipe.forceStopWipe();
						break;
						
					default:
						break;
				}
				
				reset();
			} else {
				switch (state) {
					case STATE_FACEPLANT:
					case STATE_HIT_GROUND:
						// Start blinking out about a third of the way into the ending
						if (percentEndingDone >= 0.33f && spawnState == SPAWN_STATE_NORMAL) {
							startBlinking(SPAWN_STATE_BLINKING_AT_END);
						}
						
						break;
						
					// At 1.5% of the ending (45 ms) the weight offset added on the catch is taken
					// back from character and princess alike; at 25% (750 ms) the screen wipe
					// starts once.
					case STATE_PRINCESS_CATCH:
						if (percentEndingDone >= 15.0f/1000 && !adjustedForCatch) {
							adjustedForCatch = true;
							left -= PRINCESS_CATCH_WEIGHT_OFFSET;
							top -= PRINCESS_CATCH_WEIGHT_OFFSET;
							princess.left = left;
							princess.top = top;
						} else if (percentEndingDone >= 2.5f/10 && !screenWipeStarted) {
							screenWipeStarted = true;
							screenWipe.startWipe();
						} else if (screenWipeStarted && screenWipe.wipeAlmostFinished()) {
							// Zeroing the start time cuts short the rest of the ending once the
							// wipe is almost done.
							endingStartTime = 0;
						}
						break;
						
					// The punched character spins, swings sideways with updatePunchFall and sinks
					// at the squid drag speed until the ending time runs out.
					case STATE_ORC_PUNCH:
						index = IMAGE_FALL_DOWN;
						updateRotation();
						updatePunchFall();
						top += Squid.DRAG_DOWN_SPEED * drawDelay; 
						break;
						
					case STATE_SQUID:
						if (squid.index >= numFrames - 2) {
							updateSquidDrag();
						}
						
						break;
						
					default:
						break;
				}
			}
		} else {
			switch (state) {
				case STATE_IN_CATAPULT:
					if (spawnState == SPAWN_STATE_NORMAL) {
						if (powerBar.currentPower == ENDING_NOTHING) {
							// Reuses percentFlyingDone as the progress of a one-second sit in the
							// catapult; when it reaches 1 the ending sequence blinks the character
							// out.
							percentFlyingDone = Utils.getPercentDone(flightStartTime, ENDING_NOTHING_SIT_IN_CATAPULT_MS);
						
							if (endOfFlightReached()) {
								startEndingSequence();
							}
						} else {
							percentCatapultWaitingDone = Utils.getPercentDone(catapultWaitStartTime, WAIT_IN_CATAPULT_MS);
					
							if (endOfCatapultWaitingReached()) {
								startFlying();
							} else if (percentCatapultWaitingDone >= 0.6f && !catapult.animated) {
								catapult.startCatapult();
							}
					
							// Tilt with the current catapult frame
							switch (catapult.index) {
							case 0:
								rotation = 0.0f;
								break;
								
							case 1:
								rotation = -25.0f;
								break;
								
							case 2:
								rotation = 0.0f;
								break;
								
							case 3:
								rotation = 25.0f;
								break;
								
							case 4:
								rotation = 50.0f;
								break;
							}
						}
					}
						
					break;
					
				case STATE_FLYING:
					// Progress is multiplied by distMultiplier and can pass 1.0 between frames.
					// For example, a throw half as long as LONGEST_THROW_DISTANCE has a multiplier
					// of 2 and lands at half of flyToDestinationMs.
					percentFlyingDone = Utils.getPercentDone(flightStartTime, flyToDestinationMs) * distMultiplier;
		
					if (endOfFlightReached()) {
						// Progress can overshoot 1.0, so the position is placed exactly at the
						// curve's end point (t = 1).
						baseLeft = getLeftFromCenterX(Utils.calculateNewPositionFromBezier(startX, endX, currentBezierX, 1.0f));
						baseTop = getTopFromCenterY(Utils.calculateNewPositionFromBezier(startY, endY, currentBezierY, 1.0f));
		
						if (powerBar.currentPower == ENDING_HIT_WALL) {
							startWallSlide();
						} else {
							startEndingSequence();
						}
					} else {
						// Check to see if we should have the 'Moat Monster' grab or something 
						if (powerBar.currentPower == ENDING_MOAT_MONSTER && percentFlyingDone >= currentMonsterStartPercent && !endingSequenceStarted) {
							if (currentMonsterType == MONSTER_SEA_MONSTER) {
								seaMonster.startGrab();
							} else {
								squid.startGrab();
							}
						} else if (powerBar.currentPower == ENDING_ORC_PUNCH && percentFlyingDone >= orcStartPercent && !endingSequenceStarted) {
							// The percent of the way through the flight path where the poor bugger will get punched.
							orc.startPunch();
						} else if (powerBar.currentPower == ENDING_FACEPLANT) {
							// The faceplant flight tips forward linearly, reaching 140 degrees at
							// landing.
							rotation = MAX_FLYING_FACEPLANT_ROTATION * percentFlyingDone;
						}
						
						baseLeft = getLeftFromCenterX(Utils.calculateNewPositionFromBezier(startX, endX, currentBezierX, percentFlyingDone));
						baseTop = getTopFromCenterY(Utils.calculateNewPositionFromBezier(startY, endY, currentBezierY, percentFlyingDone));
					}
					
					break;
					
				case STATE_HIT_WALL:
					// The character changes to the falling image after 10% of the one-second slide
					// and becomes a ground hit at 100%.
					float percentWallSlideDone = Utils.getPercentDone(wallSlideStartTime, WALL_SLIDE_MS);
					
					if (percentWallSlideDone >= 0.10f) {
						index = IMAGE_FALL_DOWN;
					}
					
					if (percentWallSlideDone >= 1.0f) {
						index = IMAGE_HIT_GROUND;
						// Start ground animation
						state = STATE_HIT_GROUND;
					} else {
						// The vertical offset runs from 0 down to the gap between the wall-splat
						// and ground-splat heights (0.16015625 of the background height), eased by
						// the accelerating interpolator.
						float totalBgPixelOffset = bgHeightPixels(Y_GROUND_SPLAT_OFFSET) - bgHeightPixels(Y_WALL_SPLAT_OFFSET);
						top = totalBgPixelOffset * wallSlideInterpolator.getInterpolation(percentWallSlideDone);
					}
					
					break;
					
				case STATE_HIT_GROUND:
					// With counter-clockwise rotation starting at 0, the first step wraps to just
					// under 360; the image changes below 342, and at 270 the rotation is clamped
					// and the ending starts, a quarter turn in all.
					updateRotation();
					
					// Adjust image if necessary
					if (rotation <= 342.0f) {
						index = IMAGE_FALL_DOWN;
					}
					
					if (rotation <= MAX_HIT_GROUND_ROTATION) {
						rotation = MAX_HIT_GROUND_ROTATION;
						startEndingSequence();
					}
					
					break;
			}
		}
	}

	/**
	 * Recomputes progress from the clock instead of reading percentEndingDone, so the answer does
	 * not depend on this sprite's latest update.
	 */
	public boolean princessCatchFinished() {
		return Utils.getPercentDone(endingStartTime, ENDING_MS) >= 1.0f;
	}

	public boolean endingFinished() {
		return percentEndingDone >= 1.0f;
	}
	
	private boolean endOfFlightReached() {
		return percentFlyingDone >= 1.0f;
	}

	private boolean endOfCatapultWaitingReached() {
		return percentCatapultWaitingDone >= 1.0f;
	}

	private void startWallSlide() {
		animated = false;
		wallSlideStartTime = LiveWallpaperService.currentFrameStartTime;
		
		state = STATE_HIT_WALL;
		index = IMAGE_HIT_WALL;
		
		// Moves a third of the sprite width to the right at the moment of impact.
		baseLeft += (width / 3.0f);
	}
	
	/**
	 * Switches to the ending state that matches the current power; the ending timer restarts here
	 * and updatePosition uses it.
	 */
	private void startEndingSequence() {
		animated = false;
		endingSequenceStarted = true;
		endingStartTime = LiveWallpaperService.currentFrameStartTime;
		
		switch (powerBar.currentPower) {
			case ENDING_NOTHING:
				startBlinking(SPAWN_STATE_BLINKING_AT_END);
				break;
				
			case ENDING_FACEPLANT:
				state = STATE_FACEPLANT;
				
				// Impact
				index = IMAGE_FACEPLANT;
				baseLeft += (25.0f*ResourceManager.trueScale);
				baseTop += (8.0f*ResourceManager.trueScale); 
				break;
				
			case ENDING_MOAT_MONSTER:
				if (currentMonsterType == MONSTER_SEA_MONSTER) {
					state = STATE_SEA_MONSTER;
					// While temporarilyInvisible is set, draw skips the bitmap; reset clears the
					// flag.
					temporarilyInvisible = true;
				} else {
					state = STATE_SQUID;
				}
				
				index = IMAGE_HIT_WALL;
				
				baseLeft += (width / 3.0f);
				break;
				
			case ENDING_ORC_PUNCH:
				state = STATE_ORC_PUNCH;
				index = IMAGE_HIT_WALL;
				
				baseLeft += (width / 3.0f);
				break;
				
			case ENDING_PRINCESS_CATCH:
				state = STATE_PRINCESS_CATCH;
				index = IMAGE_FALL_DOWN;
				
				// The score is added once, when the catch starts.
				scoreCounter.addToScore(Princess.SCORE_PER_CATCH);
				
				rotation = -45.0f;
				
				// Shifts the character and princess down and right together; updatePosition takes
				// the same amount back after 45 ms.
				left += PRINCESS_CATCH_WEIGHT_OFFSET;
				top += PRINCESS_CATCH_WEIGHT_OFFSET;
				
				princess.left = left;
				princess.top = top;
				princess.startCatch();
				break;
				
			case ENDING_OVER_CASTLE:
				// Flying over the castle has no ending animation; the character is hidden and
				// reset straight away.
				reset();
				break;
		}
	}

	@Override
	public void resetPosition(float parentLeftIn, float parentTopIn) {
		this.parentLeft = parentLeftIn;
		this.parentTop = parentTopIn;
	}

	/**
	 * Depends on reset having set startX and startY and having picked currentMonsterType, because
	 * setEndPosition builds the flight curve from them.
	 */
	public void spawn() {
		visible = true;
		state = STATE_IN_CATAPULT;
		
		startBlinking(SPAWN_STATE_BLINKING_AT_START);
		
		setEndPosition();
		initializeRotation();
	}

	/**
	 * Only the orc punch and wall hit endings spin, both counter-clockwise; the punch uses a
	 * random speed between 60 and 80 and the ground splat a fixed 22.5.
	 */
	private void initializeRotation() {
		if (powerBar.currentPower == ENDING_ORC_PUNCH) {
			rotation = 0.0f;
			flipDirection = FLIP_DIRECTION_COUNTER_CLOCKWISE;
			rotationSpeed = Utils.getRandomFloat(MIN_PUNCH_ROTATION_SPEED, MAX_PUNCH_ROTATION_SPEED);
		} else if (powerBar.currentPower == ENDING_HIT_WALL) {
			rotation = 0.0f;
			flipDirection = FLIP_DIRECTION_COUNTER_CLOCKWISE;
			rotationSpeed = GROUND_SPLAT_ROTATION_SPEED;
		}
	}

	private void startBlinking(int blinkingSpawnState) {
		spawnState = blinkingSpawnState;
		blinkCount = 0;
		lastBlinkTime = LiveWallpaperService.currentFrameStartTime;
		showBlink = true;
	}
	
	private void setEndPosition() {
		// Set end position of sprite
		switch (powerBar.currentPower) {
			case ENDING_NOTHING:
				endX = bgWidthPixels(X_CATAPULT_OFFSET);
				endY = bgHeightPixels(Y_CATAPULT_OFFSET);
				break;
				
			case ENDING_FACEPLANT:
				endX = bgWidthPixels(X_FACE_PLANT_OFFSET);
				endY = bgHeightPixels(Y_FACE_PLANT_OFFSET);
				break;
				
			// The monster branches compute the curve and return themselves; an unknown monster
			// type keeps the previous endX and endY.
			case ENDING_MOAT_MONSTER:
				switch (currentMonsterType) {
					case MONSTER_SEA_MONSTER:
						endX = bgWidthPixels(X_SEA_MONSTER_OFFSET);
						endY = bgHeightPixels(Y_SEA_MONSTER_OFFSET);
						calculateBezierPoint();
						return;
						
					case MONSTER_SQUID:
						endX = bgWidthPixels(X_SQUID_OFFSET);
						endY = bgHeightPixels(Y_SQUID_OFFSET);
						calculateBezierPoint();
						return;
						
						default:
							calculateBezierPoint();
							return;
				}
				
			case ENDING_HIT_WALL:
				endX = bgWidthPixels(X_WALL_SPLAT_OFFSET);
				endY = bgHeightPixels(Y_WALL_SPLAT_OFFSET);
				break;
				
			case ENDING_ORC_PUNCH:
				endX = bgWidthPixels(X_ORC_PUNCH_OFFSET);
				endY = bgHeightPixels(Y_ORC_PUNCH_OFFSET);
				break;
				
			case ENDING_PRINCESS_CATCH:
				endX = bgWidthPixels(X_PRINCESS_CATCH_OFFSET);
				endY = bgHeightPixels(Y_PRINCESS_CATCH_OFFSET);
				break;
				
			case ENDING_OVER_CASTLE:
				endX = bgWidthPixels(X_OVER_CASTLE_OFFSET);
				endY = bgHeightPixels(Y_OVER_CASTLE_OFFSET);
				break;
		}
		
		calculateBezierPoint();
	}

	/**
	 * Places the Bezier control point half the start-to-end distance from the midpoint,
	 * perpendicular to the line and above it. For example, start (0, 100) and end (100, 100) give
	 * dist 100, cos 1 and sin 0, so the control point is (50, 50).
	 */
	private void calculateBezierPoint() {
		// Get data for calculating the bezier curve
		float midX = calculateMidpoint(startX, endX);
		float midY = calculateMidpoint(startY, endY);
		
		float dist = calculateDistance(startX, endX, startY, endY);
		float bezierDist = dist/2.0f;
		// Also sets the flight speed factor from this throw's distance, see distMultiplier.
		distMultiplier = LONGEST_THROW_DISTANCE/dist;
		
		float slope = calculateSlope(startX, endX, startY, endY);
		float perpSlope = calculatePerpendicularSlopeFromSlope(slope);
		calculateYIntercept(midX, midY, perpSlope);
		
		float xDiff = startX - endX;
		float yDiff = startY - endY;

		// Absolute values keep the offset pointing up and to the right whichever way the throw
		// goes, since smaller y is higher on the canvas.
		float cos = Math.abs(xDiff/dist);
		float sin = Math.abs(yDiff/dist);
		
		// A point bezierDist away from midX and midY, perpendicular to the line and always above it
		currentBezierX = midX + bezierDist * sin;
		currentBezierY = midY - bezierDist * cos;
	}
	
	public static float calculateDistance(float startX, float endX, float startY, float endY) {
		return (float) Math.sqrt(((endX-startX)*(endX-startX)) + ((endY-startY)*(endY-startY)));
	}
	
	public static float calculateYIntercept(float x, float y, float slope) {
		return y - (slope * x);
	}
	
	public static float calculateMidpoint(float start, float end) {
		return (start + end)/2.0f;
	}
	
	public static float calculateSlope(float startX, float endX, float startY, float endY) {
		return (startY - endY)/(startX - endX);
	}
	
	public static float calculatePerpendicularSlopeFromSlope(float slope) {
		return -(1.0f/slope);
	}
	
	private float bgWidthPixels(float percent) {
		return ResourceManager.SCALED_BG_WIDTH * percent;
	}

	private float bgHeightPixels(float percent) {
		return ResourceManager.SCALED_BG_HEIGHT * percent;
	}
	
	/**
	 * Returns the sprite to a hidden, in-catapult starting point and rolls new random fall, swing
	 * and monster parameters for the next throw. left and top are cleared because they act as
	 * offsets from baseLeft and baseTop.
	 */
	private void reset() {
		checkCharacter();
		
		// Start X and Y position
		startX = bgWidthPixels(X_CATAPULT_OFFSET);
		startY = bgHeightPixels(Y_CATAPULT_OFFSET);

		baseLeft = getLeftFromCenterX(startX);
		baseTop = getTopFromCenterY(startY);
		
		left = 0.0f;
		top = 0.0f;
		
		rotation = 0.0f;
		fallAngle = 0.0f;
		fallAngleSpeed = 5.0f * ResourceManager.trueScale;
		fallAmplitude = Utils.getRandomFloat(MIN_FALL_AMPLITUDE, MAX_FALL_AMPLITUDE) * ResourceManager.trueScale;
		
		fallDirection = gen.nextBoolean() ? FLIP_DIRECTION_CLOCKWISE : FLIP_DIRECTION_COUNTER_CLOCKWISE;
		
		squidDragAngle = 0.0f;
		squidDragDirectionStart = gen.nextBoolean() ? FLIP_DIRECTION_CLOCKWISE : FLIP_DIRECTION_COUNTER_CLOCKWISE;
		squidDragAngleSpeed = Utils.getRandomFloat(MIN_SQUID_GRAB_SPEED, MAX_SQUID_GRAB_SPEED);
		squidDragAmplitude = Utils.getRandomFloat(MIN_SQUID_GRAB_AMPLITUDE, MAX_SQUID_GRAB_AMPLITUDE);
		
		// The monster type picks which start percent applies, so it must be chosen after
		// onPreferenceChanged has derived those percents.
		currentMonsterType = gen.nextBoolean() ? MONSTER_SEA_MONSTER : MONSTER_SQUID;
		switch (currentMonsterType) {
			case MONSTER_SEA_MONSTER:
				currentMonsterStartPercent = seaMonsterStartPercent;
				break;
				
			case MONSTER_SQUID:
				currentMonsterStartPercent = squidStartPercent;
				break;
		}
		
		// Reset the power bar index so it can flash.
		if (powerBar != null) {
			powerBar.index = 0;
			powerBar.animated = true;
		}
		
		endingSequenceStarted = false;
		index = 0;
		state = STATE_IN_CATAPULT;
		animated = false;
		visible = false;
		temporarilyInvisible = false;
		adjustedForCatch = false;
		screenWipeStarted = false;
	}
	
	private float getLeftFromCenterX(float centerX) {
		return centerX - width/2.0f;
	}

	private float getTopFromCenterY(float centerY) {
		return centerY - height/2.0f;
	}

	private void startFlying() {
		state = STATE_FLYING;
		animated = true;
		flightStartTime = LiveWallpaperService.currentFrameStartTime;
	}

	/**
	 * Start percents move earlier as the catapult time shrinks. For example, 1500 ms gives a
	 * factor of 0.5, so the sea monster grabs at 0.125, the squid at 0.325 and the orc punch at
	 * 0.6 of the flight.
	 */
	@Override
	public void onPreferenceChanged(String key) {
		checkCharacter();
		
		if (flyToDestinationMs != Prefs.getCatapultStrength()) {
			flyToDestinationMs = Prefs.getCatapultStrength();
			baseFlyToDestinationFactor = (float) flyToDestinationMs / BASE_ANIMATION_FLY_TO_DESTINATION_MS;
			
			seaMonsterStartPercent = 0.5f - ((1 - baseFlyToDestinationFactor) * 0.75f); 
			squidStartPercent = 0.625f - ((1 - baseFlyToDestinationFactor) * 0.6f);
			orcStartPercent = 0.85f - ((1 - baseFlyToDestinationFactor) * 0.5f);
		}
	}

	/**
	 * Reloads the character bitmaps only when the preferred character differs from the one last
	 * loaded.
	 */
	private void checkCharacter() {
		if (currentCharacter != Prefs.getCharacter()) {
			currentCharacter = Prefs.getCharacter();
			rm.reloadCharacter();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// Do nothing
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do nothing
	}
}
