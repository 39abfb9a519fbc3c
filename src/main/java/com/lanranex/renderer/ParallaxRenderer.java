package com.lanranex.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.garleria.dreamutils.IoUtils;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lanranex.layer.ParallaxLayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws up to three bitmap layers with OpenGL ES 1.x and shifts them by the accelerometer tilt. A
 * short zoom-in runs after each surface creation or stop. Only layer slots 0 to 2 are filled and
 * drawn.
 */
public class ParallaxRenderer extends EmptyRenderer implements SensorEventListener {


    /**
     * Set in onSurfaceCreated from GL_MAX_TEXTURE_SIZE and capped at 2048. It is static, so the
     * last created surface decides it for all instances.
     */
    public static int maxTextureSize = 0;
    Context context;
    /* ================================================================ 
    SENSOR FIELDS 
    ================================================================ */
    private SensorManager sensorManager;
    private Sensor sensor;
    /* ================================================================ 
    LOW PASS FILTER FIELDS
    ================================================================ */
    float[] smoothedValues = new float[3];
    /**
     * Each filtered value moves 20% of the way toward the new reading. From 0 toward a steady 10
     * it gives 2, then 3.6, then 4.88.
     */
    static float smoothing = 0.2f;
    private GL10 gl;
    /**
     * The array gets five slots, but loadLayers fills only 0 to 2 and the draw loop reads only 0
     * to 2.
     */
    private int layerCount = 5;
    private float initialX, initialY, initialZ;
    private boolean zooming;
    /**
     * flag indicating whether sensor initialization has been completed
     */
    private boolean sensorReady = false;
    Bitmap firstBitmap = null;

    Bitmap secondBitmap = null;
    Bitmap thirdBitmap = null;
    float scale;
    /* ================================================================ */
    // PARALLAX FIELDS
    /* ================================================================ */
    private ParallaxLayer[] layers;

    /**
     * Indicates whether only a single layer is used instead of 3
     */
    private boolean singleLayer;
    /**
     * Reference to the first parallax layer (in case of single layer mode only)
     */
    ParallaxLayer sensorLayer;
    float depth = 0;
    /**
     * The zoom level
     */
    private float zoom = 0.05f;
    /**
     * Whether frames are rendered
     */
    private boolean running = true;

    /* ================================================================ */
    // FIELDS
    /* ================================================================ */
    private boolean tiltEnabled = false;
    /**
     * The value used to translate the layers by on the x-axis
     */
    private float translateX;
    /**
     * The value used to translate the layers by on the x-axis
     */
    private float tiltX;
    /**
     * The value used to translate the layers by on the y-axis
     */
    private float tiltY;
    /**
     * Flag indicating whether the tilt values should be reset.
     */
    private boolean resetOffsets;
    /**
     * Time (in ms) at which the current frame has been drawn
     */
    private long frameTime;
    /**
     * Time (in ms) at which the last frame has been drawn
     */
    private long lastFrameTime;
    /* ================================================================ 
    FPS FIELDS
    ================================================================ */
    private long frameDelta;
    private int baseWidth;
    private int baseHeight;
    private boolean needsReload;

    /* ================================================================ 
    CONSTRUCTOR
    ================================================================ */

