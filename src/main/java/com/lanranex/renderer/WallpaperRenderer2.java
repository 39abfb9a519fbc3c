/*
 * Draws a live wallpaper of up to three stacked image layers with OpenGL ES 1.x and moves them
 * with device rotation. Gyroscope events are integrated into angles and posted through a Handler,
 * which turns them into the shared offsetX and offsetY; each frame then pushes those offsets into
 * the layers, scaled for the middle and front layers to give parallax. Accelerometer and
 * magnetometer readings only set a tilt flag. GL callbacks must come in order: onSurfaceCreated
 * stores the GL handle and builds layers through loadTextures, onSurfaceChanged sets the
 * projection and fits the layers to the view height, and onDrawFrame animates zoom and draws.
 * onRelease frees bitmaps, textures and sensor listeners.
 */
package com.lanranex.renderer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garleria.dreamutils.IoUtils;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lanranex.R;
import com.garleria.lanranex.geometry.Vector3;
import com.garleria.lanranex.layers.GlRenderer;
import com.garleria.lanranex.layers.ParallaxBackground;
import com.garleria.lanranex.layers.TextureLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Sensors are registered in the constructor, so events start arriving as soon as an instance
 * exists, before any GL surface.
 */
public final class WallpaperRenderer2 extends EmptyRenderer implements SensorEventListener {

    private static final String TAG = "WallpaperRenderer";
    // The scale factor for the image movement from the gyroscope
    private final float gyroScale;
    // The scale factor for the image movement level 1
    private final float layerScale1;
    // The scale factor for the image movement level 2
    private final float layerScale2;
    /**
     * Read from a boolean resource; when true each frame hands the tilted flag to every layer as
     * its use-target switch, and when false setUseTarget is never called here.
     */
    private final boolean autoMove;
    /**
     * True while pitch or roll from the rotation matrix exceeds 5 degrees either way; set in
     * updateTilt.
     */
    private boolean tilted;
    /**
     * Angle of the gravity y component above the x-z plane, in degrees; gravity (0, 9.81, 0) gives
     * atan2(9.81, 0) = 90.
     */
    private double pitchDegrees;
    private GlRenderer renderSettings = new GlRenderer();
    private TextureLoader textureFactory = new TextureLoader(renderSettings);
    private List<ParallaxBackground> layers = new ArrayList<ParallaxBackground>();
    private Context context;
    private SensorManager sensorManager;
    private Sensor gyroscope;
    /**
     * Nanosecond timestamp of the previous gyroscope event; 0 means none yet, so the first event
     * only records its time.
     */
    private long lastGyroTime;
    /**
     * Running sum of angular rate times elapsed seconds, in radians per device axis; nothing in
     * this class resets it.
     */
    float[] gyroAngles = new float[3];
    final float[] modelMatrix = new float[16];
    private GL10 gl;
    /**
     * Keyed by consecutive slots 0, 1, 2 in back-to-front order; loadTextures looks bitmaps up by
     * loop index, so the keys must start at 0 with no gaps.
     */
    private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private int viewWidth;
    private int viewHeight;
    private long now;
    private long frameDelta;
    private boolean surfaceReady;
    float[] gravity = new float[3];
    float[] magneticField = new float[3];
    /**
     * Set from outside to start a pulse; onDrawFrame clears it and restores pulseCount once all
     * ramps finish.
     */
    public boolean pulseRequested;
    /**
     * Remaining zoom ramps of a pulse; 6 gives three up-and-down cycles.
     */
    private int pulseCount = 6;
    private float offsetX;
    private float offsetY;
    /**
     * Extra zoom passed to every layer, kept between 0 and 0.05.
     */
    private float zoom;
    private Sensor magneticSensor;
    private Sensor accelerometer;
    private double[] angles = new double[]{0, 0, 0};

