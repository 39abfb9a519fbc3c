/*
 * A live wallpaper service that builds one of several drawing engines, chosen from the configured
 * wallpaper type, each time the system asks for an engine. onCreate sets up state the engines read
 * later: a cached gyroscope check, a receiver for minute time ticks, and the heart service it
 * starts. The GL engines hand drawing to a renderer set once in the constructor with continuous
 * rendering. The gif, custom surface and camera engines drive their own redraw loop, a Handler
 * that runs a Runnable and posts it again while visible. The video engine binds a MediaPlayer to
 * the wallpaper surface.
 */
package com.garleria.lanranex.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LockerPrefs;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lwp.commonlib.LwpHeartService;
import com.garleria.lwp.commonlib.time.TimeReceiver;
import com.garleria.lwp.commonlib.util.WallpaperHelper;
import com.garleria.lanranex.activity.MainActivity;
import com.lanranex.renderer.ParallaxRenderer;
import com.lanranex.renderer.ParallaxWallpaperRenderer;
import com.lanranex.renderer.WallpaperRenderer;
import com.garleria.lanranex.view.BaseCustomSurface;
import com.garleria.lanranex.view.BaseGlSurface;
import com.garleria.lanranex.view.CameraView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Extends the GL wallpaper service so that the GLEngine subclasses below can attach renderers,
 * while the other engines extend the plain Engine.
 */
public class BaseWallpaper extends GLWallpaperService {

  /**
   * Holds this service instance; engines pass it to renderers and display helpers as their
   * Context.
   */
  private BaseWallpaper service;

  @Override public void onCreate() {
    super.onCreate();
    Log.d("GLWallpaperService", "###########onCreate: ");
    // Assigned first, because the prefs helper, receiver registration and service start below all
    // go through it.
    service = this;
    // ACTION_TIME_TICK is broadcast by the system once a minute; the receiver is registered below
    // and unregistered in onDestroy.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
    timeReceiver = new TimeReceiver();
    appHelper = new LockerPrefs(service);
    if (appHelper.isFirstOpenApp()) {
      HashMap<String, String> map = new HashMap<String, String>();
      if (WallpaperHelper.hasGyroscope(this)) {
        map.put("haveGyro", "true");
      } else {
        map.put("haveGyro", "false");
      }
    }
    // Cached once per service; GyroParallaxEngine reads it in its constructor and in later
    // callbacks to decide which renderer exists.
    haveGyroScope = WallpaperHelper.hasGyroscope(service);
    lastActiveEventTime = appHelper.getLastActiveEventTime();
    // Registration is paired with the unregister in onDestroy, so both use the same service
    // context.
    service.registerReceiver(timeReceiver, intentFilter);
    service.startService(new Intent(service, LwpHeartService.class));
  }

  private LockerPrefs appHelper;
  private TimeReceiver timeReceiver;
  private boolean haveGyroScope;
  private long lastActiveEventTime;

  /**
   * Reads the static config on every call, so a changed wallpaperType affects only engines created
   * after the change.
   */
  @Override public WallpaperService.Engine onCreateEngine() {
    Log.d("GLWallpaperService", "###########onCreateEngine: ");
    // engine type from the config: 1 parallax, 2 camera, 3 video, 4 gyro parallax, 5 custom surface, 6 GL surface, 7 gif
    switch (LwpConfig.wallpaperType) {
      case 1:
        return new ParallaxEngine(this);
      case 2:
        return new CameraEngine();
      case 3:
        return new VideoEngine();
      case 4:
        return new GyroParallaxEngine(this);
      case 5:
        return new CustomSurfaceEngine();
      case 6:
        return new GlSurfaceEngine();
      case 7:
        return new GifEngine();
      default:
        break;
    }
    // Any type outside 1 to 7 gives no engine at all.
    return null;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    if (timeReceiver != null) service.unregisterReceiver(timeReceiver);
  }

  /**
   * Draws a background stretched to the screen and, while a finger is down, an animated GIF
   * centred under it, redrawing every frameDelay milliseconds through the handler.
   */
  class GifEngine extends Engine {

