/*
 * Draws up to three stacked images as textured quads with OpenGL ES 1.x and shifts each one by
 * device tilt, which gives a parallax effect. resume either starts a rotation listener or, when
 * there is no gyroscope, registers the accelerometer. Sensor callbacks and that listener write
 * tiltX and tiltY, which the next onDrawFrame reads. onDrawFrame caps the frame rate near 60 fps,
 * reloads layer textures while layersDirty is set, turns tilt into per-layer translations and
 * draws the layers in index order. onSurfaceCreated must run before the first frame because it
 * stores the GL object used to delete textures.
 */
package com.lanranex.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.garleria.dreamutils.IoUtils;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lanranex.math.OrientationData;
import com.garleria.lanranex.layers.GlQuad;
import com.garleria.lanranex.sensors.BaseSensorListener;
import com.garleria.lanranex.sensors.RotationSensorListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One object acts as both GL renderer and sensor listener, so the tilt and matrix fields below are
 * shared between sensor callbacks and frame drawing.
 */
public final class LiveWallpaperRenderer extends EmptyRenderer implements SensorEventListener {

    private Context context;
    private GlQuad[] layers;
    /**
     * layersDirty starts true so the first frame that runs builds the layers.
     */
    private boolean layersDirty = true, landscape;
    private boolean running;
    /**
     * Frame timing values are wall-clock milliseconds taken from System.currentTimeMillis.
     */
    private long lastFrameTime, frameDelay, currentTime, lastSensorTime;
    private int surfaceWidth, surfaceHeight;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * These sizes feed updateBounds, which derives scale from them, and loadLayers, which derives
     * the base quad position from them.
     */
    private int baseWidth = 200, baseHeight = 200;
    float layerRadius;
    /**
     * depth is the z translation applied before every layer; it starts at 0.05 and eases down to 0
     * while fadingIn is set.
     */
    private float offsetX, depth = 0.05f, tiltY, tiltX,
            initialX, initialY, initialZ;
    /**
     * Smoothing weight used by lowPassFilter: each new sample moves the stored value 30% of the
     * way toward itself.
     */
    static float lowPassAlpha = 0.3f;
    private boolean fadingIn;
    boolean initialized;
    boolean hasGyroscope;
    float[] gravity = new float[3];
    private GL10 glContext;
    Bitmap bitmapA = null, bitmapB = null, bitmapC = null;
    float scale = 1.0f;
    float cosPitch, cosRoll, cosYaw, sinPitch, sinRoll, sinYaw;
    float[] rotationMatrix;
    /**
     * Static, so the value read in onSurfaceCreated is shared by every renderer instance.
     */
    public static int maxTextureSize;
    /**
     * useAccelerometer chooses between the accelerometer path and the rotation-listener path;
     * swapAxes chooses which angle drives which tilt direction.
     */
    private boolean useAccelerometer, swapAxes;
    private int layerCount = 5;
    float filterFactor = 0.01f, layerFactor = 1;
    int sensitivity = 1;
    /**
     * Filled by sensorSource.getOrientation; onDrawFrame reads only indices 1 and 2.
     */
    float[] angles = new float[4];
    private BaseSensorListener sensorSource = null;
    private OrientationData sourceQuaternion = new OrientationData();
    private int rotationCount = 0, viewDistance = 400;
    /**
     * viewportMatrix is multiplied into modelMatrix once after each resume; gyroQuaternion holds
     * x, y, z, w as produced by axisAngleToQuaternion.
     */
    float[] viewportMatrix = new float[9], gyroRotation = new float[9], gyroQuaternion = new float[4];
    private long lastGyroTime = 0;
    /**
     * modelMatrix is the accumulated 3x3 row-major rotation built from gyroscope samples;
     * orientation holds the azimuth, pitch and roll extracted from it.
     */
    private float[] accelValues = new float[3],
            magnetValues = new float[3],
            quaternion = new float[4],
            gyroBias = new float[3],
            modelMatrix = new float[9],
            orientation = new float[3],
            filteredOrientation = new float[3],
            gyroValues = new float[3];
    float deltaTime;
    /**
     * Set again by resume, so each resume makes the next frame recentre tilt.
     */
    boolean needsReset = true;
    private int gridSize = 6;
    /**
     * Scratch rotation matrices refilled on every computeRotationMatrix call.
     */
    float[] rotX = new float[9], rotY = new float[9], rotZ = new float[9];