    /**
     * The Handler is bound to the looper of the thread that builds the renderer, so offsets are
     * written on that thread and read by the GL thread in onDrawFrame. Message 101 carries a
     * Vector3 of accumulated angles in degrees.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    Vector3 rotation = (Vector3) message.obj;
                    float degreesX = rotation.getYAxis();
                    float degreesY = rotation.getXAxis();
                    float degreesZ = rotation.getZAxis();
                    // The sender stores the y-axis angle in X and this code reads X back as
                    // degreesY, so offsetX follows rotation about the device y axis and offsetY
                    // about the x axis; 10 degrees about y with gyroScale 2 gives offsetX 20.
                    offsetX = degreesY * gyroScale;
                    offsetY = degreesX * gyroScale;
                    break;
            }
        }

    };
    private long lastFrameTime;
    int screenWidth;

    int screenHeight;

    /**
     * The final scale factors are copied from LwpConfig's static fields here, so those must be set
     * before construction; screen size comes from DisplayMetrics, not from the GL view.
     */
    public WallpaperRenderer2(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        registerSensors();
        autoMove = context.getResources().getBoolean(R.bool.automove);
        gyroScale = LwpConfig.gyroSensitivity;
        layerScale1 = LwpConfig.layer1Factor;
        layerScale2 = LwpConfig.layer2Factor;
    }

    private void registerSensors() {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // The gyroscope runs at the fastest rate so integration steps stay short; accelerometer
        // and magnetometer run at game rate because they only feed the tilt flag.
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // If the last frame ended under 20 ms ago the thread sleeps the rest, capping output near
        // 50 fps; a delta of 8 ms sleeps 12 ms.
        now = System.currentTimeMillis();
        frameDelta = now - lastFrameTime;
        // keep at least 20ms between frames
        if (frameDelta < 20) {
            try {
                Thread.sleep(20 - frameDelta);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Taken after any sleep, so the next delta is measured from the start of this frame's
        // drawing.
        lastFrameTime = System.currentTimeMillis();
        // Clear color and depth buffers using clear-value set earlier
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);


        //if ready to pulse animation
        if (pulseRequested) {
            //if animation not complete continue
            if (pulseCount > 0) {
                //even cycles show pulsing
                if (pulseCount % 2 == 0) {
                    // pulseCount starts at 6. Even counts ramp zoom up to 0.05 and odd counts
                    // ramp it down to 0, which gives three up and down cycles. Each ramp is about
                    // 50 frames at 0.001 per frame, roughly one second at 20 ms pacing.
                    if (zoom >= 0.05f) {
                        // Zoom is clamped at the top and the count drops by one, switching to the
                        // odd, downward ramp on the next frame.
                        zoom = 0.05f;
                        pulseCount--;
                    } else {
                        zoom += .001f;
                    }
                    //odd cycles revert to normal
                } else {
                    if (zoom <= 0.00f) {
                        // At 0 the count drops again; after six ramps pulseCount reaches 0 and the
                        // next frame resets the pulse state.
                        zoom = 0.00f;
                        pulseCount--;
                    } else {
                        zoom -= .001f;
                    }
                }
            } else {
                //if animation is complete reset values
                pulseCount = 6;
                pulseRequested = false;
            }
            //otherwise resume normal zoom
        } else {
            // Without a pulse zoom climbs 0.001 per frame up to 0.05 and stays, so after
            // onSurfaceCreated sets it to 0 the layers ease in over about 50 frames. A pulse
            // starting at 0.05 with count 6 decrements at once and begins with a downward ramp.
            if (zoom >= 0.05f) {
                zoom = 0.05f;
            } else {
                zoom += .001f;
            }
        }
        int size = layers.size();
        //if a texture is loaded draw it
        for (int i = 0; i < size; i++) {
            ParallaxBackground tex = layers.get(i);
            // The layer index doubles as its scale mode.
            tex.setScaleMode(i);
            if (autoMove) {
                tex.setUseTarget(tilted);
            }

            tex.setZoom(zoom);
            // Layer 0 gets the full offset and layers 1 and 2 get it scaled by layerScale1 and
            // layerScale2; loadTextures builds at most three layers, so every layer falls into one
            // of these branches.
            if (i == 0) {
                tex.setTargetX(offsetX);
                tex.setTargetY(offsetY);
            } else if (i == 1) {
                tex.setTargetX(offsetX * layerScale1);
                tex.setTargetY(offsetY * layerScale1);
            } else if (i == 2) {
                tex.setTargetX(offsetX * layerScale2);
                tex.setTargetY(offsetY * layerScale2);
            }
            tex.draw(gl);

        }
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The view size is kept for scaleLayers, which runs at the end of this method.
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, viewWidth, viewHeight);

        // make adjustments for screen ratio
        gl.glMatrixMode(GL10.GL_PROJECTION);

        gl.glLoadIdentity();
        // Orthographic projection in pixels with the origin top-left and y pointing down, depth
        // from -100 to 100.
        gl.glOrthof(0.0f, width, height, 0.0f, -100.0f, 100.0f);
        // set the matrix to modelview mode
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_CULL_FACE);