    public ParallaxRenderer(Context context) {

        this.context = context;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        frameTime = System.currentTimeMillis();
        // SKIP FRAME RENDERING IF RUNNING IS FALSE
        if (!running) {


            return;


        } // END IF
        // DETERMINE ELAPSED TIME AND DELAY UNTIL NEXT FRAME
        frameDelta = frameTime - lastFrameTime;
        // Caps the rate near 60 frames per second. A frame that arrives 10 ms after the last one
        // sleeps the remaining 6 ms.
        if (frameDelta < 16) {
            try {
                Thread.sleep(16 - frameDelta);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Taken after the sleep, so the next delta covers this frame's drawing time but not its
        // sleep.
        lastFrameTime = System.currentTimeMillis();
        // CLEAR SCREEN AND BUFFER
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // RESET THE APPLIED TRANSFORMATIONS
        gl.glLoadIdentity();
        // CHECK WHETHER THE DEVICE TILT IS ENABLED AND APPLY THE TRANSLATION ACCORDINGLY

        if (tiltEnabled) {
            gl.glTranslatef(translateX, -0.015f, zoom);
        } else {
            gl.glTranslatef(0, 0, zoom);

        } // END IF
        // ENABLE ALPHA BLENDING FOR THE TEXTURES
        gl.glEnable(GL10.GL_BLEND);

        // SET THE BLEND FUNCTION
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


        // APPLY ZOOM EFFECT
        if (zooming) {
            // Zoom starts at 0.05 and drops 0.001 per frame, so the zoom-in lasts about 50 frames.
            // It then clamps to 0 and stops.
            if (zoom > 0) {
                zoom -= 0.001f;
            } else {
                zoom = 0;
                zooming = false;
            }

        }

// RESET OFFSET VALUES ON REQUEST
        if (resetOffsets) {
            resetOffsets = false;
            tiltX = 0;
            tiltY = 0;
        } // END IF

        // DERIVE THE OFFSET SCALE AND DEPTH FROM THE BASE SIZE
        scale = (256 - (256 - baseWidth)) / 57f;
        depth = 278 - baseHeight;
        if (depth == 0) {
            depth = 1.0f;
        }
        // USE DIFFERENT OFFSETS FOR SINGLE AND MULTI LAYER MODE
        if (layers != null) {


            // In single layer mode the axes are crossed: tiltY drives posX and tiltX drives posY.
            // singleLayer is cleared on every surface change.
            if (singleLayer) {
// LIMIT THE OFFET VALUE
                if (Math.abs(tiltY * (scale / 2)) < 7) {
                    sensorLayer.posX = -tiltY * (scale / 2);
                    sensorLayer.speedX = (tiltY) / depth;
                }
                if (Math.abs(tiltX * (scale / 2)) < 10) {
                    sensorLayer.posY = -tiltX * (scale / 2);
                    sensorLayer.speedY = -(tiltX) / depth;
                }


            } else {


// LIMIT THE OFFET VALUE FOR THE X- AXIS

                if (Math.abs(tiltX * (scale)) < 15) {
// SET THE OFFSET FOR THE PARALLAX LAYERS
                    for (int x = 0; x < 3; x++) {
                        if (layers[x] != null) {
                            layers[x].posX = tiltX * (scale);
                            layers[x].speedX = (tiltX) / (depth * layers[x].xFactor);
                        }
                    }

                }
// LIMIT THE OFFET VALUE FOR THE Y- AXIS
                if (Math.abs(tiltY * (scale)) < 15) {
// SET THE OFFSET FOR THE PARALLAX LAYERS
                    for (int x = 0; x < 3; x++) {
                        if (layers[x] != null) {
                            layers[x].posY = -tiltY * (scale);
                            // The constant -0.022 gives every layer a vertical speed even when
                            // tiltY is 0.
                            layers[x].speedY = -0.022f - (tiltY) / (depth * layers[x].yFactor);
                        }
                    }

                }


            } // END IF

            // The matrix is reset per layer, so one layer's scale does not build on the previous
            // one.
            for (int i = 0; i < 3; i++) {


                gl.glLoadIdentity();

                if (tiltEnabled) {
                    gl.glTranslatef(((translateX - 0) / 1), -0.015f, zoom);

                } else {
                    gl.glTranslatef(0, 0, zoom);

                } // END IF
                scaleLayer(gl, i);
                if (layers[i] != null) {
                    layers[i].draw(gl);
                }

            }
        }


        // The inherited enabled flag turns on once zoom is under 0.001, which means the zoom-in
        // has finished.
        if ((zoom - .001) < 0) {
            enabled = true;
        }


    }

    /**
     * Sets the size of each layer. sin(0) is 0, so every layer rests at 1.15. While zooming, layer
     * 1 adds sin(zoom) and layer 2 adds twice that. At zoom 0.05, sin is about 0.05, giving 1.15,
     * 1.20 and 1.25 for layers 0, 1 and 2.
     */
    private void scaleLayer(GL10 gl, int iteration) {


        if (zooming) {

            if (iteration == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - (Math.sin(0))), 1.0f);

            }


            if (iteration == 1)

                gl.glScalef((float) (1.15f + Math.sin(zoom)), (float) (1.15f + (Math.sin(zoom))), 1.0f);

            if (iteration == 2) {

                gl.glScalef((float) (1.15f + Math.sin(zoom) * 2), (float) (1.15f + (Math.sin(zoom) * 2)), 1.0f);

            }


        } else {


            if (iteration == 0) {
                gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - (Math.sin(0))), 1.0f);

            }