    /**
     * Records whether a gyroscope exists; onSurfaceCreated later forces the accelerometer path
     * when it does not.
     */
    public LiveWallpaperRenderer(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        initDefaults();
    }

    /**
     * modelMatrix must start as identity because handleGyroscope and onDrawFrame only ever
     * multiply into it. viewportMatrix gets a fixed pattern whose three rows are each 0, 1, 1.
     */
    private void initDefaults() {
        orientation[0] = 0f;
        orientation[1] = 0f;
        orientation[2] = 0f;
        modelMatrix[0] = 1f;
        modelMatrix[1] = 0f;
        modelMatrix[2] = 0f;
        modelMatrix[3] = 0f;
        modelMatrix[4] = 1f;
        modelMatrix[5] = 0f;
        modelMatrix[6] = 0f;
        modelMatrix[7] = 0f;
        modelMatrix[8] = 1f;
        viewportMatrix[0] = 0f;
        viewportMatrix[1] = 1f;
        viewportMatrix[2] = 1f;
        viewportMatrix[3] = 0f;
        viewportMatrix[4] = 1f;
        viewportMatrix[5] = 1f;
        viewportMatrix[6] = 0f;
        viewportMatrix[7] = 1f;
        viewportMatrix[8] = 1f;
    }

    /**
     * Runs once per frame on the rendering thread. It throttles, rebuilds layers if needed,
     * advances the ease-in, converts tilt into layer translations, and then draws.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        currentTime = System.currentTimeMillis();
        // Before resume sets running, nothing is drawn, although currentTime is still refreshed.
        if (!running) return;

        frameDelay = currentTime - lastFrameTime;

        // Example: if the last frame started 10 ms ago, the thread sleeps 6 ms, so frames are
        // spaced at least about 16 ms apart. An interrupt is only logged, and the frame goes on.
        if (frameDelay < 16L) {
            try {
                Thread.sleep(16L - frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The time is taken after the sleep, so the next gap is measured from when this frame
        // actually proceeded.
        lastFrameTime = System.currentTimeMillis();

        // Textures of the old quads are deleted through the stored GL object before loadLayers
        // replaces the array.
        if (layersDirty && layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].deleteTexture(glContext);
                }
            }
        }

        // Rebuilding here keeps layer creation on the rendering thread, where the GL context is
        // current.
        if (layersDirty) {
            loadLayers();
            layersDirty = false;
        }

        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        // This base translation is reset for each layer in the draw loop below, which reapplies it
        // after glLoadIdentity.
        if (landscape) {
            gl.glTranslatef(offsetX, -0.015f, depth);
        } else {
            gl.glTranslatef(0f, 0f, depth);
        }

        // Layers are drawn in index order, so alpha blending lets transparent parts of later
        // layers show the earlier ones.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // depth falls by 0.001 per frame from 0.05, so the ease-in lasts about 50 frames, roughly
        // 0.8 s at 16 ms per frame. It then snaps to 0 and ends.
        if (fadingIn) {
            if (depth > 0f) {
                depth -= 0.001f;
            } else {
                depth = 0f;
                fadingIn = false;
            }
        }

        // Runs once after each resume. It folds viewportMatrix into modelMatrix and zeroes tilt,
        // so the layers start centred.
        if (needsReset) {
            modelMatrix = multiplyMatrices(modelMatrix, viewportMatrix);
            needsReset = false;
            tiltX = 0f;
            tiltY = 0f;
        }

        // Rotation-listener path. The sine keeps tilt bounded at ±5 horizontally and ±4
        // vertically. Example: an angle of 0.1 rad gives sin ≈ 0.0998, so tiltX ≈ 0.50.
        if (sensorSource != null && !useAccelerometer) {
            sensorSource.copyQuaternionTo(sourceQuaternion);
            sensorSource.getOrientation(angles);

            if (swapAxes) {
                tiltX = (float) Math.sin(1 * angles[2]) * 5.0f;
                tiltY = (float) Math.sin(1 * angles[1]) * 4.0f;
            } else {
                tiltX = (float) Math.sin(1 * angles[1]) * 5.0f;
                tiltY = (float) Math.sin(1 * angles[2]) * 4.0f;
            }
        }

        // tiltY drives each layer's translateX. Example: sensitivity 1, tiltY 2, depth 0, scale
        // 240 and factor 1 give 2/240 ≈ 0.0083 plus the layer offset. From the second layer on,
        // the previous layer's layerOffsetX is subtracted. A layer whose lower neighbour is null
        // keeps its earlier translateX.
        if (Math.abs(tiltY) > 0f) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    if (i == 0) {
                        layers[i].translateX = sensitivity * (tiltY + depth * 2f) / (scale * layers[i].factor) + layers[i].layerOffsetX;
                    } else if (i > 0) {
                        layerFactor = layers[i].factor;
                        if (layers[i - 1] != null) {
                            layers[i].translateX = sensitivity * (tiltY + depth * 2f) / (scale * layers[i].factor) + layers[i].layerOffsetX - layers[i - 1].layerOffsetX;
                        }
                    }
                }
            }
        }

        // tiltX drives translateY the same way, but without the sensitivity multiplier or the
        // depth term.
        if (Math.abs(tiltX) > 0f) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    if (i == 0) {
                        layers[i].translateY = tiltX / (scale * layers[i].factor) + layers[i].layerOffsetY;
                    } else if (i > 0) {
                        layerFactor = layers[i].factor;
                        if (layers[i - 1] != null) {
                            layers[i].translateY = tiltX / (scale * layerFactor) + layers[i].layerOffsetY - layers[i - 1].layerOffsetY;
                        }
                    }
                }
            }
        }

        // Each layer reloads identity and reapplies the base translation, so scales from earlier
        // layers do not accumulate.
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] != null) {
                if (i >= 0) {
                    gl.glLoadIdentity();

                    if (landscape) {
                        gl.glTranslatef(offsetX - 0f, -0.015f, depth);
                    } else {
                        gl.glTranslatef(0f, 0f, depth);
                    }

                    // Layers 1 and 2 get fixed anchors and an offsetX that shrinks with depth. For
                    // example, layer 2 goes from 0.70 at depth 0.05 to 0.65 at depth 0.
                    if (i == 1) {
                        layers[i].anchorX = 90f;
                        layers[i].offsetX = depth + 0.01f;
                    } else if (i == 2) {
                        layers[i].anchorX = 270f;
                        layers[i].offsetX = depth + 0.65f;
                    }
                }

                scaleLayer(gl, i);
                // Builds on layers[0] when it exists; without layer 0 a layer keeps its own offsetX.
                layers[i].offsetZ = (layers[0] != null ? layers[0].offsetZ : 0f) + layers[i].offsetX;
                // Per-layer translation is turned on only for the rotation-listener path.
                layers[i].setTranslateEnabled(!useAccelerometer);
                layers[i].draw(gl);
            }
        }

        // The inherited enabled flag is set once depth is below 0.001, that is, near the end of
        // the ease-in; resume clears it again.
        if ((double) depth - 0.001 < 0.0) {
            enabled = true;
        }
    }

    /**
     * Scales only layers 0 to 2; any other index is drawn unscaled. Layer 0 is always 1.15. During
     * the ease-in, layers 1 and 2 use 1.15 + sin(depth) and 1.15 + 2·sin(depth); at depth 0.05
     * that is about 1.20 and 1.25. Once the ease-in ends, all three are 1.15.
     */
    private void scaleLayer(GL10 gl, int index) {
        if (fadingIn) {
            if (index == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0f)), (float) (1.15f - Math.sin(0f)), 1f);
            }
            if (index == 1) {
                gl.glScalef((float) (Math.sin(depth) + 1.15f), (float) (Math.sin(depth) + 1.15f), 1f);
            }
            if (index == 2) {
                gl.glScalef((float) (Math.sin(depth) * 2.0f + 1.15f), (float) (Math.sin(depth) * 2.0f + 1.15f), 1f);
            }
        } else {
            if (index == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0f)), (float) (1.15f - Math.sin(0f)), 1f);
            }
            if (index == 1) {
                gl.glScalef((float) (Math.sin(0f) + 1.15f), (float) (Math.sin(0f) + 1.15f), 1f);
            }
            if (index == 2) {
                gl.glScalef((float) (Math.sin(0f) * 2f + 1.15f), (float) (Math.sin(0f) * 2f + 1.15f), 1f);
            }
        }
    }

    /**
     * Clearing initialized makes the next accelerometer sample the new rest reference. The
     * viewport is shifted left by LwpConfig.offsetX dp and down by 50 dp. It is a square whose
     * side is the surface height plus 50 dp, so the surface width plays no part.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.initialized = false;

        gl.glViewport(
                -WallpaperUtils.dpToPx(context, (int) LwpConfig.offsetX),
                -WallpaperUtils.dpToPx(context, 50),
                this.surfaceHeight + WallpaperUtils.dpToPx(context, 50),
                this.surfaceHeight + WallpaperUtils.dpToPx(context, 50)
        );

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
    }

    /**
     * Deletes each existing layer texture through the GL object saved in onSurfaceCreated.
     */
    @Override
    public void onRelease() {
        if (bitmapA != null) bitmapA.recycle();
        if (bitmapB != null) bitmapB.recycle();
        if (bitmapC != null) bitmapC.recycle();

        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].deleteTexture(glContext);
                }
            }
        }
    }

    /**
     * Saves the GL object for later texture deletion, restarts the ease-in, records the texture
     * size limit and sets fixed GL state. It then settles the sensor mode before updateBounds,
     * because scale depends on that mode.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glContext = gl;
        fadingIn = true;
        depth = 0.05f;

        int[] textureSize = new int[1];
        // Any value above 2048 is stored as 4096, so 8192 becomes 4096 while 2048 stays 2048.
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        maxTextureSize = textureSize[0];

        if (maxTextureSize > 2048) {
            maxTextureSize = 4096;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0f, 0f, 0f, 0.5f);
        gl.glClearDepthf(1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // No method sets useAccelerometer back to false, so without a gyroscope the accelerometer
        // path is permanent.
        if (!hasGyroscope) {
            useAccelerometer = true;
        }

        if (useAccelerometer) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        updateBounds();
    }

    /**
     * Allocates layerCount (5) slots but fills at most slots 0 to 2; the rest stay null and the
     * draw loops skip them. The shared base position works out as 0 - (0 - 200)/550 ≈ 0.364, plus
     * 3.6 ≈ 3.96 for x and plus 3.8 ≈ 4.16 for y.
     */
    public void loadLayers() {
        layers = new GlQuad[layerCount];
        float baseX = 0f;
        float baseY = 0f;
        float imgX = baseX - (baseX - baseHeight) / 550f;
        float imgY = baseY - (baseY - baseHeight) / 550f;
        float offsetXBase = imgX + 3.6f;
        float offsetYBase = imgY + 3.8f;

        // A layer is created only when its configured path is non-empty, so a missing layer 0
        // leaves that slot null.
        if (!TextUtils.isEmpty(LwpConfig.layer1Path)) {
            layers[0] = new GlQuad(context, offsetXBase, offsetYBase,
                    LwpConfig.layer1OffsetX, LwpConfig.layer1OffsetY, 0.2f, LwpConfig.layer1Factor);
            setLayerBitmap(layers[0], 1);
        }

        if (!TextUtils.isEmpty(LwpConfig.layer2Path)) {
            layers[1] = new GlQuad(context, offsetXBase, offsetYBase,
                    LwpConfig.layer2OffsetX, LwpConfig.layer2OffsetY, 0.2f, LwpConfig.layer2Factor);
            setLayerBitmap(layers[1], 2);
        }

        if (!TextUtils.isEmpty(LwpConfig.layer3Path)) {
            layers[2] = new GlQuad(context, offsetXBase, offsetYBase,
                    LwpConfig.layer3OffsetX, LwpConfig.layer3OffsetY, 0.2f, LwpConfig.layer3Factor);
            setLayerBitmap(layers[2], 3);
        }
    }

    /**
     * Any failure while loading is swallowed, and the quad stays in the array without a new
     * bitmap.
     */
    private void setLayerBitmap(GlQuad layer, int layerId) {
        if (layer != null && context != null) {
            try {
                if (LwpConfig.useFilePaths) {
                    layer.setBitmap(getLayerBitmapFromFile(layerId));
                } else {
                    layer.setBitmap(getLayerBitmap(layerId));
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Ids 1 to 3 map to the three configured asset paths; any other id returns null.
     */
    public Bitmap getLayerBitmap(int layerId) {
        Bitmap result = null;

        switch (layerId) {
            case 1:
                result = loadAssetBitmap(LwpConfig.layer1Path);
                break;
            case 2:
                result = loadAssetBitmap(LwpConfig.layer2Path);
                break;
            case 3:
                result = loadAssetBitmap(LwpConfig.layer3Path);
                break;
        }

        return result;
    }

    /**
     * Returns null for an empty path, a file that does not exist, or an unknown id. For id 3, a
     * missing file falls through to the default branch, which also returns null.
     */
    public Bitmap getLayerBitmapFromFile(int layerId) {
        switch (layerId) {
            case 1:
                if (LwpConfig.layer1Path.isEmpty()) {
                    return null;
                } else {
                    File file1 = new File(LwpConfig.layer1Path);
                    if (file1.exists()) {
                        return decodeSampledBitmap(LwpConfig.layer1Path);
                    }
                }
                return null;
            case 2:
                if (LwpConfig.layer2Path.isEmpty()) {
                    return null;
                } else {
                    File file2 = new File(LwpConfig.layer2Path);
                    if (file2.exists()) {
                        return decodeSampledBitmap(LwpConfig.layer2Path);
                    }
                }
                return null;
            case 3:
                if (LwpConfig.layer3Path.isEmpty()) {
                    return null;
                } else {
                    File file3 = new File(LwpConfig.layer3Path);
                    if (file3.exists()) {
                        return decodeSampledBitmap(LwpConfig.layer3Path);
                    }
                }
            default:
                return null;
        }
    }

    /**
     * The first pass reads only the bounds. The sample size depends on the maximum heap, not on
     * the image: 24 MB or more decodes at full size. Below that, each dimension is halved, so a
     * 2000x1000 file decodes as 1000x500.
     */
    private Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        long maxMemMB = Runtime.getRuntime().maxMemory() / 1048576L;
        if (maxMemMB >= 24L) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * If the asset cannot be opened, the error is only printed and decoding is attempted on a null
     * stream. The stream is closed quietly in either case.
     */
    public Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(assetPath);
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
     * In accelerometer mode, accelerometer samples drive tilt directly; otherwise they are only
     * stored. Magnetic samples are only stored. Gyroscope samples are integrated by
     * handleGyroscope.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                if (useAccelerometer) {
                    handleAccelerometer(event);
                } else {
                    System.arraycopy(event.values, 0, accelValues, 0, 3);
                }
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetValues, 0, 3);
                break;

            case Sensor.TYPE_GYROSCOPE:
                handleGyroscope(event);
                break;
        }
    }

    /**
     * Gets the sensor manager lazily if it is missing. Outside accelerometer mode it registers the
     * accelerometer at game rate and the gyroscope at the fastest rate, and below API 19 it also
     * registers the magnetometer. In accelerometer mode only the accelerometer is registered.
     */
    public void registerSensors() {
        if (sensorManager == null && context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            if (!useAccelerometer) {
                if (Build.VERSION.SDK_INT >= 19) {
                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_GAME);

                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            SensorManager.SENSOR_DELAY_FASTEST);
                } else {
                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_GAME);

                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            SensorManager.SENSOR_DELAY_FASTEST);

                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                            SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Converts an angular rate in rad/s over timeDelta seconds into a rotation quaternion in x, y,
     * z, w order. Example: 2 rad/s about z for 0.01 s gives a half-angle of 0.01, so the result is
     * (0, 0, ≈0.0100, ≈0.99995). A rate below 1e-9 leaves the axis zero, which gives the identity
     * (0, 0, 0, 1).
     */
    private void axisAngleToQuaternion(float[] axis, float[] result, float timeDelta) {
        float[] normalizedAxis = new float[3];

        float magnitude = (float) Math.sqrt(
                axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]
        );

        if (magnitude > 1.0E-9f) {
            normalizedAxis[0] = axis[0] / magnitude;
            normalizedAxis[1] = axis[1] / magnitude;
            normalizedAxis[2] = axis[2] / magnitude;
        }

        double halfAngle = magnitude * timeDelta / 2;
        float sinHalf = (float) Math.sin(halfAngle);
        float cosHalf = (float) Math.cos(halfAngle);

        result[0] = normalizedAxis[0] * sinHalf;
        result[1] = normalizedAxis[1] * sinHalf;
        result[2] = normalizedAxis[2] * sinHalf;
        result[3] = cosHalf;
    }

    /**
     * The first sample after initialized is cleared becomes the rest pose, and tilt is the
     * smoothed gravity's offset from it. Example: with rest x 0 and smoothed x -1.5, tiltY becomes
     * 1.5 when axes are not swapped.
     */
    public void handleAccelerometer(SensorEvent event) {
        if (useAccelerometer) {
            if (!initialized) {
                initialX = event.values[0];
                initialY = event.values[1];
                initialZ = event.values[2];
                initialized = true;
            }

            gravity = lowPassFilter(event.values, gravity);

            if (swapAxes) {
                this.tiltX = initialX - gravity[0];
                this.tiltY = initialY - gravity[1];
            } else {
                this.tiltY = initialX - gravity[0];
                this.tiltX = initialY - gravity[1];
            }
        }
    }

    /**
     * The first event only stores its timestamp, since there is no interval yet. Timestamps are in
     * nanoseconds; a 20,000,000 ns gap gives a deltaTime of 0.02 s. Each step composes the new
     * rotation onto modelMatrix, extracts angles and blends them at 0.99 with filterFactor times
     * the matching gyroBias entry. modelMatrix is then rebuilt from the unblended angles, and tilt
     * is taken from the blended pitch and roll.
     */
    public void handleGyroscope(SensorEvent event) {
        if (gyroBias == null) return;

        if (lastGyroTime != 0L) {
            deltaTime = (event.timestamp - lastGyroTime) * 1.0E-9f;
            System.arraycopy(event.values, 0, gyroValues, 0, 3);
            axisAngleToQuaternion(gyroValues, gyroQuaternion, deltaTime);
        }

        lastGyroTime = event.timestamp;
        SensorManager.getRotationMatrixFromVector(gyroRotation, gyroQuaternion);
        modelMatrix = multiplyMatrices(modelMatrix, gyroRotation);
        SensorManager.getOrientation(modelMatrix, orientation);

        filteredOrientation[0] = orientation[0] * 0.99f + filterFactor * gyroBias[0];
        filteredOrientation[1] = orientation[1] * 0.99f + filterFactor * gyroBias[1];
        filteredOrientation[2] = orientation[2] * 0.99f + filterFactor * gyroBias[2];
        modelMatrix = computeRotationMatrix(orientation);

        if (swapAxes) {
            tiltX = filteredOrientation[2] * 1.0f;
            tiltY = filteredOrientation[1] * 1.0f;
        } else {
            tiltX = filteredOrientation[1] * 1.0f;
            tiltY = filteredOrientation[2] * 1.0f;
        }
    }

    /**
     * angles follow the getOrientation order: azimuth, pitch, roll. The method builds row-major
     * rotations about x for pitch, y for roll and z for azimuth, and returns Rz·(Rx·Ry) as a newly
     * allocated array.
     */
    private float[] computeRotationMatrix(float[] angles) {
        sinPitch = (float) Math.sin(angles[1]);
        cosPitch = (float) Math.cos(angles[1]);
        sinRoll = (float) Math.sin(angles[2]);
        cosRoll = (float) Math.cos(angles[2]);
        sinYaw = (float) Math.sin(angles[0]);
        cosYaw = (float) Math.cos(angles[0]);

        rotX[0] = 1f; rotX[1] = 0f;        rotX[2] = 0f;
        rotX[3] = 0f; rotX[4] = cosPitch;  rotX[5] = sinPitch;
        rotX[6] = 0f; rotX[7] = -sinPitch; rotX[8] = cosPitch;

        rotY[0] = cosRoll;  rotY[1] = 0f; rotY[2] = sinRoll;
        rotY[3] = 0f;       rotY[4] = 1f; rotY[5] = 0f;
        rotY[6] = -sinRoll; rotY[7] = 0f; rotY[8] = cosRoll;

        rotZ[0] = cosYaw;  rotZ[1] = sinYaw; rotZ[2] = 0f;
        rotZ[3] = -sinYaw; rotZ[4] = cosYaw; rotZ[5] = 0f;
        rotZ[6] = 0f;      rotZ[7] = 0f;      rotZ[8] = 1f;

        rotationMatrix = multiplyMatrices(rotX, rotY);
        rotationMatrix = multiplyMatrices(rotZ, rotationMatrix);
        return rotationMatrix;
    }

    /**
     * Row-major 3x3 product a·b written into a new array. The inputs are left untouched, so
     * callers can assign the result back to one of the operands.
     */
    private float[] multiplyMatrices(float[] a, float[] b) {
        return new float[]{
                a[0] * b[0] + a[1] * b[3] + a[2] * b[6],
                a[0] * b[1] + a[1] * b[4] + a[2] * b[7],
                a[0] * b[2] + a[1] * b[5] + a[2] * b[8],
                a[3] * b[0] + a[4] * b[3] + a[5] * b[6],
                a[3] * b[1] + a[4] * b[4] + a[5] * b[7],
                a[3] * b[2] + a[4] * b[5] + a[5] * b[8],
                a[6] * b[0] + a[7] * b[3] + a[8] * b[6],
                a[6] * b[1] + a[7] * b[4] + a[8] * b[7],
                a[6] * b[2] + a[7] * b[5] + a[8] * b[8]
        };
    }

    /**
     * Smooths in place with exponential smoothing and returns the same output array. Example:
     * stored 0 and input 9.8 give 2.94; the next 9.8 gives 2.94 + 0.3 × 6.86 ≈ 5.00. When output
     * is null, input itself is returned.
     */
    protected float[] lowPassFilter(float[] input, float[] output) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            if (i < input.length && i < output.length) {
                output[i] = output[i] + lowPassAlpha * (input[i] - output[i]);
            }
        }

        return output;
    }

    /**
     * Tilt is divided by scale in onDrawFrame, so a larger scale means smaller layer movement. The
     * accelerometer path uses integer division, 200/2 = 100; the other path uses 1.2 × 200 = 240.
     */
    public void updateBounds() {
        if (useAccelerometer) {
            layerRadius = (float) baseWidth;
            scale = baseHeight / 2;
        } else {
            layerRadius = -(float) baseWidth;
            scale = 1.2f * baseHeight;
        }
    }

    /**
     * In accelerometer mode this unregisters every sensor this listener holds; otherwise it only
     * stops the rotation listener.
     */
    @Override
    public void pause() {
        if (useAccelerometer) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } else {
            if (sensorSource != null) {
                sensorSource.stopListening();
            }
        }
    }

    /**
     * Lets frames draw, clears the enabled flag and schedules a tilt reset. The rotation listener
     * is created only once and reused on later resumes.
     */
    @Override
    public void resume() {
        enabled = false;
        running = true;
        needsReset = true;

        if (useAccelerometer) {
            registerSensors();
        } else if (sensorSource == null) {
            sensorSource = new RotationSensorListener(sensorManager);
        }

        restartEaseIn();

        if (sensorSource != null) {
            sensorSource.startListening();
        }
    }

    /**
     * Puts back the starting depth and ease-in flag that onSurfaceCreated also sets, so the next
     * frames replay the zoom-in.
     */
    public void restartEaseIn() {
        depth = 0.05f;
        fadingIn = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Unused
    }
}