    private Bitmap bitmap;
    private Movie movie;
    private int movieWidth, movieHeight;
    private boolean visible;
    private int screenHeight, screenWidth;
    private SurfaceHolder holder;
    private Canvas canvas;
    private Bitmap scaledBitmap;
    private float scaleX, scaleY;
    private boolean hasNavigationBar;
    /**
     * Delay in milliseconds between scheduled frames; 20 ms gives about 50 frames per second.
     */
    private final int frameDelay = 20;
    private Handler handler;
    private float touchX, touchY;
    /**
     * True from a down or move until the matching up; drawFrame draws the GIF only while it holds.
     */
    private boolean touching = false;
    private boolean released = false;
    /**
     * Reads touchX and touchY when it runs rather than when it is posted, so queued frames use the
     * latest finger position.
     */
    private Runnable drawTask = new Runnable() {
      @Override public void run() {
        drawFrame(touchX, touchY);
      }
    };

    GifEngine() {
      super();
      Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");

      setTouchEventsEnabled(true);
      // Created on the thread that builds the engine, so drawTask and drawFrame run on that
      // thread.
      handler = new Handler();
    }

    @Override public void onCreate(SurfaceHolder holder) {
      super.onCreate(holder);
      this.holder = holder;
      screenWidth = BaseWallpaper.this.getResources().getDisplayMetrics().widthPixels;
      screenHeight = BaseWallpaper.this.getResources().getDisplayMetrics().heightPixels;
      int navigationBarHeight = DisplayUtils.getNavigationBarHeight(service);
      hasNavigationBar = DisplayUtils.hasNavigationBar(service);
      // With a navigation bar the height grows by twice the bar height: a 1920 px screen with a 96
      // px bar becomes 2112 px.
      if (hasNavigationBar) {
        screenHeight = screenHeight + navigationBarHeight * 2;
      }
      try {
        // The GIF size read here is used in drawFrame to scale the movie to the full screen.
        InputStream gifStream = BaseWallpaper.this.getResources().getAssets().open(LwpConfig.gifAssetPath);
        movie = Movie.decodeStream(gifStream);
        gifStream.close();
        movieWidth = movie.width();
        movieHeight = movie.height();
        InputStream backgroundStream = BaseWallpaper.this.getResources().getAssets().open(LwpConfig.backgroundAssetPath);
        bitmap = BitmapFactory.decodeStream(backgroundStream);
        backgroundStream.close();
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately so the background fills the screen exactly: a 540x1056
        // image on a 1080x2112 screen gives 2.0 and 2.0.
        scaleX = (float) screenWidth / bWidth;
        scaleY = (float) screenHeight / bHeight;
        matrix.postScale(scaleX, scaleY);
        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
      } catch (IOException e) {
        Log.d("GIF", "Could not load asset");
      }
      Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
    }

    private void drawFrame(float touchX, float touchY) {
      // When hidden, the method neither draws nor reschedules, so the loop stays stopped until
      // onVisibilityChanged or a touch calls it again.
      if (visible) {
        try {
          canvas = holder.lockCanvas();
          // The return skips the rescheduling below, so a missing canvas also pauses the loop
          // until the next call from outside.
          if (canvas == null || screenHeight == 0 || screenWidth == 0) {
            return;
          }
          canvas.save();
          // The background is drawn first on every frame, covering the previous frame's GIF.
          canvas.drawBitmap(scaledBitmap, 0, 0, new Paint());
          if (touching) {
            Matrix matrix = new Matrix();
            // The movie is scaled to the screen size, and the touch point is divided by the same
            // rate so it lands in movie space. Subtracting half the movie size centres the movie
            // on it: a 270 px wide movie on a 1080 px screen gives rate 4, and a touch at x 540
            // maps to 135 - 135 = 0.
            float scaleRateX = screenWidth * 1.0f / movieWidth * 1.0f;
            float scaleRateY = screenHeight * 1.0f / movieHeight * 1.0f;
            matrix.setScale(scaleRateX, scaleRateY);
            // setMatrix replaces the canvas transform, so it also applies to any later drawing on
            // this canvas in the same frame.
            canvas.setMatrix(matrix);
            movie.draw(canvas, touchX / scaleRateX - movieWidth / 2,
                touchY / scaleRateY - movieHeight / 2);
          }
          if (released) {
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            movie.draw(canvas, touchX, touchY, paint);
          }
          holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Wraps wall-clock time into the movie length so the animation loops: duration 1000 ms and
        // time ending in 12345 give frame time 345. The zero check avoids a modulo by zero.
        if (movie.duration() != 0) movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
        // Removing before posting keeps a single pending frame even when touches also call
        // drawFrame directly.
        handler.removeCallbacks(drawTask);
        handler.postDelayed(drawTask, frameDelay);
      }
    }

    @Override public void onDestroy() {
      Log.d("GLWallpaperService", "onDestroy: ");
      // Stops the loop before recycling, so no queued frame tries to draw a recycled bitmap.
      handler.removeCallbacks(drawTask);
      if (scaledBitmap != null) scaledBitmap.recycle();
      if (bitmap != null) bitmap.recycle();
      super.onDestroy();
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
    }

    @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }

