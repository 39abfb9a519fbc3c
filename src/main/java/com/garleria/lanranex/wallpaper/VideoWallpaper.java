/*
 * Runs a live wallpaper service that, when created, checks for a gyroscope, loads the last active
 * event time from preferences, registers a receiver for the once-a-minute time tick and starts a
 * companion service. It then builds one engine per request, with the class chosen by
 * LwpConfig.wallpaperType. Some engines pass drawing to a GL renderer or surface object made in
 * their constructors, and forward visibility, scroll offsets, touches and teardown to it. Others
 * draw by themselves: VideoEngine plays a looping, muted video, and GifEngine paints a scaled
 * background with an animated GIF under the finger on a handler loop. Engines read the service
 * fields hasGyro and wallpaper, so both must be set in onCreate before onCreateEngine runs.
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
 * Service that hands out one engine per wallpaper instance; LwpConfig.wallpaperType picks which
 * engine class is built, and state set in onCreate here is shared by every engine.
 */
public class VideoWallpaper extends GLWallpaperService {
    /**
     * Read once in onCreate. RendererEngine chooses its renderer class from this flag when it is
     * built, so a later change would not switch the renderer of an engine that already exists.
     */
    private boolean hasGyro;
    private TimeReceiver timeReceiver;
    private long lastActiveEventTime;
    /**
     * Self-reference set first in onCreate and null before that. Engines reach the service context
     * through it: wallpaper.wallpaper in the GL engines, and the DisplayUtils calls in GifEngine.
     */
    private VideoWallpaper wallpaper;
    /**
     * Preference wrapper built in onCreate. It answers the first-open check and supplies
     * lastActiveEventTime.
     */
    private LockerPrefs helper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GLWallpaperService", "###########onCreate: ");
        // Must come before every later use of wallpaper as a Context in this method.
        wallpaper = this;

        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code,
        // which is why it is registered here rather than declared.
        IntentFilter minuteFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeReceiver();
        helper = new LockerPrefs(wallpaper);
        if (helper.isFirstOpenApp()) {
            //第一次打开程序
            HashMap<String, String> appStatusMap = new HashMap<String, String>();
            if (WallpaperHelper.hasGyroscope(this)) {
                appStatusMap.put("haveGyro", "true");
            } else {
                appStatusMap.put("haveGyro", "false");
            }
        }
        // Queried again outside the first-open branch, so hasGyro is set on every start of the
        // service.
        hasGyro = WallpaperHelper.hasGyroscope(wallpaper);
        lastActiveEventTime = helper.getLastActiveEventTime();
        // Registered through the service context. onDestroy unregisters this same receiver object,
        // so the two calls must stay paired.
        wallpaper.registerReceiver(timeReceiver, minuteFilter);
        // Calling startService on a service that is already running creates no second instance; it
        // only delivers another start request.
        wallpaper.startService(new Intent(wallpaper, LwpHeartService.class));
    }

    @Override
    public Engine onCreateEngine() {
        Log.d("GLWallpaperService", "###########onCreateEngine: ");
        // Each call makes a fresh engine, and every engine shares the service fields. Any value
        // outside 1 to 7 returns null, so no engine is created.
        switch (LwpConfig.wallpaperType) {
            case 1:
                return new ParallaxRendererEngine(this);
            case 2:
                return new CameraEngine();
            case 3:
                return new VideoEngine();
            case 4:
                return new RendererEngine(this);
            case 5:
                return new CustomSurfaceEngine();
            case 6:
                return new GlSurfaceEngine();
            case 7:
                return new GifEngine();
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver object was created, and does so through the same
        // context that registered it.
        if(timeReceiver != null) {
            wallpaper.unregisterReceiver(timeReceiver);
        }
    }


    /**
     * Engine for type 1. It renders continuously through a ParallaxWallpaperRenderer and feeds it
     * visibility, launcher scroll offsets and a two-second long-press gesture that sets the
     * renderer's resetting flag.
     */
    class ParallaxRendererEngine extends GLEngine {
        ParallaxWallpaperRenderer renderer;

        ParallaxRendererEngine(VideoWallpaper wallpaper) {
            Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");
            // The renderer receives the service context held in the shared wallpaper field, not
            // this engine.
            renderer = new ParallaxWallpaperRenderer(wallpaper.wallpaper);
            this.setRenderer(renderer);
            this.setRenderMode(RENDERMODE_CONTINUOUSLY);
            //解锁及屏幕状态广播的过滤器
            IntentFilter filter = new IntentFilter("com.garleria.intent.UNLOCKED");
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Without this call, onTouchEvent below would receive no events at all.
            this.setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
        }

        @Override
        public void onDestroy() {
            Log.d("GLWallpaperService", "onDestroy: ");
            super.onDestroy();
            // Runs after the superclass teardown. Nulling the field makes a repeated onDestroy do
            // nothing, and onOffsetsChanged checks for null for the same reason.
            if (renderer != null) {
                renderer.releaseResources();
                renderer = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {

            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            renderer.setVisible(visible);
        }

        /**
         * Set on the timer thread once a press has lasted two seconds, and cleared on ACTION_UP.
         * While it is true, every ACTION_MOVE sets renderer.resetting.
         */
        private boolean longPressed;
        /**
         * The down position is the origin for the 10-pixel movement check in ACTION_MOVE.
         */
        private float touchDownX;
        private float touchDownY;


        /**
         * A new Timer, with its own thread, is made on each ACTION_DOWN. It is cancelled and
         * nulled on ACTION_UP, or when the finger moves more than 10 pixels away.
         */
        private Timer longPressTimer;

        @Override
        public void onTouchEvent(MotionEvent event) {
            // MainActivity.touchEnabled is a static switch. When it is false, the event does not
            // reach the superclass either.
            if (!MainActivity.touchEnabled) {
                return;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("ACTION_DOWN");
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    longPressTimer = new Timer();
                    // After 2000 ms, unless cancelled first, the task marks the press as long. It
                    // runs on the Timer thread, not the main thread.
                    longPressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            longPressed = true;
                        }
                    }, 2000);
                    break;
                case MotionEvent.ACTION_UP:
                    // A press let go before its two seconds is no long press: its timer stops.
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    longPressed = false;
                    System.out.println("ACTION_UP");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Straight-line distance from the down point. Moving from (100,100) to
                    // (106,108) gives sqrt(36+64) = 10, which is not over 10, so the timer keeps
                    // running; (106,109) gives about 10.8 and cancels it.
                    double distance = Math.sqrt((event.getX() - touchDownX) * (event.getX() - touchDownX) + (event.getY() - touchDownY) * (event.getY() - touchDownY));
                    if (distance > 10 && longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    // longPressed stays true until ACTION_UP, so every move after the two seconds
                    // sets resetting again.
                    if (longPressed) {
                        renderer.resetting = true;
                    }
                    break;
            }
            // The superclass sees every event that passed the touchEnabled check, after the
            // handling above.
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            Log.d("GLWallpaperService", "onOffsetsChanged: " + xOffset + "=" + yOffset + "=" + xOffsetStep + "=" + yOffsetStep + "=" + xPixelOffset + "=" + yPixelOffset);
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (renderer != null) {
                // Launcher offsets go to the renderer unchanged. xOffset runs from 0 to 1 across
                // the home pages, for example 0.5 on the middle of five pages, with a step of
                // 0.25.
                renderer.setLayerOffset(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

    }

    /**
     * Engine for type 3. It plays the video path stored in LwpPrefs on the wallpaper surface with
     * a looping, silent MediaPlayer, pauses while hidden, and answers volume and reload
     * broadcasts.
     */
    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;
        private BroadcastReceiver receiver;

        VideoEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Made here so the broadcast commands have a player before any surface exists;
            // onSurfaceCreated reuses it.
            mediaPlayer = new MediaPlayer();
            Log.d("GLWallpaperService", "VideoEngine#onCreate");

            IntentFilter filter = new IntentFilter("action_controller_video");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra reads as -1, which falls to default and does nothing.
                    int cmd = intent.getIntExtra("param_set_video", -1);

                    switch (cmd) {
                        // 110 mutes, 111 sets both channels to full volume, and 112 reloads the
                        // current video. Volume runs from 0 to 1 per channel.
                        case 110:
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(0, 0);
                            }
                            break;

                        case 111:
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(1, 1);
                            }
                            break;

                        case 112:
                            if (mediaPlayer == null) {
                                return;
                            }

                            try {
                                // reset() returns the player to its idle state, the only state in
                                // which setDataSource is allowed.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(LwpPrefs.getCurrentVideo(context));
                                mediaPlayer.setLooping(true);
                                mediaPlayer.setVolume(0, 0);
                                // Asynchronous prepare keeps the broadcast callback from blocking
                                // on decoding; the player starts once prepared, if the wallpaper
                                // shows.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Uses the engine's visibility at the moment preparation
                                        // finishes, not at the moment the command arrived.
                                        if (isVisible()) {
                                            mp.start();
                                        }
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

            // Registered once per engine. onDestroy must unregister this same object.
            registerReceiver(receiver, filter);
        }

        @Override
        public void onDestroy() {
            Log.d("GLWallpaperService", "VideoEngine#onDestroy");
            // Unregistered before the superclass teardown, so no command can arrive once the
            // engine is gone.
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("GLWallpaperService", "VideoEngine#onVisibilityChanged visible = " + visible);
            // The player is null between onSurfaceDestroyed and the next onSurfaceCreated, so
            // visibility changes in that gap are ignored.
            if (mediaPlayer == null) {
                return;
            }

            if (visible) {
                // Resumes from the position where pause() stopped; no seek is made.
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            Log.d("GLWallpaperService", "VideoEngine#onSurfaceCreated ");
            super.onSurfaceCreated(surfaceHolder);
            // After a destroyed surface released the player, a new one plays on the new surface.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setSurface(surfaceHolder.getSurface());
            try {
                // Unlike command 112, this path prepares synchronously on the callback thread and
                // starts at once, without checking visibility. A failure is only printed.
                mediaPlayer.setDataSource(LwpPrefs.getCurrentVideo(getApplicationContext()));
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.d("GLWallpaperService", "VideoEngine#onSurfaceChanged ");
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.d("GLWallpaperService", "VideoEngine#onSurfaceDestroyed ");
            super.onSurfaceDestroyed(surfaceHolder);
            // Returns early when no player exists, for example when the surface is destroyed twice
            // in a row.
            if (mediaPlayer == null) {
                return;
            }
            // stop() only while playing; release() runs either way, and the field is nulled so
            // later visibility changes and commands skip it until onSurfaceCreated makes a new one.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Engine for type 4. It is a continuously rendering GL engine whose renderer is chosen once
     * from the service's hasGyro flag. Only one of the two renderer fields is ever set, and each
     * callback forwards to whichever one is non-null.
     */
    class RendererEngine extends GLEngine {
        WallpaperRenderer gyroRenderer;
        ParallaxRenderer plainRenderer;

        RendererEngine(VideoWallpaper wallpaper) {
            // hasGyro is the outer service's field, so the service's onCreate must have run before
            // this engine is built.
            Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine isHaveGyroScope : "+hasGyro);
            if (hasGyro) {
                gyroRenderer = new WallpaperRenderer(wallpaper.wallpaper);
                this.setRenderer(gyroRenderer);
            } else {
                plainRenderer = new ParallaxRenderer(wallpaper.wallpaper);
                this.setRenderer(plainRenderer);
            }
            this.setRenderMode(RENDERMODE_CONTINUOUSLY);

            this.setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            Log.d("GLWallpaperService", "###########onDestroy: ");
            super.onDestroy();
            // Only the plain renderer is released and nulled here; the gyro renderer field is left
            // as it is.
            if (!hasGyro)
            {
                if (plainRenderer != null)
                {
                    plainRenderer.onRelease();
                    plainRenderer = null;
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onResume() {
            super.onResume();
            // If hasGyro is true but gyroRenderer is null, the else branch tests plainRenderer,
            // which is then also null, so nothing runs.
            if (hasGyro && gyroRenderer != null) {
                gyroRenderer.resume();
            } else if (plainRenderer != null) {
                plainRenderer.resume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (hasGyro && gyroRenderer != null) {
                gyroRenderer.pause();
            } else if (plainRenderer != null) {
                plainRenderer.pause();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d("GLWallpaperService", "WallParallaxEngine: onVisibilityChanged" + visible);
            // Both fields are checked on their own rather than through hasGyro; only the renderer
            // that was built gets the call.
            if (gyroRenderer != null) {
                gyroRenderer.setVisible(visible);
            }
            if (plainRenderer != null)
            {
                plainRenderer.setVisible(visible);
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Launcher offsets go to applyOffsets on whichever renderer exists, unchanged.
            if (gyroRenderer != null) {
                gyroRenderer.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
            if (plainRenderer != null)
            {
                plainRenderer.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }
    }

    /**
     * Engine for type 6. Its GL renderer is a BaseGlSurface that WallpaperHelper creates from the
     * name "getGlSurface", and visibility and touches are passed on to it.
     */
    class GlSurfaceEngine extends GLEngine {
        BaseGlSurface glSurface;

        GlSurfaceEngine() {
            Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");
            // The result is cast to BaseGlSurface, so an object of any other type fails here with
            // ClassCastException when the engine is built.
            glSurface = (BaseGlSurface) WallpaperHelper.createGLSurfaceView(getBaseContext(),"getGlSurface");
            this.setRenderer(glSurface);
            this.setRenderMode(RENDERMODE_CONTINUOUSLY);
            this.setTouchEventsEnabled(true);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
        }

        @Override
        public void onDestroy() {
            Log.d("GLWallpaperService", "onDestroy: ");
            super.onDestroy();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Visibility reaches the surface only after the superclass has handled it.
            glSurface.setVisibleState(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Unlike the type 1 engine, this engine lets the superclass handle the event first,
            // then passes it to the surface.
            glSurface.handleTouch(event);
        }
    }

    /**
     * Engine for type 5. It is a plain canvas engine that redraws a BaseCustomSurface on a Handler
     * loop, calling its surfaceChanged with the current holder every refreshTime milliseconds
     * while the wallpaper is visible.
     */
    private class CustomSurfaceEngine extends Engine {

        private String tag = "CustomSurfaceEngine";

        public CustomSurfaceEngine() {
            super();
            Log.e(tag, "CustomSurfaceEngine");
            // Field initializers such as handler, drawRunnable and shouldRedraw run before this
            // constructor body, even though they are declared further down, so the post below
            // finds them set.
            customSurface = (BaseCustomSurface) WallpaperHelper.createSurfaceView(getBaseContext(),"getCustomSurface");
            // A reported refresh time of 0 becomes 5000 ms; any other value is used unchanged as
            // the delay.
            refreshTime = customSurface.getRefeshTime();
            if (refreshTime == 0) {
                refreshTime = 5000;
            }
            // Queues the first draw from the constructor. After that, the loop keeps going by
            // itself while shouldRedraw stays true.
            handler.post(drawRunnable);
            setTouchEventsEnabled(true);
        }

        /**
         * A Handler made with no arguments binds to the looper of the thread that builds the
         * engine, so every draw runs on that thread.
         */
        private final Handler handler = new Handler();

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawView();
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(tag, "onVisibilityChanged:" + visible);
            // shouldRedraw follows visibility so drawView stops reposting once hidden;
            // removeCallbacks also drops a draw that is already queued.
            shouldRedraw = visible;
            customSurface.setVisibleState(isVisible());
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            customSurface.surfaceCreated(holder);
        }

        @Override
        public void onDestroy() {
            Log.e(tag, "Engine onDestroy");
            super.onDestroy();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(tag, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            shouldRedraw = false;
            // Stops the loop before the surface object is told the surface is gone, so no queued
            // draw runs after that.
            handler.removeCallbacks(drawRunnable);
            customSurface.surfaceDestroyed(holder);
        }

        private BaseCustomSurface customSurface;
        private boolean shouldRedraw = true;
        private long refreshTime;

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            customSurface.handleTouch(event);
        }

        private void drawView() {
            Log.e(tag, "drawView");
            // Clearing pending posts first keeps at most one draw queued. With refreshTime 5000,
            // two posts in a row collapse into a single chain of draws every 5 s.
            handler.removeCallbacks(drawRunnable);
            // Each redraw goes through surfaceChanged with format -1 and the surface object's own
            // width and height.
            customSurface.surfaceChanged(getSurfaceHolder(), -1, customSurface.getWidth(), customSurface.getHeight());
            if (shouldRedraw) {
                handler.postDelayed(drawRunnable, refreshTime);
            }
        }
    }

    /**
     * Engine for type 2. It keeps a CameraView built on this engine's holder, restarts its preview
     * when shown, releases the camera when hidden or destroyed, and calls its surfaceChanged every
     * 5 seconds while visible.
     */
    private class CameraEngine extends Engine {

        private String tag = "CameraEngine";

        public CameraEngine() {
            super();
            Log.e(tag, "CameraEngine");
            // getSurfaceHolder is called from the constructor. The handler fields are initialized
            // before this body runs, so the post below finds them set.
            cameraView = new CameraView(getBaseContext(), getSurfaceHolder());
            handler.post(drawRunnable);
        }

        private final Handler handler = new Handler();

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawView();
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(tag, "onVisibilityChanged:" + visible);
            shouldRedraw = visible;
            if (visible) {
                // The preview restarts before the draw loop is queued. Hiding releases the camera
                // and stops the loop.
                cameraView.restartPreview();
                handler.post(drawRunnable);
            } else {
                cameraView.releaseCamera();
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onDestroy() {
            Log.e(tag, "Engine onDestroy");
            // The camera is released before the superclass teardown. If it was already released on
            // hide, releaseCamera runs a second time here.
            cameraView.releaseCamera();
            super.onDestroy();

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(tag, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            // Unlike CustomSurfaceEngine, this engine does not tell the CameraView that the
            // surface is gone; only the draw loop stops.
            shouldRedraw = false;
            handler.removeCallbacks(drawRunnable);
        }

        private CameraView cameraView;
        private boolean shouldRedraw = true;

        private void drawView() {
            Log.e(tag, "drawView");
            // Here surfaceChanged runs before pending posts are cleared, the reverse of the order
            // in CustomSurfaceEngine. The repeat delay is fixed at 5000 ms.
            cameraView.surfaceChanged(getSurfaceHolder(), -1, cameraView.getWidth(), cameraView.getHeight());
            handler.removeCallbacks(drawRunnable);
            if (shouldRedraw) {
                handler.postDelayed(drawRunnable, 5000);
            }
        }
    }

    /**
     * Engine for type 7. It draws a background asset stretched to fill the screen and, while
     * touched, an animated GIF asset centred on the finger. A Handler repeats drawFrame every 20
     * ms while visible, and wall-clock time sets the GIF's frame.
     */
    class GifEngine extends Engine {
        /**
         * Display size read in onCreate, with the height possibly enlarged for a navigation bar. A
         * zero dimension makes drawFrame skip painting.
         */
        private int screenWidth;
        private int screenHeight;

        private SurfaceHolder surfaceHolder;
        private Movie movie;
        private Bitmap scaledBitmap;

        private int movieWidth;
        private int movieHeight;

        /**
         * Mirrors the last onVisibilityChanged value. When it is false, drawFrame does nothing and
         * the loop stops.
         */
        private boolean visible;

        private float scaleX;
        private float scaleY;
        private Handler handler;
        private boolean hasNavigationBar;
        /**
         * Delay between frames in milliseconds; 20 ms allows at most 50 frames per second.
         */
        private final int frameDelay = 20;

        private float touchX;
        private float touchY;

        private Canvas canvas;
        private Bitmap bitmap;
        /**
         * touching is set on down and move and cleared on up. touchReleased is set on up, after
         * which drawFrame also draws the GIF at the given point.
         */
        private boolean touching = false;
        private boolean touchReleased = false;

        GifEngine() {
            super();
            Log.d("GLWallpaperService", "WallParallaxEngine: 实例化Engine");
            this.setTouchEventsEnabled(true);
            handler = new Handler();
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            //获取NavigationBar高度和判断是否存在
            int navigationBarHeight = DisplayUtils.getNavigationBarHeight(wallpaper);
            hasNavigationBar = DisplayUtils.hasNavigationBar(wallpaper);
            // For example, a 1080 by 1920 screen with a 126-pixel bar gets screenHeight 1920 + 2 *
            // 126 = 2172.
            if (hasNavigationBar) {
                //NavigationBar需要填充
                screenHeight = screenHeight + 2 * navigationBarHeight;
            }
            try {
                // Both asset paths come from LwpConfig. An IOException from either open leaves
                // movie or bitmap unset and is only logged.
                InputStream gifStream = getResources().getAssets().open(LwpConfig.gifAssetPath);
                movie = Movie.decodeStream(gifStream);
                gifStream.close();
                movieWidth = movie.width();
                movieHeight = movie.height();
                InputStream backgroundStream = getResources().getAssets().open(LwpConfig.backgroundAssetPath);
                bitmap = BitmapFactory.decodeStream(backgroundStream);
                backgroundStream.close();
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                Matrix matrix = new Matrix();
                // These factors stretch the background to exactly the screen size, ignoring aspect
                // ratio. A 540 by 960 image on a 1080 by 2172 screen gives scaleX 2.0 and scaleY
                // 2.2625.
                scaleX = (float)screenWidth/bitmapWidth;
                scaleY = (float)screenHeight/bitmapHeight;
                matrix.postScale(scaleX,scaleY);
                // With the matrix and filtering, createBitmap produces the full-screen copy drawn
                // each frame. The original stays in bitmap, and onDestroy recycles both.
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            } catch (IOException e) {
                Log.d("GIF", "Could not load asset");
            }
            Log.d("GLWallpaperService", "onCreate: WallParallaxEngine");
        }

        private Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame(touchX, touchY);
            }
        };

        private void drawFrame(float x,float y) {
            // Drawing, the time update and the repost all happen only while visible, so once
            // hidden the loop ends by itself.
            if (visible) {
                try {
                    canvas = surfaceHolder.lockCanvas();
                    // A null canvas or a zero size returns before the time update and repost, so
                    // the loop stops until the next visibility change or touch starts a draw.
                    if (canvas == null || screenHeight == 0 || screenWidth == 0) {
                        return;
                    }
                    canvas.save();
                    canvas.drawBitmap(scaledBitmap, 0, 0, new Paint());
                    if (touching) {
                        Matrix matrix = new Matrix();
                        // The same stretch as the background: screen size over GIF size. A 200 by
                        // 200 GIF on 1080 by 2172 gives 5.4 and 10.86.
                        float movieScaleX = 1f*screenWidth/movieWidth*1f;
                        float movieScaleY = 1f*screenHeight/movieHeight*1f;

                        matrix.setScale(movieScaleX, movieScaleY);
                        // setMatrix replaces the canvas transform, so the position below is in GIF
                        // units. Dividing by the scale and subtracting half the GIF size centres
                        // it: with the numbers above, a touch at (540, 1086) gives (100 - 100, 100
                        // - 100) = (0, 0), which after scaling covers the whole screen.
                        canvas.setMatrix(matrix);
                        movie.draw(canvas, x/movieScaleX - movieWidth/2, y/movieScaleY - movieHeight/2);
                    }
                    if (touchReleased) {
                        Paint paint = new Paint();
                        paint.setColor(Color.TRANSPARENT);

                        // After release, the GIF is drawn at the given point without the centring
                        // offset, using a paint whose colour is Color.TRANSPARENT.
                        movie.draw(canvas, x, y,paint);

                    }
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // duration() is 0 for a GIF with no timing, and the guard avoids a modulo by zero.
                // Otherwise, with a 1500 ms GIF, a clock reading of 9000200 ms gives 9000200 %
                // 1500 = 200 ms into the animation; the remainder is always below the duration, so
                // the int cast is safe from overflow.
                if (movie.duration() != 0)
                {
                    movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                }
                // Removing before posting keeps a single frame pending, even when the touch
                // handlers call drawFrame directly between timed frames.
                handler.removeCallbacks(drawRunnable);
                handler.postDelayed(drawRunnable, frameDelay);
            }
        }



        @Override
        public void onDestroy() {
            Log.d("GLWallpaperService", "onDestroy: ");
            // The loop is stopped before the bitmaps are recycled, so no queued frame draws a
            // recycled bitmap.
            handler.removeCallbacks(drawRunnable);
            if (scaledBitmap != null)
            {
                scaledBitmap.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            super.onDestroy();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Unlike the other engines, this method does not call the superclass; the flag alone
            // gates drawFrame.
            this.visible = visible;
            if (this.visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Raw coordinates are in screen space, matching screenWidth and screenHeight. These
            // locals shadow the fields; ACTION_DOWN and ACTION_MOVE copy them into the fields that
            // drawRunnable reads.
            float touchX = event.getRawX();
            float touchY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下事件
                    this.touchX = touchX;
                    this.touchY = touchY;
                    touching = true;
                    // Drawn at once so the GIF appears under the finger without waiting for the
                    // next timed frame; drawFrame then reposts the loop itself.
                    drawFrame(this.touchX, this.touchY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 移动事件
                    this.touchX = touchX;
                    this.touchY = touchY;
                    touching = true;
                    // The locals passed here equal the fields just set, so the result matches what
                    // ACTION_DOWN would draw.
                    drawFrame(touchX, touchY);
                    break;

                case MotionEvent.ACTION_UP:
                    // 抬起事件，在最后触摸的位置绘制
                    touching = false;
                    // touchReleased is never cleared in this class, so every frame after the first
                    // release also takes the release branch in drawFrame.
                    touchReleased = true;
                    // The pending frame is dropped and one frame is drawn at the last touch point;
                    // drawFrame then reposts the loop if the wallpaper is still visible.
                    handler.removeCallbacks(drawRunnable);
                    drawFrame(this.touchX, this.touchY);
                    break;
            }
        }

    }


}
