/*
 * Runs the animated castle scene as a live wallpaper. The service builds one ResourceManager and
 * every sprite once, links the Character to the sprites it works with and the Princess back to the
 * Character, and every engine it creates draws those same shared objects. An engine repositions
 * everything when the surface changes, turns home-screen scroll offsets into a horizontal pixel
 * offset, forwards preference changes to every sprite, starts a throw when the power bar or
 * catapult is tapped, and redraws itself through a Handler loop that keeps going only while
 * visible.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
  public final static String TAG = "CAC LiveWallpaperService";
  /**
   * Set from preferences; when true the next frame is posted with no delay instead of after
   * DEFAULT_ANIMATION_FPS milliseconds.
   */
  public static boolean USE_SMOOTHER_ANIMATIONS = false;
  static final int MAX_TIME_TO_DRAW = 500; // milliseconds
  static final float DRAW_DELAY_SCALE_FACTOR = 100f;
  public final static int DEFAULT_ANIMATION_FPS = 40;
  /**
   * A gap of at least this many milliseconds since the previous frame sets RUN_SLOW.
   */
  static final int TARGET_FPS_PER_FRAME_MS = 100; // milliseconds
  static boolean RUN_SLOW = false;
  /**
   * Static, so frame timing is shared by every engine this service creates.
   */
  public static long currentFrameStartTime = 0L;
  static long currentFrameEndTime = 0L;
  
  /**
   * Created on the thread that constructs the service; every redraw is posted here, so drawFrame
   * runs on that thread.
   */
  private final Handler mHandler = new Handler();

  private Random mGenerator;
  private ResourceManager mResManager;
  private ScreenWipe mScreenWipe;
  private Background mBackground;
  private ScoreCounter mScoreCounter;
  private PowerBar mPowerBar;
  private Character mCharacter;
  private Catapult mCatapult;
  private Orc mOrc;
  private Princess mPrincess;
  private SeaMonster mSeaMonster;
  private Squid mSquid;
  
  @Override
  public void onCreate() {
    super.onCreate();
    currentFrameStartTime = System.currentTimeMillis();
    mGenerator = new Random(System.currentTimeMillis());
    mResManager = new ResourceManager(getApplicationContext());
    // Resources are loaded before any sprite is built because sprite constructors read bitmap
    // sizes from the manager, as Orc and PowerBar do.
    mResManager.loadResources();
    mScreenWipe = new ScreenWipe(getApplicationContext(), mResManager, mGenerator);
    mScoreCounter = new ScoreCounter(getApplicationContext(), mResManager, mGenerator);
    mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
    mPowerBar = new PowerBar(getApplicationContext(), mResManager, mGenerator);
    mCharacter = new Character(getApplicationContext(), mResManager, mGenerator);
    mCatapult = new Catapult(getApplicationContext(), mResManager, mGenerator);
    mOrc = new Orc(getApplicationContext(), mResManager, mGenerator);
    mPrincess = new Princess(getApplicationContext(), mResManager, mGenerator);
    mSeaMonster = new SeaMonster(getApplicationContext(), mResManager, mGenerator);
    mSquid = new Squid(getApplicationContext(), mResManager, mGenerator);
    
    // Character gets direct references to the other sprites and Princess one back to Character,
    // all set before any engine exists.
    mCharacter.screenWipe = mScreenWipe;
    mCharacter.scoreCounter = mScoreCounter;
    mCharacter.powerBar = mPowerBar;
    mCharacter.catapult = mCatapult;
    mCharacter.orc = mOrc;
    mCharacter.seaMonster = mSeaMonster;
    mCharacter.squid = mSquid;
    mCharacter.princess = mPrincess;
    
    mPrincess.character = mCharacter;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    mResManager.unloadResources();
  }
  
  @Override
  public Engine onCreateEngine() {
    return new LiveWallpaperEngine();
  }

  class LiveWallpaperEngine extends Engine 
  implements SharedPreferences.OnSharedPreferenceChangeListener
  {
    private boolean mVisible;
    private GestureDetector mGestureDetector;
    private float mXOffset;
    private float savedBaseXOffset;
    private int fps;
    private long deltaTime;
    private boolean tipsScreenShown = false;
    private long lastFpsLogTime = 0L;
    private boolean lockHomescreenScrolling = true;
    
    /**
     * Runs one frame; drawFrame posts this same Runnable again, which forms the draw loop.
     */
    private final Runnable mDrawEverything = new Runnable() {
      public void run() {
        drawFrame();
      }
    };

    LiveWallpaperEngine() {
      super();
      
      // Setup gesture detector
      initGestureDetector();
      
      // Start listening for preference updates
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      sp.registerOnSharedPreferenceChangeListener(this);
      loadPrefs(null);
      
      setTouchEventsEnabled(true);
    }
    
    private void initGestureDetector()
    {
      mGestureDetector = new GestureDetector(LiveWallpaperService.this, new GestureDetector.OnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e) {
          // A tap on the power bar or the catapult counts only while the bar is still cycling;
          // setPower stops the cycle at the current frame before the Character is spawned, so
          // further taps are ignored until the bar is animated again.
          if ((mPowerBar.isWithinBounds((int)e.getX(), (int)e.getY()) || 
              mCatapult.isWithinBounds((int)e.getX(), (int)e.getY()))
              && mPowerBar.animated
          ) {
            mPowerBar.setPower();
            mCharacter.spawn();
            return true;
          }

          return false;
        }
  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          return false;
        }
        
        public void onLongPress(MotionEvent e) {
        }
        
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          return false;
        }
  
        public boolean onDown(MotionEvent e) {
          return false;
        }
  
        public void onShowPress(MotionEvent e) {
        }
      });
      
      mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
        
        public boolean onSingleTapConfirmed(MotionEvent e) {
          return false;
        }
  
        public boolean onDoubleTapEvent(MotionEvent e) {
          return false;
        }
  
        public boolean onDoubleTap(MotionEvent e) {
          return false;
        }
        
      });
      
      mGestureDetector.setIsLongpressEnabled(false);
    }
        
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      loadPrefs(key);
    }
    
    public void loadPrefs(String key) {
      // Both values are reread from Prefs on every change, whatever the key.
      USE_SMOOTHER_ANIMATIONS = Prefs.getSmootherAnimationsEnabled();
      lockHomescreenScrolling = Prefs.getHomescreenScrollingLockEnabled();
      
      mScreenWipe.onPreferenceChanged(key);
      mScoreCounter.onPreferenceChanged(key);
      mBackground.onPreferenceChanged(key);
      mPowerBar.onPreferenceChanged(key);
      mCharacter.onPreferenceChanged(key);
      mCatapult.onPreferenceChanged(key);
      mOrc.onPreferenceChanged(key);
      mPrincess.onPreferenceChanged(key);
      mSeaMonster.onPreferenceChanged(key);
      mSquid.onPreferenceChanged(key);
    }
    
    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      
      // By default we don't get touch events, so enable them.
      setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      
      // Stop drawing and listening for preference updates
      mHandler.removeCallbacks(mDrawEverything);
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
          .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      mVisible = visible;
      if (visible) {
        // Start drawing
        mHandler.removeCallbacks(mDrawEverything);
        drawFrame();
      } else {
        // Stop drawing
        mHandler.removeCallbacks(mDrawEverything);
      }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
      
      // Stop drawing
      mHandler.removeCallbacks(mDrawEverything);
      
      // Dimensions are refreshed before anything is placed, because resetPosition and the offset
      // math read the static sizes in ResourceManager.
      mResManager.setDimensions();
      
      // Reset the background and all sprite positions for the new surface size
      if (ResourceManager.isPortrait()) {
        mBackground.resetPosition(0, 0);
      }
      else {
        // Landscape. Shift the background up.
        mBackground.resetPosition(0, -(ResourceManager.maxDimension * 0.175f));
      }
      // Each sprite is placed relative to the background's left and top, so the background has to
      // be reset first.
      mScreenWipe.resetPosition(mBackground.left, mBackground.top);
      mScoreCounter.resetPosition(mBackground.left, mBackground.top);
      mPowerBar.resetPosition(mBackground.left, mBackground.top);
      mCharacter.resetPosition(mBackground.left, mBackground.top);
      mCatapult.resetPosition(mBackground.left, mBackground.top);
      mOrc.resetPosition(mBackground.left, mBackground.top);
      mPrincess.resetPosition(mBackground.left, mBackground.top);
      mSeaMonster.resetPosition(mBackground.left, mBackground.top);
      mSquid.resetPosition(mBackground.left, mBackground.top);
      
      if (isPreview()) {
        if (ResourceManager.isPortrait()) {
          // Portrait. Scroll x-axis so we see center of background instead of on the left side.
          mXOffset = -(ResourceManager.screenHeight - ResourceManager.screenWidth) * 0.5f;
        } else {
          // Landscape. Don't scroll x-axis when in preview mode.
          mXOffset = 0;
        }
      } else {
        // Uses the base last saved by onOffsetsChanged; before any offsets call savedBaseXOffset
        // is still 0, which shows the left edge.
        setOffsets();
      }
      
      drawFrame();
    }
    
    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }
    
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
      
      // Stop drawing
      mVisible = false;
      mHandler.removeCallbacks(mDrawEverything);
    }
    
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset,
                                 float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
      // Preview mode and the scroll lock both pin the base to 0.5, the middle of the range;
      // otherwise the launcher's 0-to-1 xOffset is used.
      savedBaseXOffset = (isPreview() || lockHomescreenScrolling) ? 0.5f : xOffset;
      setOffsets();
    }
    
    private void setOffsets() {
      // Spreads the 0-to-1 base over the part of the background wider than the screen:
      // maxDimension 1280, screenWidth 720 and base 0.5 give -280.
      mXOffset = -(ResourceManager.maxDimension - ResourceManager.screenWidth) * savedBaseXOffset;
    }
    
    @Override
    public void onTouchEvent(MotionEvent event) {
      mGestureDetector.onTouchEvent(event);
    }
    
    private void drawFrame() {
      final SurfaceHolder holder = getSurfaceHolder();
      Canvas c = null;
      try {
        // lockCanvas can return null when the surface isn't ready; the frame is then skipped but
        // the loop is still rescheduled below.
        c = holder.lockCanvas();
        if (c != null) {
          // store end time for current frame
          currentFrameEndTime = System.currentTimeMillis();
          
          // find out how long it took since the previous frame; if it's
          // longer than the target frame time then run in slow mode
          deltaTime = currentFrameEndTime - currentFrameStartTime;
          if (deltaTime < TARGET_FPS_PER_FRAME_MS) {
            RUN_SLOW = false;
          } else {
            RUN_SLOW = true;
          }
          
          // store start time for next frame
          currentFrameStartTime = System.currentTimeMillis();
          
          // fps counts frames since the last reset, which happens once more than 1000 ms have
          // passed.
          if (currentFrameStartTime - lastFpsLogTime > 1000) {
            lastFpsLogTime = currentFrameStartTime;
            fps = 0; 
          }
          
          c.save();
          c.drawColor(Color.BLACK);
          
          // Until bitmaps are loaded only the black fill shows.
          if (mResManager.bitmapsLoaded) {
            mBackground.draw(c, mXOffset);
            mCatapult.draw(c, mXOffset);
            mPrincess.draw(c, mXOffset);
            mOrc.draw(c, mXOffset);
            // Catapult, princess and orc are drawn before the castle layer so it covers them; the
            // remaining sprites go on top, ScreenWipe last.
            mBackground.drawCastleOnly(c, mXOffset);
            mCharacter.draw(c, mXOffset);
            mSeaMonster.draw(c, mXOffset);
            mSquid.draw(c, mXOffset);
            mPowerBar.draw(c, mXOffset);
            mScoreCounter.draw(c, mXOffset);
            mScreenWipe.draw(c, mXOffset);
          }
          c.restore();
        }
      } finally {
        if (c != null) {
          try {
            // Posting sits in finally so a locked canvas is released even if a draw throws; a
            // failure while posting is only printed.
            holder.unlockCanvasAndPost(c);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Reschedule the next redraw
      mHandler.removeCallbacks(mDrawEverything);
      
      if (mVisible) {
        if (USE_SMOOTHER_ANIMATIONS) {
          mHandler.post(mDrawEverything);
        } else {
          // DEFAULT_ANIMATION_FPS is used as a delay in milliseconds, so frames are 40 ms apart
          // plus drawing time.
          mHandler.postDelayed(mDrawEverything, DEFAULT_ANIMATION_FPS);
        }
      }
      
      fps++;
    }
  }
}
