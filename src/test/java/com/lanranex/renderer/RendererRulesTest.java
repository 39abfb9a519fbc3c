/*
 * Robolectric tests for the wallpaper renderers and their layer helpers, run against
 * GlTestSupport's RecordingGl, which records GL calls so drawn layer shifts and deleted texture
 * ids can be read back. They cover the background pan's limits and scroll step, the low-pass
 * filter, and texture release. They also cover missing or empty layer files, the accelerometer
 * tilt limit, the gyroscope's first reading, and sensor listeners given up on pause and release.
 * Layer bitmaps are PNG files written into the TemporaryFolder, and their paths are set on static
 * LwpConfig fields before a renderer is built.
 */
package com.lanranex.renderer;

import static com.garleria.lanranex.GlTestSupport.drawFrame;
import static com.garleria.lanranex.GlTestSupport.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.garleria.lanranex.GlTestSupport;
import com.garleria.lanranex.layers.GlRenderer;
import com.garleria.lanranex.layers.GlTexture;
import com.garleria.lanranex.layers.ParallaxBackground;
import com.garleria.lanranex.layers.TextureLoader;
import com.garleria.lwp.commonlib.LwpConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RendererRulesTest {
    /**
     * Holds the layer PNG files and is emptied after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Draws once into a fresh recorder and returns the first recorded layer shift as {x, y}.
     */
    private static float[] draw(ParallaxBackground background) {
        GlTestSupport.RecordingGl gl = new GlTestSupport.RecordingGl();
        background.draw(gl.gl);
        return gl.layerShifts().get(0);
    }

    @Test
    public void backgroundPanStaysOnTheTextureAndFollowsTheScroll() {
        ParallaxBackground background = new ParallaxBackground(app);
        GlTexture texture = new GlTexture(1);
        // A 500-wide texture on a 300-wide screen leaves 200 pixels to pan across, and the heights
        // are equal.
        texture.setTextureWidth(500);
        texture.setTextureHeight(800);
        background.setTexture(texture);
        background.setScreenWidth(300);
        background.setScreenHeight(800);
        background.setScrollOffset(0);

        // x pans from 0 to the texture's 200 spare pixels, y from -100 to 200
        background.setTargetX(50);
        background.setTargetY(-500);
        // Without setUseTarget, the targets 50 and -500 give a shift of {0, 100}.
        assertArrayEquals(new float[]{0, 100}, draw(background), 1e-3f);
        background.setTargetX(-1000);
        background.setTargetY(5000);
        background.setUseTarget(true);
        // After setUseTarget(true), targets far past both ends give {200, -200}.
        assertArrayEquals(new float[]{200, -200}, draw(background), 1e-3f);
        // a full scroll moves the window by scrollWidth
        background.setScrollOffset(1);
        background.setTargetX(0);
        background.setUseTarget(true);
        assertEquals(-LwpConfig.scrollWidth, draw(background)[0], 1e-3f);
    }

    @Test
    public void lowPassFiltersHandBackTheSmoothedValues() {
        float[] input = {10, 10, 10};
        // Starting from zeros, readings of 10 come back as 3 from both renderers, which is three
        // tenths of the step to the new value.
        assertArrayEquals(new float[]{3, 3, 3}, new WallpaperRenderer(app).lowPassFilter(input, new float[3]), 1e-5f);
        assertArrayEquals(new float[]{3, 3, 3}, new LiveWallpaperRenderer(app).lowPassFilter(input, new float[3]), 1e-5f);
    }

    @Test
    public void textureLoaderDeletesTheTexturesItMade() {
        GlTestSupport.RecordingGl gl = new GlTestSupport.RecordingGl();
        TextureLoader loader = new TextureLoader(new GlRenderer());
        int first = loader.loadTexture(gl.gl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).glId;
        int second = loader.loadTexture(gl.gl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).glId;
        loader.releaseTextures(gl.gl);
        // Entry 1 of the last recorded call holds its arguments, and argument 1 is the id array
        // the delete received.
        Object[] delete = (Object[]) gl.calls.get(gl.calls.size() - 1)[1];
        int[] deleted = (int[]) delete[1];
        // Both ids reach the delete, in the order they were loaded.
        assertArrayEquals(new int[]{first, second}, new int[]{deleted[0], deleted[1]});
    }

    @Test
    public void aMissingLayerFileGivesNoLayer() throws Exception {
        // This path names a file that is never written, so layer 1 gives null while layer 2,
        // written by png, loads.
        LwpConfig.layer1Path = new File(folder.getRoot(), "1.png.webp").getPath();
        LwpConfig.layer2Path = png(folder.getRoot(), "2.png.webp", 40, 20);
        LiveWallpaperRenderer renderer = new LiveWallpaperRenderer(app);
        assertNull(renderer.getLayerBitmapFromFile(1));
        assertNotNull(renderer.getLayerBitmapFromFile(2));
    }

    @Test
    public void accelerometerTiltBeyondTheLimitLeavesTheLayersWhereTheyWere() throws Exception {
        LwpConfig.layer1Path = png(folder.getRoot(), "1.png.webp", 40, 20);
        LwpConfig.layer2Path = png(folder.getRoot(), "2.png.webp", 40, 20);
        LwpConfig.layer3Path = png(folder.getRoot(), "3.png.webp", 40, 20);
        ParallaxRenderer renderer = new ParallaxRenderer(app);
        renderer.onSurfaceCreated(new GlTestSupport.RecordingGl().gl, null);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A flat reading with gravity only on z comes first, then a small tilt whose frame is kept
        // in small.
        renderer.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        renderer.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 5, 7}).build());
        List<float[]> small = drawFrame(renderer);
        // the tilt's shift (tilt x 200 / 57) may not reach 15: past it the layers keep their place
        for (int i = 0; i < 5; i++) {
            renderer.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{9, 9, 0}).build());
        }
        List<float[]> large = drawFrame(renderer);
        // Each of the three layers' shifts must match the small-tilt frame.
        for (int i = 0; i < 3; i++) assertArrayEquals(small.get(i), large.get(i), 1e-6f);
    }

    @Test
    public void gyroscopeTurnsTheGyroModelsFromItsSecondReading() {
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        LiveWallpaperRenderer live = new LiveWallpaperRenderer(app);
        WallpaperRenderer renderer = new WallpaperRenderer(app);
        // The readings are 0.1 s apart with a turn of 5 on z, and both renderers get the same
        // events.
        for (long nanos : new long[]{1_000_000_000L, 1_100_000_000L}) {
            SensorEvent turn = SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(nanos).setValues(new float[]{0, 0, 5}).build();
            live.onSensorChanged(turn);
            renderer.onSensorChanged(turn);
            // the first reading has no earlier time to measure a turn from
            boolean turned = nanos > 1_000_000_000L;
            // Entry 1 of the rotation matrix moves only once a turn has been measured.
            assertEquals(turned, Math.abs(live.rotationMatrix[1]) > 1e-3f);
            assertEquals(turned, Math.abs(renderer.rotationMatrix[1]) > 1e-3f);
        }
    }

    @Test
    public void withoutAFirstLayerTheOthersAreStillDrawn() throws Exception {
        // An empty path gives no first layer, while layers 2 and 3 are 40x20 files.
        LwpConfig.layer1Path = "";
        LwpConfig.layer2Path = png(folder.getRoot(), "2.png.webp", 40, 20);
        LwpConfig.layer3Path = png(folder.getRoot(), "3.png.webp", 40, 20);
        LiveWallpaperRenderer live = new LiveWallpaperRenderer(app);
        live.onSurfaceCreated(new GlTestSupport.RecordingGl().gl, null);
        live.resume();
        // drawFrame returns one shift per drawn layer, so 2 means both remaining layers were
        // drawn.
        assertEquals(2, drawFrame(live).size());
        WallpaperRenderer renderer = new WallpaperRenderer(app);
        renderer.onSurfaceCreated(new GlTestSupport.RecordingGl().gl, null);
        renderer.setVisible(true);
        assertEquals(2, drawFrame(renderer).size());
    }

    @Test
    public void layerRenderersLetGoOfTheirSensors() {
        ShadowSensorManager sensors = shadowOf(GlTestSupport.sensorManager());
        ParallaxWallpaperRenderer parallax = new ParallaxWallpaperRenderer(app);
        parallax.onSurfaceCreated(new GlTestSupport.RecordingGl().gl, null);
        // Pausing drops the listener, and resuming registers it again.
        parallax.onPause();
        assertFalse(sensors.hasListener(parallax));
        parallax.onResume();
        assertTrue(sensors.hasListener(parallax));
        // Released so its listener is gone before the final empty check.
        parallax.releaseResources();
        WallpaperRenderer2 renderer2 = new WallpaperRenderer2(app);
        renderer2.onSurfaceCreated(new GlTestSupport.RecordingGl().gl, null);
        renderer2.onRelease();
        // After both renderers are released, no listener is left on the shared sensor manager.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