        Matrix.setIdentityM(modelMatrix, 0);


        //IMPORTANT, to allow drawing contents of bitmap to surfaceview
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_MODULATE);

        //Enable blending
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        GLU.gluPerspective(gl, 0.0F, (float) width / (float) height, 0.1F,
                1000F);
        //scale to adjust for view size
        scaleLayers();
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Stored before loadTextures because that method returns at once while gl is null.
        this.gl = gl;

        surfaceReady = true;
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0);
        // Set depth's clear-value to farthest
        gl.glClearDepthf(1.0f);
        // Enables depth_test
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // The type of depth testing to do
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // nicest perspective correction
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // don't do any dithering after texture creation
        gl.glDisable(GL10.GL_DITHER);
        // Initialised before loadTextures, which passes renderSettings-backed textureFactory the
        // same GL handle.
        renderSettings.init(gl);

        try {
            loadTextures();

        } catch (IOException e) {
            Log.e("WallpaperRenderer", "Error loading textures", e);
        }
        // Restarts the zoom-in ramp each time the surface is recreated.
        zoom = 0;
    }

    @TargetApi(9)
    private Bitmap loadBackground() {

        // With useFilePaths false the path names an asset, otherwise a file that must exist; a
        // null result means the layer is absent and the remaining layers move down a slot.
        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer1Path)) {
                return loadAssetBitmap(LwpConfig.layer1Path);
            } else {
                return null;
            }
        } else {
            if (LwpConfig.layer1Path.isEmpty()) {
                return null;
            } else if (new File(LwpConfig.layer1Path).exists()) {
                return loadFileBitmap(LwpConfig.layer1Path);
            }
            return null;
        }
    }

    @TargetApi(9)
    private Bitmap loadMidground() {

        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer2Path)) {
                return loadAssetBitmap(LwpConfig.layer2Path);
            } else {
                return null;
            }
        } else {
            if (LwpConfig.layer2Path.isEmpty()) {
                return null;
            } else if (new File(LwpConfig.layer2Path).exists()) {
                return loadFileBitmap(LwpConfig.layer2Path);
            }
            return null;
        }
    }

    @TargetApi(9)
    private Bitmap loadForeground() {
        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer3Path)) {
                return loadAssetBitmap(LwpConfig.layer3Path);
            } else {
                return null;
            }
        } else {
            if (LwpConfig.layer3Path.isEmpty()) {
                return null;
            } else if (new File(LwpConfig.layer3Path).exists()) {
                return loadFileBitmap(LwpConfig.layer3Path);
            }
            return null;
        }

    }


    /**
     * If opening the asset throws, the stack trace is printed and the stream stays null when
     * passed on to decodeStream.
     */
    public Bitmap loadAssetBitmap(String filepath) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inPurgeable lets the platform reclaim decoded pixel memory on older releases that honour
        // it.
        opts.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        IoUtils.closeQuietly(is);
        return bitmap;
    }

    private Bitmap loadFileBitmap(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills options without decoding pixels; the sample size below
        // depends only on heap size.
        BitmapFactory.decodeFile(filepath, options);
        long maxMem = Runtime.getRuntime().maxMemory();
        long mb = 1024 * 1024;
        // downsample when the heap is small
        if ((maxMem / mb) >= 24) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(filepath, options);
    }

    /**
     * Rebuilds every layer from scratch: old layers are dropped, their GL textures released and
     * the map emptied before the new bitmaps are loaded.
     */
    public void loadTextures() throws IOException {
        if (gl == null) {
            return;
        }
        layers.clear();
        textureFactory.releaseTextures(gl);
        bitmaps.clear();
        // retrieve images and pack the available ones into consecutive slots
        Bitmap mBack = loadBackground();
        Bitmap mMidg = loadMidground();
        Bitmap mFore = loadForeground();


        // Present images are packed into slots from 0 while keeping back-to-front order; with no
        // background but midground and foreground present, the midground takes slot 0 and the
        // foreground slot 1.
        if (mBack != null) {
            bitmaps.put(0, mBack);
            if (mMidg != null) {
                bitmaps.put(1, mMidg);
                if (mFore != null) {
                    bitmaps.put(2, mFore);
                }
            } else {
                if (mFore != null) {
                    bitmaps.put(1, mFore);
                }

            }
        } else {
            if (mMidg != null) {
                bitmaps.put(0, mMidg);
                if (mFore != null) {
                    bitmaps.put(1, mFore);
                }
            } else {
                if (mFore != null) {
                    bitmaps.put(0, mFore);
                }

            }
        }


        if (mBack != null) {
            bitmaps.put(0, mBack);
            if (mMidg != null) {
                bitmaps.put(1, mMidg);
                if (mFore != null) {
                    bitmaps.put(2, mFore);
                }
            } else {
                if (mFore != null) {
                    bitmaps.put(1, mFore);
                }

            }
        } else {
            if (mMidg != null) {
                bitmaps.put(0, mMidg);
                if (mFore != null) {
                    bitmaps.put(1, mFore);
                }
            } else {
                if (mFore != null) {
                    bitmaps.put(0, mFore);
                }

            }
        }

        //iterate through bitmaps creating a layer for each
        for (int i = 0; i < bitmaps.size(); i++) {
            // Indexing by loop counter works only because the slots are contiguous; each layer
            // gets a fresh GL texture from textureFactory.
            ParallaxBackground layer = new ParallaxBackground(context);
            layer.setTexture(textureFactory.loadTexture(gl, bitmaps
                    .get(Integer.valueOf(i))));
            layer.setScreenWidth(screenWidth);
            layer.setScreenHeight(screenHeight);
            layers.add(i, layer);
        }


        // New layers start with a scroll offset of 0 until the next setOffset call.
        setOffset(0, 0, 0, 0, 0, 0);
    }
    // ////////CLEANUP
    @Override
    public void onRelease() {
                /*
                 * clean up the images
				 */
        if (bitmaps != null) {
            // Each bitmap is recycled once here; afterwards bitmaps, textureFactory and layers are
            // null, so this must be the last call on the instance.
            for (Integer key : bitmaps.keySet()) {
                bitmaps.get(key).recycle();
            }
            bitmaps.clear();
            bitmaps = null;
        }


        if (textureFactory != null) {
            textureFactory.releaseTextures(gl);
            textureFactory = null;
        }

        if (layers != null) {
            for (ParallaxBackground layer : layers) {

            }
            layers.clear();
            layers = null;
        }
        // Removes this listener from all three sensors in one call.
        sensorManager.unregisterListener(this);
    }

    /**
     * Each layer is fitted to the view height with aspect kept: a 1000x2000 texture in a
     * 1600-pixel-high view gives ratio 0.8, so 800x1600.
     */
    public void scaleLayers() {
        for (ParallaxBackground layer : layers) {
            int textureHeight = layer.getTexture().getTextureHeight();
            float ratio = (float) viewHeight / (float) textureHeight;
            layer.setTextureHeight(viewHeight);
            layer.setTextureWidth(layer.getTexture().getTextureWidth() * ratio);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the accelerometer feeds pitchDegrees; every event type falls through to updateTilt
        // below.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //copy new accelerometer data into gravity array
            System.arraycopy(sensorEvent.values, 0, gravity, 0, 3);
            // Get the up vector from the accelerometer data;
            double yv = gravity[1];
            double zv = gravity[2];
            double xv = gravity[0];
            double xyz = Math.sqrt(Math.pow(zv, 2) + Math.pow(xv, 2));
            double xyPlaneAngle = Math.atan2(yv, xyz);
            this.pitchDegrees = Math.toDegrees(xyPlaneAngle);

        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            //copy new magnetometer data into magnet array
            System.arraycopy(sensorEvent.values, 0, magneticField, 0, 3);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Timestamps are in nanoseconds, so the difference is scaled to seconds; a 0.5 rad/s
            // rate over 20,000,000 ns adds 0.01 rad.
            if (lastGyroTime != 0) {
                // integrate angular velocity over the elapsed time (ns -> s)
                float dT = (sensorEvent.timestamp - lastGyroTime)
                        * 0.000000001f;
                gyroAngles[0] += (sensorEvent.values[0] * dT);
                gyroAngles[1] += (sensorEvent.values[1] * dT);
                gyroAngles[2] += (sensorEvent.values[2] * dT);
                final float ax = (float) Math.toDegrees(gyroAngles[0]);
                final float ay = (float) Math.toDegrees(gyroAngles[1]);
                final float az = (float) Math.toDegrees(gyroAngles[2]);
                Vector3 tilPos = new Vector3();
                // Axes are swapped here and read back swapped in the Handler, so the two swaps
                // cancel.
                tilPos.setXAxis(ay);
                tilPos.setYAxis(ax);
                tilPos.setZAxis(az);


                // Posting hands the angles to the Handler's thread instead of writing offsets from
                // the sensor thread.
                Message msg = new Message();
                msg.what = 101;
                msg.obj = tilPos;
                messageHandler.sendMessage(msg);
            }
            lastGyroTime = sensorEvent.timestamp;
        }

        updateTilt();

    }

    private void updateTilt() {

        float[] inclination = new float[3];
        float[] rotation = new float[9];
        // Builds orientation from the latest gravity and magnetic field copies; inclination[1] is
        // pitch and inclination[2] roll, both in radians until converted.
        SensorManager.getRotationMatrix(rotation, null, gravity, magneticField);
        SensorManager.getOrientation(rotation, inclination);
        //convert vales to degrees
        inclination[0] = (float) Math.toDegrees(inclination[0]);
        float pitch = (float) Math.toDegrees(inclination[1]);
        float roll = (float) Math.toDegrees(inclination[2]);

        // Either angle past 5 degrees in either direction sets the flag, so a pitch of -7 gives
        // tilted true.
        boolean newTilt = Math.abs(pitch) > 5.f || Math.abs(roll) > 5.f;
        if (newTilt != tilted) {
            tilted = newTilt;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Log.d(TAG, "onAccuracyChanged: ");
    }

    /**
     * Only xOffset is used, as the scroll offset for every layer. The other parameters are ignored.
     */
    public void setOffset(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        // Update the layer state
        for (ParallaxBackground layer : layers) {
            // Every layer gets the same scroll offset, so relative movement between layers comes
            // only from the gyroscope targets set in onDrawFrame.
            layer.setScrollOffset(xOffset);
        }

    }
}