            if (iteration == 1)

                gl.glScalef((float) (1.15f + Math.sin(0)), (float) (1.15f + (Math.sin(0))), 1.0f);

            if (iteration == 2) {

                gl.glScalef((float) (1.15f + Math.sin(0) * 2), (float) (1.15f + (Math.sin(0) * 2)), 1.0f);

            }


        }


    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
// SET THE VIEWPORT AND RESET THE PROJECTION MATRIX


        gl.glViewport((-WallpaperUtils.dpToPx(context, (int) LwpConfig.offsetX)), (-WallpaperUtils.dpToPx(context, 50)), (height + WallpaperUtils.dpToPx(context, 50)), (height + WallpaperUtils.dpToPx(context, 50)));
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // A surface that was in single layer mode gets its layers rebuilt on the next
        // onSurfaceCreated.
        if (singleLayer) {
            needsReload = true;
        } // END IF


        singleLayer = false;


        // Clearing this makes the next sensor event capture a new reference pose.
        sensorReady = false;

    }

    @Override
    public void onRelease() {
        if (firstBitmap != null) {
            firstBitmap.recycle();
        } // END IF
        if (secondBitmap != null) {
            secondBitmap.recycle();
        } // END IF
        if (thirdBitmap != null) {
            thirdBitmap.recycle();
        } // END IF
// LOOP THROUGH LAYERS
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    // Uses the GL10 stored in onSurfaceCreated.
                    layers[i].release(gl);
                } // END IF
            } // END FOR
        } // END IF
        if (sensorManager != null) {
            // Setting the manager to null lets registerSensor register again later.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        } // END IF
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Kept for releasing layer resources in onRelease.
        this.gl = gl;
        zooming = true;
        zoom = 0.05f;
        // QUERY THE MAXIMUM TEXTURE SIZE AND CAP IT AT 2048
        int[] maxSize = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxTextureSize = maxSize[0];
        if (maxTextureSize > 2048) {
            maxTextureSize = 2048;
        } // END IF
        // These values fix scale and depth for every frame; see onDrawFrame.
        baseHeight = 200;
        baseWidth = 200;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // The alpha here is replaced by the clear color set at the start of each frame.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Has no effect if a listener is already registered.
        registerSensor();
        // CREATE THE LAYERS ON FIRST START OR WHEN A RELOAD WAS REQUESTED
        if (layers == null || needsReload) {
            loadLayers();
            needsReload = false;
        } // END IF
    }


    /**
     * Creates the configured layers and loads their bitmaps.
     */
    public void loadLayers() {
        // A layer whose path is empty leaves its slot null, and drawing skips null slots.
        layers = new ParallaxLayer[layerCount];


        if (!TextUtils.isEmpty(LwpConfig.layer1Path)) {
            layers[0] = new ParallaxLayer(2.1636362f, 2.1636362f, LwpConfig.layer1OffsetX, LwpConfig.layer1OffsetY, 0.2f, LwpConfig.layer1Factor);
            loadLayer(layers[0], 1);

        }

        if (!TextUtils.isEmpty(LwpConfig.layer2Path)) {
            layers[1] = new ParallaxLayer(2.1636362f, 2.1636362f, LwpConfig.layer2OffsetX, LwpConfig.layer2OffsetY, 0.2f, LwpConfig.layer2Factor);
            loadLayer(layers[1], 2);
        }

        if (!TextUtils.isEmpty(LwpConfig.layer3Path)) {
            layers[2] = new ParallaxLayer(2.1636362f, 2.1636362f, LwpConfig.layer3OffsetX, LwpConfig.layer3OffsetY, 0.2f, LwpConfig.layer3Factor);
            loadLayer(layers[2], 3);
        }

    }

    /**
     * A load failure is printed and the layer keeps no bitmap. Position is 1-based.
     */
    private void loadLayer(ParallaxLayer layer, int position) {
        if (layer == null || context == null) {
            return;
        }
        try {
            if (LwpConfig.useFilePaths) {
                layer.setBitmap(getLayerFileBitmap(position));
            } else {
                layer.setBitmap(getLayerBitmap(position));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions other than 1 to 3 return null.
     */
    public Bitmap getLayerBitmap(int position) {
        switch (position) {
            case 1:
                return loadAssetBitmap(LwpConfig.layer1Path);
            case 2:
                return loadAssetBitmap(LwpConfig.layer2Path);
            case 3:
                return loadAssetBitmap(LwpConfig.layer3Path);
        }
        return null;
    }

    /**
     * Returns null for an empty path or a file that does not exist.
     */
    public Bitmap getLayerFileBitmap(int position) {
        switch (position) {
            case 1:
                if (LwpConfig.layer1Path.isEmpty()) {
                    return null;
                }
                if (new File(LwpConfig.layer1Path).exists()) {
                    return decodeSampledBitmap(LwpConfig.layer1Path);
                }
                break;

            case 2:
                if (LwpConfig.layer2Path.isEmpty()) {
                    return null;
                }
                if (new File(LwpConfig.layer2Path).exists()) {
                    return decodeSampledBitmap(LwpConfig.layer2Path);
                }
                break;
            case 3:
                if (LwpConfig.layer3Path.isEmpty()) {
                    return null;
                }
                if (new File(LwpConfig.layer3Path).exists()) {
                    return decodeSampledBitmap(LwpConfig.layer3Path);
                }
        }
        return null;
    }

    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // maxMemory is in bytes, so this value is the heap limit in MB. A sample size of 2 halves
        // both width and height, leaving a quarter of the pixels.
        long maxHeapMb = Runtime.getRuntime().maxMemory() / 1048576L;

        // HALVE THE RESOLUTION ON DEVICES WITH LESS THAN 24 MB HEAP
        if (maxHeapMb >= 24L) {
            options.inSampleSize = 1;

        } else {
            options.inSampleSize = 2;

        }
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap loadAssetBitmap(String path) {
        Bitmap aBitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        // If the asset cannot be opened, the error is printed and decoding continues with a null
        // stream.
        try {
            istr = assetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        aBitmap = BitmapFactory.decodeStream(istr, null, options);
        IoUtils.closeQuietly(istr);
        return aBitmap;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Updates the tilt offsets from the accelerometer values
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // CHECK FOR INITIALIZATION
        if (!sensorReady) {
            // REFERENCE VALUES
            initialX = event.values[0];
            initialY = event.values[1];
            initialZ = event.values[2];

            // INITIALIZATION DONE
            sensorReady = true;
        } // END IF
        // FILTER VALUES
        smoothedValues = lowPass(event.values, smoothedValues);
// UPDATE THE DIFFERENT OFFSET VALUES
        tiltX = initialX - smoothedValues[0];
        tiltY = initialY - smoothedValues[1];

    }

    /**
     * Low-pass filter that updates output in place and returns it. A null output returns input
     * itself.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + smoothing * (input[i] - output[i]);
        }
        return output;
    }

    /* ================================================================ 
    Helper methods
    ================================================================ */
    @Override
    public void resume() {
        // Disables drawing until the zoom finishes. It also asks the next frame to zero the tilt,
        // ensures the sensor listener is registered and restarts the zoom.
        enabled = false;
        resetOffsets = true;
        registerSensor();
        resetZoom();
    }


    public void resetZoom() {

        zoom = 0.05f;
        zooming = true;
    } // END METHOD

    /**
     * Frames are drawn only while visible.
     */
    public void setVisible(boolean visible) {
        running = visible;
    }

    /**
     * Home-screen scroll: xOffset 0 to 1 pans the layers left by up to half a unit. The shift is
     * used from the first non-zero offset on.
     */
    public void applyOffsets(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        translateX = -xOffset / 2.0f;
        if (xOffset != 0.0f) {
            tiltEnabled = true;
        }
    }

    /**
     * Listens to the default accelerometer at game rate. Runs only when no manager is held.
     */
    public void registerSensor() {
        if (sensorManager == null) {
            if (context != null) {
                sensorManager = (SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } // END IF
        } // END IF
    }

    @Override
    public void pause() {

        // Unregisters the listener and drops the manager so a later registerSensor starts over.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        } // END IF
    }

}
