/*
 * Draws up to three stacked textured background layers with GL10 calls, shifting each one by
 * device rotation and a slowly growing zoom. Gyroscope rates are integrated in onSensorChanged and
 * posted through a Handler that sets the gyro offsets, while accelerometer and magnetometer
 * readings drive an orientation check that sets the tilted flag. onSurfaceCreated stores the GL
 * handle, sets depth state and calls reloadLayers, which builds one ParallaxBackground per loaded
 * bitmap; onSurfaceChanged then sets viewport, projection and blending and sizes the layers.
 * onDrawFrame spaces frames at least 20 ms apart, advances zoom and pushes per-layer targets
 * before drawing. Sensors are registered in the constructor and onResume, and unregistered in
 * onPause and releaseResources.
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
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garleria.dreamutils.IoUtils;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lanranex.R;
import com.garleria.lanranex.layers.TextureLoader;
import com.garleria.lanranex.geometry.Vector3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * The renderer consists of 3 parallax background layers.
 *
 */
public final class ParallaxWallpaperRenderer extends GLSurfaceView
        implements
        SensorEventListener,
        GLSurfaceView.Renderer,
        GLWallpaperService.Renderer
{
    /**
     * Gyro angle in degrees times gyroSensitivity; written by messageHandler and read by
     * onDrawFrame as the horizontal target shift.
     */
    private float gyroOffsetX;
    private float gyroOffsetY;
    /**
     * True when updateOrientation finds pitch or roll beyond 5 degrees; handed to every layer
     * through setUseTarget each frame.
     */
    private boolean tilted;
    /************************************** sensor related **********************************************/
    private SensorManager sensorManager;
    private Sensor gyroscope;
    private Sensor magnetometer;
    private Sensor accelerometer;
    /**
     * Nanosecond timestamp of the previous gyroscope event; 0 means no earlier sample, so the
     * first event only records its time.
     */
    private long lastSensorTimestamp;
    /***************************** user preference settings// set in constructor ********************************************************/
    private final boolean autoMove;
    /**
     * Running sums of gyro rate times elapsed seconds, in radians, for the X, Y and Z axes.
     */
    float[] gyroAngles = new float[3];

    private Double pitchDegrees;
    private final float gyroSensitivity;
    /*********************************** time related **********************************************/
    private long currentTime;
    /**
     * Taken after any sleep in onDrawFrame, so the next frame's delta is measured from the start
     * of this frame's drawing.
     */
    private long lastFrameTime;
    private long frameDelta;
    /***********************************************************************************************/
    private com.garleria.lanranex.layers.GlRenderer renderSettings = new com.garleria.lanranex.layers.GlRenderer();

    /**
     * Kept between 0 and 0.05 and moved in steps of 0.001 per drawn frame.
     */
    private float zoom= 0f;
    /**
     * Set in onSurfaceChanged; viewHeight is the height every layer is scaled to.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Display size in pixels read once in the constructor and passed to each layer in
     * reloadLayers.
     */
    int screenWidth;
    int screenHeight;

    /**
     * List position is draw order and also picks the parallax factor: index 0 moves fully, 1 and 2
     * use layer1Factor and layer2Factor.
     */
    private List<com.garleria.lanranex.layers.ParallaxBackground> layers;
    /*********************************** Textures *******************************************/
    private GL10 gl;
    /**
     * Set true in onSurfaceCreated; while false, onDrawFrame returns before clearing or drawing.
     */
    private boolean visible;
    private TextureLoader textureLoader;
    private final float layer1Factor;
    private final float layer2Factor;

    final float[] modelViewMatrix = new float[16];

    /**
     * Keys run 0 to n-1 with no gaps, one per bitmap that loaded, in layer order.
     */
    private HashMap<Integer, Bitmap> layerBitmaps = new HashMap<Integer, Bitmap>();


    /**
     * Latest raw accelerometer and magnetometer values, the inputs to getRotationMatrix in
     * updateOrientation.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    /**
     * Set from outside to run the zoom swing in onDrawFrame; cleared there when the swing ends.
     */
    public boolean resetting;
    /**
     * Remaining zoom turns during a reset; even values climb, odd values fall.
     */
    private int resetFrames = 6;
    // Applies the integrated gyro angles, scaled by the sensitivity, as layer offsets.
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 is the code onSensorChanged puts on each gyro angle message.
                case 101:
                    Vector3 vector3 = (Vector3) msg.obj;
                    float pitch = vector3.getXAxis();
                    float roll = vector3.getYAxis();
                    vector3.getZAxis();

                    // Rotation about the Y axis shifts layers sideways and about X shifts them
                    // vertically; a roll of 10 degrees with a sensitivity of 0.5 gives an X offset
                    // of 5.
                    gyroOffsetX = roll * gyroSensitivity;
                    gyroOffsetY = pitch * gyroSensitivity;


            }
        }

    };
    private Context context;
    private float baseOffsetX;

    public ParallaxWallpaperRenderer(Context context) {
        super(context);
        layers = new ArrayList<com.garleria.lanranex.layers.ParallaxBackground>();
        this.context = context;
        textureLoader = new TextureLoader(renderSettings);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // Needs context already assigned, because registerSensors asks it for the sensor service.
        registerSensors();

        /***************************** LWP config settings **************************/
        autoMove = context.getResources().getBoolean(R.bool.automove);


        gyroSensitivity = LwpConfig.gyroSensitivity;


        layer1Factor = LwpConfig.layer1Factor;
        layer2Factor = LwpConfig.layer2Factor;

    }

    /**
     * All three sensors share this object as listener; the gyroscope runs at the fastest rate
     * since its readings are integrated over time.
     */
    private void registerSensors() {
        //setup sensor's//reister event listeners
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (!visible) {
            return;
        }

        currentTime = System.currentTimeMillis();
        frameDelta = currentTime - lastFrameTime;
        // Example: 12 ms after the last frame this sleeps 8 ms, so frames come no closer than 20
        // ms, about 50 per second at most.
        if (frameDelta < 20L) {
            try {
                Thread.sleep(20L - frameDelta);

            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }
        lastFrameTime = System.currentTimeMillis();

        Log.d("WallpaperRenderer", "onDrawFrame: ");
        // Cleared to fully transparent black before each frame.
        gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        if (!resetting) {


            // Outside a reset, zoom climbs 0.001 per frame from 0 and holds at 0.05, about 50
            // frames or one second at 20 ms spacing.
            if (zoom >=0.05f) {
                zoom=0.05f;
            } else {

                zoom+=0.001f;
            }
        } else {

            // Reset swings zoom between 0.05 and 0. Even counts climb and odd counts fall,
            // each arrival using up one count. Starting at 6 that makes three rises and three
            // falls, about 50 steps of 0.001 each.
            if (resetFrames > 0) {
                if (resetFrames % 2 == 0) {

                    if (zoom >=0.05f) {
                        zoom=0.05f;
                        resetFrames --;
                    } else {

                        zoom+=0.001f;
                    }
                } else {
                    if (zoom <=0f) {
                        zoom=0;
                        resetFrames --;
                    } else {

                        zoom-=0.001f;
                    }

                }
            } else {
                // After the last fall resetFrames reaches 0; this frame restores 6 and leaves
                // reset mode, so later frames climb again on the normal path.
                resetFrames = 6;
                resetting = false;
            }
        }



        int i = 0;
        for (int size = layers.size(); i < size; i++) {
            com.garleria.lanranex.layers.ParallaxBackground layer = layers.get(i);

            // Each layer gets its own index as scale mode.
            layer.setScaleMode(i);
            layer.setUseTarget(tilted);
            layer.setZoom(zoom);
            // baseOffsetX is added to every layer's X target; example: gyroOffsetX 4 with
            // layer1Factor 0.5 gives layer 1 a target of 2 when baseOffsetX is 0.
            if (i == 0) {

                layer.setTargetX(baseOffsetX + gyroOffsetX);
                layer.setTargetY(gyroOffsetY );
            } else if (i == 1) {

                layer.setTargetX(baseOffsetX + (gyroOffsetX * layer1Factor));
                layer.setTargetY(gyroOffsetY * layer1Factor);
            } else if (i == 2) {

                layer.setTargetX(baseOffsetX + (gyroOffsetX * layer2Factor));
                layer.setTargetY(gyroOffsetY * layer2Factor);
            }


            // Layers are drawn in list order, index 0 first, with the alpha blending set in
            // onSurfaceChanged.
            layer.draw(gl10);
        }

    }



    /**
     * Registers again the listeners that onPause removed.
     */
    @Override
    public void onResume() {
        //register sensors again
        registerSensors();

    }

    /**
     * Stores the view size before updateLayerScale, which reads viewHeight, and relies on
     * onSurfaceCreated having built the layers.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

        Log.d("WallpaperRenderer", "onSurfaceChanged: ");
        this.viewWidth = width;
        this.viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        com.garleria.lwp.commonlib.util.GraphicsUtils.setupProjection(gl10, width, height);
        GLES20.glEnable(GLES20.GL_CULL_FACE);


        Matrix.setIdentityM(this.modelViewMatrix, 0);

        gl10.glEnable(GL10.GL_TEXTURE_2D);

        // Modulate multiplies texture colour by the current colour, and the blend function below
        // weights by source alpha, so transparent texture areas show the layers beneath.
        gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl10.glEnable(GL10.GL_BLEND);

        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        updateLayerScale();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {

        Log.d("WallpaperRenderer", "onSurfaceCreated: ");
        // Stored before reloadLayers runs, since reloadLayers skips all work while gl is null.
        this.gl = gl10;
        visible = true;

        gl10.glShadeModel(GL10.GL_SMOOTH);
        gl10.glClearColor(0, 0, 0, 0);
        gl10.glClearDepthf(1.0f);
        gl10.glEnable(GL10.GL_DEPTH_TEST);
        gl10.glDepthFunc(GL10.GL_LEQUAL);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl10.glDisable(GL10.GL_DITHER);
        this.renderSettings.init(gl10);
        // On failure the error is logged and drawing continues with whatever layers were added
        // before it.
        try {
            reloadLayers();
        } catch (IOException e) {
            Log.e("WallpaperRenderer", "Error loading textures", e);
        }

        // Restarts the zoom climb from 0 on a new surface.
        zoom= 0;
    }

    /**
     * Reads LwpConfig.layer1Path, from assets or the file system by useFilePaths; an empty path,
     * or in file mode a missing file, gives null.
     */
    @TargetApi(9)
    private Bitmap loadLayer0Bitmap() {
        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer1Path)) {
                return loadAssetBitmap(LwpConfig.layer1Path);

            }
        } else {
            if (LwpConfig.layer1Path.isEmpty()) {
                return null;
            }
            File file = new File(LwpConfig.layer1Path);
            if (file.exists()) {
                return decodeFileBitmap(LwpConfig.layer1Path);
            }
            return null;
        }
        return null;
    }

    /**
     * Same as loadLayer0Bitmap but for LwpConfig.layer2Path.
     */
    @TargetApi(9)
    private Bitmap loadLayer1Bitmap() {
        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer2Path)) {
                return loadAssetBitmap(LwpConfig.layer2Path);
            }
        } else {
            if (LwpConfig.layer2Path.isEmpty()) {
                return null;
            }
            File file = new File(LwpConfig.layer2Path);
            if (file.exists()) {
                return decodeFileBitmap(LwpConfig.layer2Path);
            }
            return null;
        }
        return null;
    }


    /**
     * Same as loadLayer0Bitmap but for LwpConfig.layer3Path.
     */
    @TargetApi(9)
    private Bitmap loadLayer2Bitmap() {
        if (!LwpConfig.useFilePaths) {
            if (!TextUtils.isEmpty(LwpConfig.layer3Path)) {
                return loadAssetBitmap(LwpConfig.layer3Path);
            }
        } else {
            if (LwpConfig.layer3Path.isEmpty()) {
                return null;
            }
            File file = new File(LwpConfig.layer3Path);
            if (file.exists()) {
                return decodeFileBitmap(LwpConfig.layer3Path);
            }
            return null;
        }
        return null;
    }

    /**
     * The first decode reads only the bounds; the sample size then depends on heap limit, not
     * image size: example, a 16 MB limit is below 24, so every second pixel is kept, halving width
     * and height.
     */
    private Bitmap decodeFileBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (Runtime.getRuntime().maxMemory() / 1048576 >= 24) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * If opening fails the exception is printed and decoding gets a null stream; the stream is
     * closed quietly afterwards in both cases.
     */
    public Bitmap loadAssetBitmap(String path) {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(path);

        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        IoUtils.closeQuietly(inputStream);
        return bitmap;
    }

    /**
     * Textures are released and the old layers dropped before new bitmaps load, so nothing from a
     * previous configuration survives.
     */
    public void reloadLayers() throws IOException {
        Log.d("WallpaperRenderer", "reloadLayers: ");
        if (this.gl != null) {
            this.layers.clear();
            this.textureLoader.releaseTextures(this.gl);
            this.layerBitmaps.clear();
            Bitmap loadLayer0Bitmap = loadLayer0Bitmap();
            Bitmap loadLayer1Bitmap = loadLayer1Bitmap();
            Bitmap loadLayer2Bitmap = loadLayer2Bitmap();
            // Packs the non-null bitmaps into keys from 0 in their order; example: layer 0 missing
            // and layers 1 and 2 present puts them under keys 0 and 1.
            if (loadLayer0Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer0Bitmap);
                if (loadLayer1Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer1Bitmap);
                    if (loadLayer2Bitmap != null) {
                        this.layerBitmaps.put(2, loadLayer2Bitmap);
                    }
                } else if (loadLayer2Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer2Bitmap);
                }
            } else if (loadLayer1Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer1Bitmap);
                if (loadLayer2Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer2Bitmap);
                }
            } else if (loadLayer2Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer2Bitmap);
            }
            if (loadLayer0Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer0Bitmap);
                if (loadLayer1Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer1Bitmap);
                    if (loadLayer2Bitmap != null) {
                        this.layerBitmaps.put(2, loadLayer2Bitmap);
                    }
                } else if (loadLayer2Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer2Bitmap);
                }
            } else if (loadLayer1Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer1Bitmap);
                if (loadLayer2Bitmap != null) {
                    this.layerBitmaps.put(1, loadLayer2Bitmap);
                }
            } else if (loadLayer2Bitmap != null) {
                this.layerBitmaps.put(0, loadLayer2Bitmap);
            }

            // Looks bitmaps up by key 0 to size-1, which depends on the gap-free keys built above;
            // each bitmap becomes one texture and one layer.
            for (int i = 0; i < this.layerBitmaps.size(); i++) {
                com.garleria.lanranex.layers.ParallaxBackground parallaxBackground = new com.garleria.lanranex.layers.ParallaxBackground(this.context);
                parallaxBackground.setTexture(this.textureLoader.loadTexture(this.gl, this.layerBitmaps.get(Integer.valueOf(i))));
                parallaxBackground.setScreenWidth(this.screenWidth);
                parallaxBackground.setScreenHeight(this.screenHeight);
                // Layers added here are sized only when updateLayerScale runs from
                // onSurfaceChanged.
                this.layers.add(i, parallaxBackground);
            }
            // Starts every new layer at scroll offset 0.
            setLayerOffset(0,0,0,0,0,0);
        }
    }

    public void setVisible(boolean visible) {
        // Becoming visible restarts zoom at 0 so the zoom-in plays again.
        if (visible) {
                        zoom= 0;
        }

        this.visible = visible;
    }

    /**
     * Meant for end of life: afterwards layerBitmaps, textureLoader and layers are null, so the
     * methods that use them must not run again.
     */
    public void releaseResources() {
        if (this.layerBitmaps != null) {
            for (Integer num : this.layerBitmaps.keySet()) {
                this.layerBitmaps.get(num).recycle();
            }

            this.layerBitmaps.clear();
            this.layerBitmaps = null;
        }

        if (this.textureLoader != null) {
            // Uses the GL handle stored in onSurfaceCreated.
            this.textureLoader.releaseTextures(this.gl);
            this.textureLoader = null;
        }

        if (this.layers != null) {
            for (com.garleria.lanranex.layers.ParallaxBackground parallaxBackground : this.layers) {}
            this.layers.clear();
            this.layers = null;
        }
        sensorManager.unregisterListener(this);

    }

    /**
     * Fits each layer to the view height while keeping aspect; example: a 1024x2048 texture in a
     * 1920-high view gives scale 0.9375 and width 960.
     */
    public void updateLayerScale() {
        for (com.garleria.lanranex.layers.ParallaxBackground parallaxBackground : this.layers) {
            float scale = (float) this.viewHeight / parallaxBackground.getTexture().getTextureHeight();
            parallaxBackground.setTextureHeight(viewHeight);
            parallaxBackground.setTextureWidth(parallaxBackground.getTexture().getTextureWidth() * scale);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // updateOrientation runs after every event of any type, using the newest gravity and
        // magnetic readings.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            // Angle of the device's Y axis above horizontal; flat on a table gravity (0, 0, 9.8)
            // gives 0 degrees and upright (0, 9.8, 0) gives 90.
            pitchDegrees = Math.toDegrees(Math.atan2(gravity[1], Math.sqrt(Math.pow(gravity[2], 2.0d) + Math.pow(gravity[0], 2.0d))));


        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }  else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // integrate the gyro readings and post the angles to the handler
            if (lastSensorTimestamp != 0) {
                // Nanoseconds to seconds; example: events 5,000,000 ns apart give 0.005 s, and a
                // rate of 2 rad/s then adds 0.01 rad, about 0.57 degrees.
                final float dT = (event.timestamp - lastSensorTimestamp) * (1.0f / 1000000000.0f);

                gyroAngles[0] += event.values[0] * dT;
                gyroAngles[1] += event.values[1] * dT;
                gyroAngles[2] += event.values[2] * dT;
                float degreeX = (float) Math.toDegrees(gyroAngles[0]);
                float degreeY = (float) Math.toDegrees(gyroAngles[1]);
                float degreeZ = (float) Math.toDegrees(gyroAngles[2]);
                Vector3 vector3 = new Vector3();
                vector3.setYAxis(degreeY);
                vector3.setXAxis(degreeX);
                vector3.setZAxis(degreeZ);
                Message message = new Message();
                message.what = 101;
                message.obj = vector3;
                // The offsets change when the Handler's looper handles this message, not inside
                // this callback.
                messageHandler.sendMessage(message);

            }
            lastSensorTimestamp = event.timestamp;


        }

        updateOrientation();
    }

    private void updateOrientation() {
        float[] values = new float[3];

        float[] rotationMatrix = new float[9];

        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);

        SensorManager.getOrientation(rotationMatrix, values);

        values[0] = (float) Math.toDegrees(values[0]);
        float pitch = (float) Math.toDegrees(values[1]);

        float roll = (float) Math.toDegrees(values[2]);
        // Tilted when either angle passes 5 degrees in either direction; example: pitch 3 and roll
        // -7 counts as tilted.
        tilted = Math.abs(pitch) > 5 || Math.abs(roll) > 5;

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are only logged.
        Log.d("WallpaperRenderer", "onAccuracyChanged: ");
    }


    /**
     * Applies xOffset as the scroll offset to every current layer.
     */
    public void setLayerOffset(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        for (com.garleria.lanranex.layers.ParallaxBackground parallaxBackground : this.layers) {
            parallaxBackground.setScrollOffset(xOffset);
        }

    }

    @Override
    public void onPause() {
        // Removes this listener for all three sensors at once; onResume registers them again.
        sensorManager.unregisterListener(this);
    }
}