    @Override public void onVisibilityChanged(boolean visible) {
      this.visible = visible;
      // Showing starts the loop at once; hiding drops the pending frame, and the visible flag
      // stops any frame that is already running from reposting.
      if (visible) {
        handler.post(drawTask);
      } else {
        handler.removeCallbacks(drawTask);
      }
    }

    @Override public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Raw coordinates are screen coordinates, which match the screen-sized scaling used in
          // drawFrame.
          touchX = event.getRawX();
          touchY = event.getRawY();
          touching = true;
          // Draws at once instead of waiting for the next scheduled frame; drawFrame then
          // reschedules the loop itself.
          drawFrame(touchX, touchY);
          break;
        case MotionEvent.ACTION_MOVE:
          // As on a down, the scheduled frames follow the finger.
          touchX = event.getRawX();
          touchY = event.getRawY();
          touching = true;
          drawFrame(touchX, touchY);
          break;
        case MotionEvent.ACTION_UP:
          touching = false;
          released = true;
          // Drops the pending frame and draws immediately; that draw posts the next one, so the
          // loop keeps running while visible.
          handler.removeCallbacks(drawTask);
          drawFrame(touchX, touchY);
          break;
      }
    }
  }

  /**
   * A GL engine that passes its rendering, visibility and touches to a BaseGlSurface obtained from
   * WallpaperHelper.
   */
  class GlSurfaceEngine extends GLWallpaperService.GLEngine {

    BaseGlSurface glSurface;

    GlSurfaceEngine() {
      super();
      Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");
      // The cast means the object returned for the name "getGlSurface" must be a BaseGlSurface, or
      // the constructor throws ClassCastException.
      glSurface = (BaseGlSurface) WallpaperHelper.createGLSurfaceView(BaseWallpaper.this.getBaseContext(), "getGlSurface");
      setRenderer(glSurface);
      // Continuous mode asks the GL thread to draw frames repeatedly, not only when a render is
      // requested.
      setRenderMode(RENDERMODE_CONTINUOUSLY);
      setTouchEventsEnabled(true);
    }

    @Override public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
    }

    @Override public void onDestroy() {
      Log.d("GLWallpaperService", "onDestroy: ");
      super.onDestroy();
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
    }

    @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }

    @Override public void onVisibilityChanged(boolean visible) {
      super.onVisibilityChanged(visible);
      // Passes the new state after the GL engine has handled it.
      glSurface.setVisibleState(visible);
    }

    @Override public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      // Every touch reaches the surface after the default engine handling.
      glSurface.handleTouch(event);
    }
  }

  /**
   * 自定义surface/view
   */
  private class CustomSurfaceEngine extends Engine {

    private String tag = "CustomSurfaceEngine";
    private final Handler handler = new Handler();
    private final Runnable drawTask = new Runnable() {
      public void run() {
        drawView();
      }
    };
    private boolean visible = true;
    private BaseCustomSurface customSurface;
    /**
     * Milliseconds between redraws; a value of 0 from the surface is replaced with 5000.
     */
    private long refreshTime;

    public CustomSurfaceEngine() {
      super();
      Log.e(tag, "CustomSurfaceEngine");
      customSurface = (BaseCustomSurface) WallpaperHelper.createSurfaceView(BaseWallpaper.this.getBaseContext(), "getCustomSurface");
      refreshTime = customSurface.getRefeshTime();
      if (refreshTime == 0) refreshTime = 5000L;
      // The first redraw is posted from the constructor, and it runs once the constructing
      // thread's looper processes it.
      handler.post(drawTask);
      setTouchEventsEnabled(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      Log.e(tag, "onVisibilityChanged:" + visible);
      this.visible = visible;
      // Passes the engine's own isVisible() result to the surface.
      customSurface.setVisibleState(isVisible());
      if (visible) {
        handler.post(drawTask);
      } else {
        handler.removeCallbacks(drawTask);
      }
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
      customSurface.surfaceCreated(holder);
    }

    @Override
    public void onDestroy() {
      Log.e(tag, "Engine onDestroy");
      super.onDestroy();
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      Log.e(tag, "onSurfaceDestroyed");
      super.onSurfaceDestroyed(holder);
      // Cleared so a drawView that is already running does not post again once the surface is
      // gone.
      visible = false;
      handler.removeCallbacks(drawTask);
      // The surface is told after the redraw loop is cancelled, so no scheduled redraw reaches it
      // afterwards.
      customSurface.surfaceDestroyed(holder);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      customSurface.handleTouch(event);
    }

    /**
     * Redraws by calling the surface's surfaceChanged with format -1 and its own size, then
     * schedules the next redraw after refreshTime while visible; with refreshTime 0 the surface
     * redraws every 5 seconds.
     */
    private void drawView() {
      Log.e(tag, "drawView");
      handler.removeCallbacks(drawTask);
      customSurface.surfaceChanged(getSurfaceHolder(), -1, customSurface.getWidth(), customSurface.getHeight());
      if (visible) handler.postDelayed(drawTask, refreshTime);
    }
  }

  /**
   * 摄像头的图片
   */
  private class CameraEngine extends Engine {

    /**
     * CameraEngine shows camera images and runs the same redraw loop as CustomSurfaceEngine, but
     * with a fixed period.
     */
    private String tag = "CameraEngine";
    private final Handler handler = new Handler();
    private final Runnable drawTask = new Runnable() {
      public void run() {
        drawView();
      }
    };
    /**
     * Starts true so the draw posted in the constructor keeps repeating before the first
     * visibility callback.
     */
    private boolean visible = true;
    private CameraView cameraView;

    public CameraEngine() {
      super();
      Log.e(tag, "CameraEngine");
      // The view gets this engine's surface holder and draws into it.
      cameraView = new CameraView(BaseWallpaper.this.getBaseContext(), getSurfaceHolder());
      handler.post(drawTask);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      Log.e(tag, "onVisibilityChanged:" + visible);
      this.visible = visible;
      if (visible) {
        // The camera is restarted when the wallpaper shows and released when it hides, so the
        // engine holds the camera only while visible.
        cameraView.restartPreview();
        handler.post(drawTask);
      } else {
        cameraView.releaseCamera();
        handler.removeCallbacks(drawTask);
      }
    }

    @Override
    public void onDestroy() {
      Log.e(tag, "Engine onDestroy");
      // Released again on destroy, in case the engine is destroyed while visible.
      cameraView.releaseCamera();
      super.onDestroy();
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      Log.e(tag, "onSurfaceDestroyed");
      super.onSurfaceDestroyed(holder);
      visible = false;
      handler.removeCallbacks(drawTask);
    }

    private void drawView() {
      Log.e(tag, "drawView");
      // Redraws through surfaceChanged with format -1 and the view's own size, then repeats every
      // 5000 ms while visible.
      cameraView.surfaceChanged(getSurfaceHolder(), -1, cameraView.getWidth(), cameraView.getHeight());
      handler.removeCallbacks(drawTask);
      if (visible) {
        handler.postDelayed(drawTask, 5000);
      }
    }
  }

  /**
   * 自定义图片层 layer引擎
   */
  class ParallaxEngine extends GLWallpaperService.GLEngine {

    ParallaxWallpaperRenderer renderer;

    ParallaxEngine(BaseWallpaper baseWallpaper) {
      super();
      Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");
      // baseWallpaper.service is the service instance the engine was created with, used as the
      // renderer's Context.
      renderer = new ParallaxWallpaperRenderer(baseWallpaper.service);
      setRenderer(renderer);
      setRenderMode(RENDERMODE_CONTINUOUSLY);
      IntentFilter intentFilter = new IntentFilter("com.garleria.intent.UNLOCKED");
      intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
      intentFilter.addAction(Intent.ACTION_SCREEN_ON);
      intentFilter.addAction(Intent.ACTION_USER_PRESENT);
      setTouchEventsEnabled(true);
    }

    @Override public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
    }

    @Override public void onDestroy() {
      Log.d("GLWallpaperService", "onDestroy: ");
      super.onDestroy();
      if (renderer != null) {
        // Resources are released after the GL engine shuts down, and the field is nulled so
        // onOffsetsChanged skips it.
        renderer.releaseResources();
        renderer = null;
      }
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
    }

    @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }

    @Override public void onVisibilityChanged(boolean visible) {
      super.onVisibilityChanged(visible);
      renderer.setVisible(visible);
    }

    /**
     * longPressed is set on the Timer's background thread two seconds after a down, unless a
     * larger move or an up cancels the timer first.
     */
    private boolean longPressed;
    private float downX, downY;
    private Timer longPressTimer;

    @Override public void onTouchEvent(MotionEvent event) {
      // A static flag on MainActivity gates all touch handling, including the default engine
      // handling at the end.
      if (!MainActivity.touchEnabled) return;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          System.out.println("ACTION_DOWN");
          downX = event.getX();
          downY = event.getY();
          // a press held for two seconds counts as a long press
          longPressTimer = new Timer();
          longPressTimer.schedule(new TimerTask() {
            @Override public void run() {
              longPressed = true;
            }
          }, 2000);
          break;
        case MotionEvent.ACTION_MOVE:
          float moveX = event.getX();
          float moveY = event.getY();
          // Straight-line distance from the down point: a move of 6 px and 8 px gives exactly 10,
          // which keeps the timer, while 6 px and 9 px gives about 10.8 and cancels it.
          double distance = Math.sqrt(((moveX - downX) * (moveX - downX) + ((moveY - downY) * (moveY - downY))));
          if (distance > 10) {
            if (longPressTimer != null) {
              longPressTimer.cancel();
              longPressTimer = null;
            }
          }
          // Only a move after the long press has fired sets resetting; a held finger that never
          // moves does not.
          if (longPressed) {
            // The renderer's public resetting flag is set on every such move; this code never
            // clears it.
            renderer.resetting = true;
            break;
          }
          break;
        case MotionEvent.ACTION_UP:
          // Clears the long press and stops its timer, so the next gesture must hold again.
          if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
          }
          longPressed = false;
          System.out.println("ACTION_UP");
          break;
        default:
          break;
      }
      // The default handling runs after this handler's own logic for every event that passes the
      // gate.
      super.onTouchEvent(event);
    }

    /**
     * Launcher scroll offsets, with xOffset ranging from 0 to 1 across home screens, are passed to
     * the renderer to shift its layers.
     */
    @Override public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
      Log.d("GLWallpaperService", "onOffsetsChanged: " + xOffset + "=" + yOffset + "=" + xOffsetStep + "=" + yOffsetStep + "=" + xPixelOffset + "=" + yPixelOffset);
      super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      if (renderer != null) {
        renderer.setLayerOffset(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      }
    }
  }

  /**
   * 自定义视频层
   * 广播 "action_controller_video" 的 "param_set_video": 110 静音, 111 音量最大, 112 重新加载视频
   */
  class VideoEngine extends Engine {
    /**
     * Created in onCreate, bound to the surface and started in onSurfaceCreated, and released and
     * nulled in onSurfaceDestroyed.
     */
    private MediaPlayer mediaPlayer;
    private BroadcastReceiver controlReceiver;

    VideoEngine() {
      super();
    }

    @Override public void onCreate(SurfaceHolder holder) {
      super.onCreate(holder);
      mediaPlayer = new MediaPlayer();
      Log.d("GLWallpaperService", "VideoEngine#onCreate");
      final IntentFilter filter = new IntentFilter();
      filter.addAction("action_controller_video");
      controlReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          // A missing extra yields -1, which matches no case, so the broadcast is ignored.
          switch (intent.getIntExtra("param_set_video", -1)) {
            case 110:
              if (mediaPlayer != null) mediaPlayer.setVolume(0, 0);
              break;
            case 111:
              if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);
              break;
            case 112:
              // Returns from onReceive, because no player exists while the surface is destroyed.
              if (mediaPlayer == null) return;
              try {
                // reset puts the player back into the idle state, the only state in which a new
                // data source can be set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(LwpPrefs.getCurrentVideo(context));
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // Prepares off the calling thread and starts once prepared, if the wallpaper shows.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                  @Override public void onPrepared(MediaPlayer mp) {
                    if (isVisible()) mp.start();
                  }
                });
                mediaPlayer.prepareAsync();
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            default:
              break;
          }
        }
      };
      // Registered on the service context and unregistered in onDestroy with the same receiver
      // instance.
      BaseWallpaper.this.registerReceiver(controlReceiver, filter);
    }

    @Override public void onDestroy() {
      Log.d("GLWallpaperService", "VideoEngine#onDestroy");
      BaseWallpaper.this.unregisterReceiver(controlReceiver);
      super.onDestroy();
    }

    @Override public void onVisibilityChanged(boolean visibility) {
      Log.d("GLWallpaperService", "VideoEngine#onVisibilityChanged visible = " + visibility);
      // After onSurfaceDestroyed releases the player this is null until a new surface comes, and
      // visibility changes and broadcasts are ignored.
      if (mediaPlayer == null) return;
      if (visibility) {
        mediaPlayer.start();
      } else {
        mediaPlayer.pause();
      }
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      Log.d("GLWallpaperService", "VideoEngine#onSurfaceCreated ");
      super.onSurfaceCreated(holder);
      if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
      // Uses the player made in onCreate, or a new one after a destroyed surface; either is idle,
      // so the source can be set here.
      mediaPlayer.setSurface(holder.getSurface());
      try {
        // The path comes from LwpPrefs. prepare blocks the calling thread until the player is
        // ready, and any failure is only logged, leaving the player unstarted.
        mediaPlayer.setDataSource(LwpPrefs.getCurrentVideo(BaseWallpaper.this.getApplicationContext()));
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.prepare();
        // Playback starts whatever the visibility is; onVisibilityChanged then pauses or resumes
        // it.
        mediaPlayer.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Log.d("GLWallpaperService", "VideoEngine#onSurfaceChanged ");
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      Log.d("GLWallpaperService", "VideoEngine#onSurfaceDestroyed ");
      super.onSurfaceDestroyed(holder);
      if (mediaPlayer != null) {
        // stop runs only while playing; release follows either way.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        // Released and nulled so later callbacks skip the player until onSurfaceCreated makes one.
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  /**
   * Builds exactly one renderer, the gyroscope one or the plain parallax one, depending on the
   * service's cached check. The other field stays null, and the callbacks forward only to a
   * non-null renderer.
   */
  class GyroParallaxEngine extends GLWallpaperService.GLEngine {
    WallpaperRenderer gyroRenderer;
    ParallaxRenderer plainRenderer;

    GyroParallaxEngine(BaseWallpaper baseWallpaper) {
      super();

      Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine isHaveGyroScope : " + haveGyroScope);
      if (haveGyroScope) {
        gyroRenderer = new WallpaperRenderer(baseWallpaper.service);
        setRenderer(gyroRenderer);
      } else {
        plainRenderer = new ParallaxRenderer(baseWallpaper.service);
        setRenderer(plainRenderer);
      }
      setRenderMode(RENDERMODE_CONTINUOUSLY);
      setTouchEventsEnabled(true);
    }

    @Override public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
    }

    @Override public void onDestroy() {
      Log.d("GLWallpaperService", "###########onDestroy: ");
      super.onDestroy();
      // Releases the plain renderer and nulls it so later callbacks skip it.
      if (!haveGyroScope && plainRenderer != null) {
        plainRenderer.onRelease();
        plainRenderer = null;
      }
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
    }

    @Override public void onResume() {
      super.onResume();
      // Forwards resume to whichever renderer this engine built.
      if (haveGyroScope && gyroRenderer != null) gyroRenderer.resume();
      else if (plainRenderer != null) plainRenderer.resume();
    }

    @Override public void onPause() {
      super.onPause();
      // Forwards pause to whichever renderer this engine built.
      if (haveGyroScope && gyroRenderer != null) gyroRenderer.pause();
      else if (plainRenderer != null) plainRenderer.pause();
    }

    @Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }

    @Override public void onVisibilityChanged(boolean visible) {
      super.onVisibilityChanged(visible);
      Log.d("GLWallpaperService", "WallParallaxEngine: onVisibilityChanged" + visible);
      // Each renderer is null-checked, so only the one that exists receives the visibility state.
      if (gyroRenderer != null) gyroRenderer.setVisible(visible);
      if (plainRenderer != null) {
        plainRenderer.setVisible(visible);
      }
    }

    @Override public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
      // Commands take only the default handling.
      return super.onCommand(action, x, y, z, extras, resultRequested);

    }

    @Override public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
    }

    @Override public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
      super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      // Scroll offsets go to whichever renderer exists, after the default handling.
      if (gyroRenderer != null) {
        gyroRenderer.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      }
      if (plainRenderer != null) {
        plainRenderer.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      }
    }
  }
}
