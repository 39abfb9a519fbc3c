/*
 * Draws up to three stacked image layers with OpenGL ES 1.x as a live wallpaper and shifts them
 * against one another from device tilt to give a parallax effect. The surface callbacks set up GL
 * state and a square viewport. Each visible frame rebuilds the layer quads when layersDirty is
 * set, turns tiltX and tiltY into per-layer translations, and draws the layers in index order.
 * Tilt comes from one of three sources: a rotation-sensor listener polled every frame, gyroscope
 * events integrated into a 3x3 rotation matrix, or low-pass filtered accelerometer readings when
 * the device has no gyroscope. Layer images are read from asset names or from file paths held in
 * LwpConfig.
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
import com.garleria.lanranex.layers.GlQuad;
import com.garleria.lanranex.math.OrientationData;
import com.garleria.lanranex.sensors.BaseSensorListener;
import com.garleria.lanranex.sensors.RotationSensorListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class WallpaperRenderer implements SensorEventListener, GLWallpaperService.Renderer {
   private Sensor accelerometer;
   /**
    * Sign and size of layerOffset in updateLayout: +200 in accelerometer mode, -200 otherwise.
    */
   private int baseDistance = 200;
   private float baseX;
   private float baseY;
   private float baseZ;
   /**
    * Fixed at 200 here; it sets the quad size in createLayers and the zoom divisor in
    * updateLayout.
    */
   private int screenHeight = 200;
   private Context context;
   private int frameLimit = 6;
   private long frameTime;
   private long frameDelta;
   private long lastFrameTime;
   private GlQuad[] layers;
   float layerOffset;
   private float tiltX;
   private float tiltY;
   private float shiftX;
   private float shiftY;
   private int surfaceWidth;
   private int surfaceHeight;
   /**
    * Latched true by applyOffsets at the first nonzero xOffset; from then on every frame
    * translates the camera by shiftX.
    */
   private boolean hasOffset;
   private boolean zooming;
   /**
    * Starts true, so the first drawn frame builds the layers; resume sets it again so the bitmaps
    * are reloaded.
    */
   private boolean layersDirty = true;
   /**
    * Camera depth used by the intro zoom. It starts at 0.05 and loses 0.001 per frame, so the zoom
    * takes about 50 frames to reach 0.
    */
   private float zOffset = 0.05F;
   /**
    * Set in onSurfaceCreated when no gyroscope exists; it picks both the sensor path and the zoom
    * in updateLayout.
    */
   private boolean useAccelerometer;
   /**
    * While false, onDrawFrame returns before any GL call.
    */
   private boolean visible;
   private boolean active = true;
   private GL10 gl;
   private long lastEventTime = 0L;
   private long lastUpdate;
   private int pendingCount;
   private int mapSize = 400;
   private BaseSensorListener orientationProvider;
   private OrientationData orientationData = new OrientationData();
   private float[] magnetValues = new float[3];
   private float[] accelValues = new float[3];
   boolean sensorsInitialized;
   boolean hasGyroscope;
   private float[] gyroValues = new float[3];
   float[] rotationBuffer = new float[9];
   private float[] gyroReading = new float[3];
   float[] gyroQuaternion = new float[4];
   private float[] quatBuffer = new float[4];
   float[] pitchMatrix = new float[9];
   float[] rollMatrix = new float[9];
   float[] yawMatrix = new float[9];
   float[] rotationMatrix;
   private float[] currentMatrix;
   private float[] orientationAngles;
   private float[] filteredAngles;
   /**
    * Set by resume; the next frame multiplies currentMatrix by scaleMatrix once and zeroes the
    * tilt.
    */
   boolean needsReset = true;
   private SensorManager sensorManager;
   Bitmap primaryBitmap = null;
   Bitmap secondaryBitmap = null;
   Bitmap tertiaryBitmap = null;
   /**
    * Weight of each new reading in lowPassFilter; shared by all instances.
    */
   static float smoothingFactor = 0.3F;
   float zoom = 1.0F;
   /**
    * When true, the pitch and roll angles feed the opposite tilt axes.
    */
   private boolean swapAxes = false;
   float[] scaleMatrix = new float[9];
   private int layerCount = 3;
   float sinPitch;
   float cosPitch;
   float sinRoll;
   float cosRoll;
   float sinYaw;
   float cosYaw;
   float deltaSeconds;
   float gyroWeight = 0.01F;
   float lastLayerFactor = 1.0F;
   /**
    * Multiplies only the horizontal (tiltY-driven) layer translation.
    */
   int sensitivity = 1;
   float[] smoothedValues = new float[3];
   /**
    * Filled by the orientation provider each frame; only indexes 1 and 2 are read.
    */
   float[] angles = new float[4];
   /**
    * Set from the GL limit in onSurfaceCreated, with anything above 2048 stored as 4096.
    */
   public static int maxTextureSize;

   /**
    * Only records whether a gyroscope exists; onSurfaceCreated turns that into the choice of tilt
    * source.
    */
   public WallpaperRenderer(Context context) {
      this.context = context;
      this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
      this.hasGyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
      this.initMatrices();
   }

   /**
    * currentMatrix starts as the identity. scaleMatrix has its first column zero and the other six
    * entries one, so multiplying currentMatrix by it zeroes the first column of the result.
    */
   private void initMatrices() {
      this.orientationAngles = new float[]{0.0F, 0.0F, 0.0F};
      this.filteredAngles = new float[3];
      this.currentMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
      this.scaleMatrix[0] = 0.0F;
      this.scaleMatrix[1] = 1.0F;
      this.scaleMatrix[2] = 1.0F;
      this.scaleMatrix[3] = 0.0F;
      this.scaleMatrix[4] = 1.0F;
      this.scaleMatrix[5] = 1.0F;
      this.scaleMatrix[6] = 0.0F;
      this.scaleMatrix[7] = 1.0F;
      this.scaleMatrix[8] = 1.0F;
   }

   /**
    * Runs per frame on the GL thread: throttle, reload the layers if needed, clear, animate the
    * intro zoom, read the tilt, set each layer's translation, then draw each layer with its own
    * camera transform and scale.
    */
   @Override
   public void onDrawFrame(GL10 gl) {
      // Read before the visibility check, but frameDelta is only computed for visible frames.
      this.frameTime = System.currentTimeMillis();
      if (!this.visible) {
         return;
      } else {
         this.frameDelta = this.frameTime - this.lastFrameTime;
         // cap the frame rate at roughly 60 fps
         if (this.frameDelta < 16L) {
            try {
               // Example: a frame 10 ms after the last one sleeps 6 ms.
               Thread.sleep(16L - this.frameDelta);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         // Taken after the sleep, so the next delta counts from when this frame really started
         // drawing.
         this.lastFrameTime = System.currentTimeMillis();
         // Old textures are freed with the GL handle saved in onSurfaceCreated before createLayers
         // replaces the array.
         if (this.layersDirty && this.layers != null) {
            for(int i = 0; i < this.layers.length; ++i) {
               if (this.layers[i] != null) {
                  this.layers[i].deleteTexture(this.gl);
               }
            }
         }

         if (this.layersDirty) {
            this.createLayers();
            this.layersDirty = false;
         }

         gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
         gl.glLoadIdentity();
         if (this.hasOffset) {
            // The fixed -0.015 lowers the scene slightly whenever home-screen offsets are in use.
            gl.glTranslatef(this.shiftX, -0.015F, this.zOffset);
         } else {
            gl.glTranslatef(0.0F, 0.0F, this.zOffset);
         }

         // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied alpha.
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         // zoom-in animation: move the layers toward the camera until the offset reaches zero
         if (this.zooming) {
            if (this.zOffset > 0.0F) {
               this.zOffset -= 0.001F;
            } else {
               this.zOffset = 0.0F;
               this.zooming = false;
            }
         }

         if (this.needsReset) {
            // The multiply builds a new array, so earlier references to the old matrix are
            // unaffected.
            this.currentMatrix = this.multiplyMatrices(this.currentMatrix, this.scaleMatrix);
            this.needsReset = false;
            this.tiltX = 0.0F;
            this.tiltY = 0.0F;
         }

         // Provider path: its angles are in radians, and sin bounds tiltX to ±5 and tiltY to ±4.
         // Example: angles[1] = 0.3 gives tiltX ≈ 0.2955 × 5 ≈ 1.48.
         if (this.orientationProvider != null && !this.useAccelerometer) {
            this.orientationProvider.copyQuaternionTo(this.orientationData);
            this.orientationProvider.getOrientation(this.angles);
            if (this.swapAxes) {
               this.tiltX = (float)Math.sin((double)(this.angles[2] * 1.0F)) * 5.0F;
               this.tiltY = (float)Math.sin((double)(this.angles[1] * 1.0F)) * 4.0F;
            } else {
               this.tiltX = (float)Math.sin((double)(this.angles[1] * 1.0F)) * 5.0F;
               this.tiltY = (float)Math.sin((double)(this.angles[2] * 1.0F)) * 4.0F;
            }
         }

         // parallax: each layer is shifted relative to the one beneath it
         if (Math.abs(this.tiltY) > 0.0F) {
            for(int i = 0; i < this.layers.length; ++i) {
               if (this.layers[i] != null) {
                  if (i == 0) {
                     // Dividing by zoom and the layer factor scales the motion down. Example:
                     // sensitivity 1, tiltY 0.5, zOffset 0, zoom 240 and factor 1 give 0.5 / 240 ≈
                     // 0.0021, plus the layer's layerOffsetX.
                     this.layers[i].translateX = this.sensitivity * (this.tiltY + this.zOffset * 2.0F) / (this.zoom * this.layers[i].factor) + this.layers[i].layerOffsetX;
                  } else if (i > 0) {
                     this.lastLayerFactor = this.layers[i].factor;
                     if (this.layers[i - 1] != null) {
                        // Upper layers subtract the layer below's layerOffsetX, so their
                        // configured offset counts relative to that layer. The translation is left
                        // unchanged when the layer below is missing.
                        this.layers[i].translateX = this.sensitivity * (this.tiltY + this.zOffset * 2.0F) / (this.zoom * this.layers[i].factor) + this.layers[i].layerOffsetX - this.layers[i - 1].layerOffsetX;
                     }
                  }
               }
            }
         }

         if (Math.abs(this.tiltX) > 0.0F) {
            for(int i = 0; i < this.layers.length; ++i) {
               if (this.layers[i] != null) {
                  if (i == 0) {
                     // The vertical axis takes tiltX with no sensitivity factor and no zOffset
                     // term, unlike the horizontal one.
                     this.layers[i].translateY = this.tiltX / (this.zoom * this.layers[i].factor) + this.layers[i].layerOffsetY;
                  } else if (i > 0) {
                     this.lastLayerFactor = this.layers[i].factor;
                     if (this.layers[i - 1] != null) {
                        // lastLayerFactor was just set to this layer's factor, so this matches
                        // the layer 0 formula.
                        this.layers[i].translateY = this.tiltX / (this.zoom * this.lastLayerFactor) + this.layers[i].layerOffsetY - this.layers[i - 1].layerOffsetY;
                     }
                  }
               }
            }
         }

         for(int i = 0; i < this.layers.length; ++i) {
            if (this.layers[i] != null) {
               if (i >= 0) {
                  // Each layer resets the matrix and reapplies the camera translate, so neither
                  // translations nor scales build up across layers.
                  gl.glLoadIdentity();
                  if (this.hasOffset) {
                     gl.glTranslatef(this.shiftX - 0.0F, -0.015F, this.zOffset);
                  } else {
                     gl.glTranslatef(0.0F, 0.0F, this.zOffset);
                  }

                  if (i == 1) {
                     // Layers 1 and 2 get fixed anchors, and their offsetX follows zOffset so they
                     // move with the intro zoom.
                     this.layers[i].anchorX = 90.0F;
                     this.layers[i].offsetX = this.zOffset + 0.01F;
                  } else if (i == 2) {
                     this.layers[i].anchorX = 270.0F;
                     this.layers[i].offsetX = this.zOffset + 0.65F;
                  }
               }

               this.applyLayerScale(gl, i);
               // offsetZ is built on layers[0] when it exists; without layer 0 a layer keeps its own
               // offsetX.
               this.layers[i].offsetZ = (this.layers[0] != null ? this.layers[0].offsetZ : 0.0F) + this.layers[i].offsetX;
               // Layer translation is switched off in accelerometer mode.
               this.layers[i].setTranslateEnabled(!this.useAccelerometer);
               this.layers[i].draw(gl);
            }
         }

      }
   }

   /**
    * sin(0) is 0, so layer 0 is always scaled by 1.15 and, outside the intro, so are layers 1 and
    * 2. During the intro, layer 1 uses 1.15 + sin(zOffset) and layer 2 uses 1.15 + 2·sin(zOffset).
    * At zOffset 0.05 that is about 1.20 and 1.25, easing to 1.15 as the zoom ends. Indexes above 2
    * get no scale.
    */
   private void applyLayerScale(GL10 gl, int layerIndex) {
      if (this.zooming) {
         if (layerIndex == 0) {
            gl.glScalef((float)(1.149999976158142D - Math.sin(0.0D)), (float)(1.149999976158142D - Math.sin(0.0D)), 1.0F);
         }

         if (layerIndex == 1) {
            gl.glScalef((float)(Math.sin((double)this.zOffset) + 1.149999976158142D), (float)(Math.sin((double)this.zOffset) + 1.149999976158142D), 1.0F);
         }

         if (layerIndex == 2) {
            gl.glScalef((float)(Math.sin((double)this.zOffset) * 2.0D + 1.149999976158142D), (float)(Math.sin((double)this.zOffset) * 2.0D + 1.149999976158142D), 1.0F);
         }
      } else {
         if (layerIndex == 0) {
            gl.glScalef((float)(1.149999976158142D - Math.sin(0.0D)), (float)(1.149999976158142D - Math.sin(0.0D)), 1.0F);
         }

         if (layerIndex == 1) {
            gl.glScalef((float)(Math.sin(0.0D) + 1.149999976158142D), (float)(Math.sin(0.0D) + 1.149999976158142D), 1.0F);
         }

         if (layerIndex == 2) {
            gl.glScalef((float)(Math.sin(0.0D) * 2.0D + 1.149999976158142D), (float)(Math.sin(0.0D) * 2.0D + 1.149999976158142D), 1.0F);
         }
      }

   }

   /**
    * Clearing sensorsInitialized makes the next accelerometer reading the new neutral position.
    */
   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      this.surfaceWidth = width;
      this.surfaceHeight = height;
      this.sensorsInitialized = false;
      // Width and height are both surfaceHeight plus the converted 50, so the viewport is square.
      // Its origin is pushed left by the converted LwpConfig.offsetX and down by the converted 50.
      gl.glViewport(-WallpaperUtils.dpToPx(this.context, (int)LwpConfig.offsetX), -WallpaperUtils.dpToPx(this.context, 50), this.surfaceHeight + WallpaperUtils.dpToPx(this.context, 50), this.surfaceHeight + WallpaperUtils.dpToPx(this.context, 50));
      // The matrix mode is left at GL_PROJECTION when this returns.
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
   }

   /**
    * Runs when the GL context is (re)created: it saves the handle for texture deletion, restarts
    * the intro zoom, caps the texture size, sets depth and blend state, picks the tilt source, and
    * then sizes the zoom.
    */
   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      this.gl = gl;
      this.zooming = true;
      this.zOffset = 0.05F;
      int[] maxSize = new int[1];
      // Values above 2048 become 4096, e.g. 8192 or 3000 to 4096; 2048 and below are kept. The
      // field is static, shared by all instances.
      gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
      maxTextureSize = maxSize[0];
      if (maxTextureSize > 2048) {
         maxTextureSize = 4096;
      }

      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glShadeModel(GL10.GL_SMOOTH);
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.5F);
      gl.glClearDepthf(1.0F);
      gl.glEnable(GL10.GL_DEPTH_TEST);
      gl.glDepthFunc(GL10.GL_LEQUAL);
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
      // Nothing here sets useAccelerometer back to false, so once chosen the accelerometer path
      // stays.
      if (!this.hasGyroscope) {
         this.useAccelerometer = true;
      }

      if (this.useAccelerometer) {
         this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      }

      // Must come after the sensor choice, since the zoom depends on useAccelerometer.
      this.updateLayout();
   }

   /**
    * Each slot is filled only when its LwpConfig path is non-empty. A null slot is skipped by
    * every loop in onDrawFrame.
    */
   public void createLayers() {
      this.layers = new GlQuad[this.layerCount];
      // Both reduce to screenHeight / 550. With 200 that is about 0.364, giving quads about 3.96
      // wide and 4.16 high.
      float width = 0.0F - (0.0F - (float)this.screenHeight) / 550.0F;
      float height = 0.0F - (0.0F - (float)this.screenHeight) / 550.0F;
      if (!TextUtils.isEmpty(LwpConfig.layer1Path)) {
         this.layers[0] = new GlQuad(this.context, width + 3.6F, height + 3.8F, LwpConfig.layer1OffsetX, LwpConfig.layer1OffsetY, 0.2F, LwpConfig.layer1Factor);
         this.setLayerBitmap(this.layers[0], 1);
      }

      if (!TextUtils.isEmpty(LwpConfig.layer2Path)) {
         this.layers[1] = new GlQuad(this.context, width + 3.6F, height + 3.8F, LwpConfig.layer2OffsetX, LwpConfig.layer2OffsetY, 0.2F, LwpConfig.layer2Factor);
         this.setLayerBitmap(this.layers[1], 2);
      }

      if (!TextUtils.isEmpty(LwpConfig.layer3Path)) {
         this.layers[2] = new GlQuad(this.context, width + 3.6F, height + 3.8F, LwpConfig.layer3OffsetX, LwpConfig.layer3OffsetY, 0.2F, LwpConfig.layer3Factor);
         this.setLayerBitmap(this.layers[2], 3);
      }

   }

   /**
    * layerNumber is 1-based. Any exception during loading is swallowed, so the quad is kept but
    * gets no bitmap.
    */
   private void setLayerBitmap(GlQuad layer, int layerNumber) {
      if (layer != null && this.context != null) {
         try {
            if (LwpConfig.useFilePaths) {
               layer.setBitmap(this.loadLayerBitmap(layerNumber));
            } else {
               layer.setBitmap(this.getLayerBitmap(layerNumber));
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Resolves the number to an asset name; numbers other than 1 to 3 give null.
    */
   public Bitmap getLayerBitmap(int layerNumber) {
      switch(layerNumber) {
      case 1:
         return this.loadAssetBitmap(LwpConfig.layer1Path);
      case 2:
         return this.loadAssetBitmap(LwpConfig.layer2Path);
      case 3:
         return this.loadAssetBitmap(LwpConfig.layer3Path);
      default:
         return null;
      }
   }

   /**
    * Returns null for an empty path, a file that does not exist, or a number other than 1 to 3.
    */
   public Bitmap loadLayerBitmap(int layerNumber) {
      switch(layerNumber) {
      case 1:
         if (LwpConfig.layer1Path.isEmpty()) {
            return null;
         }
         if ((new File(LwpConfig.layer1Path)).exists()) {
            return this.decodeSampledBitmap(LwpConfig.layer1Path);
         }
         break;
      case 2:
         if (LwpConfig.layer2Path.isEmpty()) {
            return null;
         }
         if ((new File(LwpConfig.layer2Path)).exists()) {
            return this.decodeSampledBitmap(LwpConfig.layer2Path);
         }
         break;
      case 3:
         if (LwpConfig.layer3Path.isEmpty()) {
            return null;
         }
         if ((new File(LwpConfig.layer3Path)).exists()) {
            return this.decodeSampledBitmap(LwpConfig.layer3Path);
         }
         break;
      default:
         break;
      }
      return null;
   }

   /**
    * The bounds pass only fills the option sizes; the sample size depends on heap size alone.
    * Example: a 16 MB heap is under 24, so a 2000x2000 image decodes at 1000x1000.
    */
   private Bitmap decodeSampledBitmap(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      // halve the resolution on devices with a small heap
      if (Runtime.getRuntime().maxMemory() / 1048576L < 24L) {
         options.inSampleSize = 2;
      } else {
         options.inSampleSize = 1;
      }

      options.inJustDecodeBounds = false;
      options.inPurgeable = true;
      return BitmapFactory.decodeFile(path, options);
   }

   public Bitmap loadAssetBitmap(String assetName) {
      AssetManager assets = this.context.getAssets();

      InputStream stream;
      try {
         // If opening fails, the error is logged and a null stream goes on to the decoder.
         stream = assets.open(assetName);
      } catch (IOException e) {
         e.printStackTrace();
         stream = null;
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPurgeable = true;
      Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
      // The stream is closed whether or not decoding produced a bitmap.
      IoUtils.closeQuietly(stream);
      return bitmap;
   }

   /**
    * Routes each sensor event: accelerometer tilt in accelerometer mode, gyroscope integration in
    * every mode, plain copies otherwise.
    */
   @Override
   public void onSensorChanged(SensorEvent event) {
      // The accelerometer and magnetometer copies are only stored here.
      switch(event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
         if (this.useAccelerometer) {
            this.updateFromAccelerometer(event);
         } else {
            System.arraycopy(event.values, 0, this.accelValues, 0, 3);
         }
         break;
      case Sensor.TYPE_MAGNETIC_FIELD:
         System.arraycopy(event.values, 0, this.magnetValues, 0, 3);
         break;
      case Sensor.TYPE_GYROSCOPE:
         this.updateFromGyroscope(event);
         break;
      default:
         break;
      }

   }

   /**
    * Fetches the sensor manager again if it is missing. Only the gyroscope is asked for the
    * fastest rate; the accelerometer and magnetometer use the game rate.
    */
   public void registerSensors() {
      if (this.sensorManager == null && this.context != null) {
         this.sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
      }

      if (this.sensorManager != null) {
         if (!this.useAccelerometer) {
            // The magnetometer is registered only below API 19.
            if (Build.VERSION.SDK_INT >= 19) {
               this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
               this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
            } else {
               this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
               this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
               this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
            }
         } else {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
         }
      }

   }

   // turns an angular velocity integrated over the given time into a rotation quaternion
   private void rotationVectorToQuaternion(float[] angularVelocity, float[] result, float seconds) {
      // Below the 1e-9 threshold the axis stays zero and the result is (0, 0, 0, 1), avoiding a
      // divide by a near-zero magnitude. Example: (0, 0, 2) rad/s over 0.01 s turns 0.02, half of
      // it 0.01, and gives about (0, 0, 0.01, 0.99995).
      float[] axis = new float[3];
      // Length of the angular velocity, i.e. the turn rate in rad/s.
      float magnitude = (float)Math.sqrt((double)(angularVelocity[0] * angularVelocity[0] + angularVelocity[1] * angularVelocity[1] + angularVelocity[2] * angularVelocity[2]));
      if (magnitude > 1.0E-9F) {
         axis[0] = angularVelocity[0] / magnitude;
         axis[1] = angularVelocity[1] / magnitude;
         axis[2] = angularVelocity[2] / magnitude;
      }

      double angle = (double)(magnitude * seconds) / 2.0D;
      float sinAngle = (float)Math.sin(angle);
      float cosAngle = (float)Math.cos(angle);
      // Fills x, y, z, then w last, which is the four-value layout that
      // SensorManager.getRotationMatrixFromVector accepts.
      result[0] = axis[0] * sinAngle;
      result[1] = axis[1] * sinAngle;
      result[2] = axis[2] * sinAngle;
      result[3] = cosAngle;
   }

   /**
    * Tilt is the baseline minus the smoothed reading. smoothedValues starts at zero and is not
    * cleared on surface change. Example: a first reading x = 2 gives smoothed 0.6 and tiltY 1.4,
    * which falls toward 0 as equal readings continue.
    */
   public void updateFromAccelerometer(SensorEvent event) {
      if (this.useAccelerometer) {
         // the first reading after a surface change becomes the neutral position
         if (!this.sensorsInitialized) {
            this.baseX = event.values[0];
            this.baseY = event.values[1];
            this.baseZ = event.values[2];
            this.sensorsInitialized = true;
         }

         this.smoothedValues = this.lowPassFilter(event.values, this.smoothedValues);
         if (this.swapAxes) {
            this.tiltX = this.baseX - this.smoothedValues[0];
            this.tiltY = this.baseY - this.smoothedValues[1];
         } else {
            this.tiltY = this.baseX - this.smoothedValues[0];
            this.tiltX = this.baseY - this.smoothedValues[1];
         }
      }

   }

   /**
    * The first event only stores its timestamp, so gyroQuaternion keeps its earlier contents.
    * Later events turn the time since the previous event into one step quaternion.
    */
   public void updateFromGyroscope(SensorEvent event) {
      if (this.gyroValues != null) {
         if (this.lastEventTime != 0L) {
            // Timestamps are nanoseconds. Example: events 5,000,000 ns apart give 0.005 s.
            this.deltaSeconds = (float)(event.timestamp - this.lastEventTime) * 1.0E-9F;
            System.arraycopy(event.values, 0, this.gyroReading, 0, 3);
            this.rotationVectorToQuaternion(this.gyroReading, this.gyroQuaternion, this.deltaSeconds);
         }

         this.lastEventTime = event.timestamp;
         SensorManager.getRotationMatrixFromVector(this.rotationBuffer, this.gyroQuaternion);
         // Applies this step's rotation on top of the accumulated orientation.
         this.currentMatrix = this.multiplyMatrices(this.currentMatrix, this.rotationBuffer);
         SensorManager.getOrientation(this.currentMatrix, this.orientationAngles);
         // complementary filter between the integrated orientation and the stored values
         this.filteredAngles[0] = this.orientationAngles[0] * 0.99F + this.gyroWeight * this.gyroValues[0];
         this.filteredAngles[1] = this.orientationAngles[1] * 0.99F + this.gyroWeight * this.gyroValues[1];
         this.filteredAngles[2] = this.orientationAngles[2] * 0.99F + this.gyroWeight * this.gyroValues[2];
         // The matrix is rebuilt from the unfiltered angles, so the next event integrates from
         // them.
         this.currentMatrix = this.computeRotationMatrix(this.orientationAngles);
         if (this.swapAxes) {
            this.tiltX = this.filteredAngles[2] * 1.0F;
            this.tiltY = this.filteredAngles[1] * 1.0F;
         } else {
            this.tiltX = this.filteredAngles[1] * 1.0F;
            this.tiltY = this.filteredAngles[2] * 1.0F;
         }

      }
   }

   // builds a 3x3 rotation matrix from yaw, pitch and roll angles
   private float[] computeRotationMatrix(float[] angles) {
      // angles follows the getOrientation order: index 0 yaw, 1 pitch, 2 roll.
      this.sinPitch = (float)Math.sin((double)angles[1]);
      this.cosPitch = (float)Math.cos((double)angles[1]);
      this.sinRoll = (float)Math.sin((double)angles[2]);
      this.cosRoll = (float)Math.cos((double)angles[2]);
      this.sinYaw = (float)Math.sin((double)angles[0]);
      this.cosYaw = (float)Math.cos((double)angles[0]);
      this.pitchMatrix[0] = 1.0F;
      this.pitchMatrix[1] = 0.0F;
      this.pitchMatrix[2] = 0.0F;
      this.pitchMatrix[3] = 0.0F;
      this.pitchMatrix[4] = this.cosPitch;
      this.pitchMatrix[5] = this.sinPitch;
      this.pitchMatrix[6] = 0.0F;
      this.pitchMatrix[7] = -this.sinPitch;
      this.pitchMatrix[8] = this.cosPitch;
      this.rollMatrix[0] = this.cosRoll;
      this.rollMatrix[1] = 0.0F;
      this.rollMatrix[2] = this.sinRoll;
      this.rollMatrix[3] = 0.0F;
      this.rollMatrix[4] = 1.0F;
      this.rollMatrix[5] = 0.0F;
      this.rollMatrix[6] = -this.sinRoll;
      this.rollMatrix[7] = 0.0F;
      this.rollMatrix[8] = this.cosRoll;
      this.yawMatrix[0] = this.cosYaw;
      this.yawMatrix[1] = this.sinYaw;
      this.yawMatrix[2] = 0.0F;
      this.yawMatrix[3] = -this.sinYaw;
      this.yawMatrix[4] = this.cosYaw;
      this.yawMatrix[5] = 0.0F;
      this.yawMatrix[6] = 0.0F;
      this.yawMatrix[7] = 0.0F;
      this.yawMatrix[8] = 1.0F;
      // The result is yaw × (pitch × roll), and it is kept in rotationMatrix as well as returned.
      this.rotationMatrix = this.multiplyMatrices(this.pitchMatrix, this.rollMatrix);
      this.rotationMatrix = this.multiplyMatrices(this.yawMatrix, this.rotationMatrix);
      return this.rotationMatrix;
   }

   /**
    * Row-major 3x3 product left × right into a new array, so either input may be the field that
    * receives the result.
    */
   private float[] multiplyMatrices(float[] left, float[] right) {
      float[] result = new float[9];
      result[0] = left[0] * right[0] + left[1] * right[3] + left[2] * right[6];
      result[1] = left[0] * right[1] + left[1] * right[4] + left[2] * right[7];
      result[2] = left[0] * right[2] + left[1] * right[5] + left[2] * right[8];
      result[3] = left[3] * right[0] + left[4] * right[3] + left[5] * right[6];
      result[4] = left[3] * right[1] + left[4] * right[4] + left[5] * right[7];
      result[5] = left[3] * right[2] + left[4] * right[5] + left[5] * right[8];
      result[6] = left[6] * right[0] + left[7] * right[3] + left[8] * right[6];
      result[7] = left[6] * right[1] + left[7] * right[4] + left[8] * right[7];
      result[8] = left[6] * right[2] + left[7] * right[5] + left[8] * right[8];
      return result;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   // smooths the output array in place and returns it
   protected float[] lowPassFilter(float[] input, float[] output) {
      // With no output array, the input array itself is returned and becomes the shared state.
      if (output == null) {
         return input;
      } else {
         for(int i = 0; i < input.length; ++i) {
            if (i < input.length && i < output.length) {
               // Example: output 0 and input 10 give 3; the same input again gives 3 + 0.3 × 7 =
               // 5.1.
               output[i] += smoothingFactor * (input[i] - output[i]);
            }
         }

         return output;
      }
   }

   /**
    * The zoom divides every layer translation, so a larger zoom means less parallax. With
    * screenHeight 200, accelerometer mode gets 100 (integer division) and the other modes get 240.
    */
   public void updateLayout() {
      if (this.useAccelerometer) {
         this.layerOffset = (float)this.baseDistance;
         this.zoom = (float)(this.screenHeight / 2);
      } else {
         this.layerOffset = -((float)this.baseDistance);
         this.zoom = (float)this.screenHeight * 1.2F;
      }

   }

   /**
    * Sensor listeners are unregistered here only in accelerometer mode. An existing orientation
    * provider is stopped in every mode.
    */
   public void pause() {
      if (this.useAccelerometer && this.sensorManager != null) {
         this.sensorManager.unregisterListener(this);
      }

      if (this.orientationProvider != null) {
         this.orientationProvider.stopListening();
      }

   }

   /**
    * Forces a matrix reset and a bitmap reload on the next frame. In gyroscope mode it creates a
    * new rotation listener each time, then restarts the intro zoom and starts the provider.
    */
   public void resume() {
      this.needsReset = true;
      this.layersDirty = true;
      if (this.useAccelerometer) {
         this.registerSensors();
      } else {
         this.orientationProvider = new RotationSensorListener(this.sensorManager);
      }

      this.resetIntro();
      if (this.orientationProvider != null) {
         this.orientationProvider.startListening();
      }

   }

   public void applyOffsets(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
      // Example: xOffset 0.5 gives shiftX -0.25, which onDrawFrame applies as the camera's x
      // translation.
      this.shiftX = -xOffset / 2.0F;
      this.shiftY = xStep;
      if (!this.hasOffset && xOffset != 0.0F && xOffset != 0.0F) {
         this.hasOffset = true;
      }

   }

   /**
    * Puts the camera back at 0.05 so the intro zoom plays again.
    */
   public void resetIntro() {
      this.zOffset = 0.05F;
      this.zooming = true;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }
}
