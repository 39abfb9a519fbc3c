/*
 * Tests BaseWallpaper's engines by wallpaper type and the helpers around them. Types 4 (gyroscope
 * or accelerometer parallax with scroll), 7 (a GIF under the finger), 1 (a tap followed by a
 * press), 5 and 6 (surfaces taken from LwpHelper) each start through GlTestSupport.start with
 * fresh layer files in a temporary folder. Other tests check texture coordinates and texture
 * deletion of single layers, that a minute tick starts TimeService, and that the picker names the
 * right service for each type. ShadowMovie takes the place of the device GIF decoder, reading the
 * size from the GIF header and noting every draw position in a list shared by all movies.
 */
package com.garleria.lanranex.wallpaper;

import static com.garleria.lanranex.GlTestSupport.addSensor;
import static com.garleria.lanranex.GlTestSupport.drawFrame;
import static com.garleria.lanranex.GlTestSupport.field;
import static com.garleria.lanranex.GlTestSupport.sensorEvent;
import static com.garleria.lanranex.GlTestSupport.sensorManager;
import static com.garleria.lanranex.GlTestSupport.tapThenPressAndMove;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.garleria.lanranex.GlTestSupport;
import com.garleria.lanranex.layer.ParallaxLayer;
import com.garleria.lanranex.layers.GlTexture;
import com.garleria.lanranex.layers.ParallaxBackground;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lwp.commonlib.time.TimeService;
import com.garleria.lwp.commonlib.util.WallpaperHelper;
import com.xlive.skull.wallpaperstudio.LwpHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * ShadowMovie is installed for every test here, so any Movie the engines decode is this shadow's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseWallpaperTest.ShadowMovie.class)
public class BaseWallpaperTest {
    /**
     * JUnit deletes this folder after each test, so each start writes new layer files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's GIF decoder: reads the GIF's size and records where frames are drawn. */
    @Implements(Movie.class)
    public static class ShadowMovie {
        /**
         * Static and shared by every movie and test, so a test that reads it clears it first; each
         * entry is an x, y pair.
         */
        static final List<float[]> draws = new ArrayList<>();
        int width;
        int height;

        @Implementation
        protected static Movie decodeStream(InputStream is) throws Exception {
            // A GIF starts with a 6-byte signature, then width and height as 16-bit little-endian
            // values; for example bytes 0x30 0x01 at 6 and 7 give 0x30 | 0x01 << 8 = 304.
            byte[] header = new byte[10];
            is.read(header);
            // Builds the Movie through its long constructor, then reaches this shadow of it to
            // store the size.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.width = (header[6] & 0xff) | (header[7] & 0xff) << 8;
            shadow.height = (header[8] & 0xff) | (header[9] & 0xff) << 8;
            return movie;
        }

        @Implementation protected int width() { return width; }
        @Implementation protected int height() { return height; }
        /**
         * Every frame time is accepted, within a 1000 ms length.
         */
        @Implementation protected int duration() { return 1000; }
        @Implementation protected boolean setTime(int time) { return true; }
        /**
         * Both draw overloads record the position only; canvas and paint are ignored.
         */
        @Implementation protected void draw(Canvas canvas, float x, float y) { draws.add(new float[]{x, y}); }
        @Implementation protected void draw(Canvas canvas, float x, float y, Paint paint) { draws.add(new float[]{x, y}); }
    }

    private WallpaperService.Engine start(int type) throws Exception {
        return GlTestSupport.start(BaseWallpaper.class, type, folder.getRoot());
    }

    private static void assertShifted(List<float[]> before, List<float[]> after, float dx) {
        // Only x is compared, for the first three layers, each expected to move by exactly dx
        // within 1e-3.
        for (int i = 0; i < 3; i++) assertEquals(before.get(i)[0] + dx, after.get(i)[0], 1e-3f);
    }

    /** Each layer moved, the front one most: the parallax. */
    private static void assertParallax(List<float[]> rest, List<float[]> tilted) {
        float back = Math.abs(tilted.get(0)[0] - rest.get(0)[0]);
        float middle = Math.abs(tilted.get(1)[0] - rest.get(1)[0]);
        float front = Math.abs(tilted.get(2)[0] - rest.get(2)[0]);
        // back > 1e-4 keeps an unmoved back layer from passing.
        assertTrue(back + " " + middle + " " + front, back > 1e-4f && middle > back && front > middle);
    }

    @Test
    public void gyroParallaxMovesItsLayersWithTheGyroscopeAndTheScroll() throws Exception {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
        // Type 4 with a gyroscope present builds the gyroscope renderer and leaves the plain one
        // null.
        BaseWallpaper.GyroParallaxEngine engine = (BaseWallpaper.GyroParallaxEngine) start(4);
        assertNull(engine.plainRenderer);
        List<float[]> rest = drawFrame(engine.gyroRenderer);
        assertEquals(3, rest.size());

        // Two gyroscope events 0.1 s apart by their nanosecond timestamps, the second with rates
        // 0.4 and 0.6 on x and y.
        sensorEvent(gyro, 1_000_000_000L, 0, 0, 0);
        sensorEvent(gyro, 1_100_000_000L, 0.4f, 0.6f, 0);
        List<float[]> tilted = drawFrame(engine.gyroRenderer);
        assertParallax(rest, tilted);

        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        // Scroll offset 0.5 with step 0.25 moves all three layers by -0.25 in x on top of the
        // tilt.
        assertShifted(tilted, drawFrame(engine.gyroRenderer), -0.25f);
    }

    @Test
    public void withoutGyroscopeTheLayersFollowTheAccelerometerAndTheScroll() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        BaseWallpaper.GyroParallaxEngine engine = (BaseWallpaper.GyroParallaxEngine) start(4);
        // With no gyroscope the accelerometer renderer is used instead.
        assertNull(engine.gyroRenderer);
        List<float[]> rest = drawFrame(engine.plainRenderer);
        assertEquals(3, rest.size());

        // First a flat reading with gravity on z alone, then the same tilt sent ten times with
        // rising timestamps.
        sensorEvent(accelerometer, 1, 0, 0, 9.8f);
        for (int i = 0; i < 10; i++) sensorEvent(accelerometer, 2 + i, 3, 3, 8);
        List<float[]> tilted = drawFrame(engine.plainRenderer);
        assertParallax(rest, tilted);

        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        assertShifted(tilted, drawFrame(engine.plainRenderer), -0.25f);

        engine.onVisibilityChanged(false);
        // Hiding the wallpaper unregisters every sensor listener.
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void gifIsDrawnUnderTheFinger() throws Exception {
        ShadowMovie.draws.clear();
        WallpaperService.Engine engine = start(7);
        // Recorded positions are in movie units: x + 24 times screen width / 48 gives the finger's
        // x, so on a 480 px wide screen a touch at 100 draws at 100 / 10 - 24 = -14.
        float scale = app.getResources().getDisplayMetrics().widthPixels / 48f;

        // obtain takes down time, event time, action, x, y and meta state.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertEquals(100, (ShadowMovie.draws.get(0)[0] + 24) * scale, 1e-3f);
        engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        assertEquals(150, (ShadowMovie.draws.get(1)[0] + 24) * scale, 1e-3f);
        // the next timed frame stays under the finger
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Running the main looper 20 ms ahead lets the engine's timed redraw add the third entry.
        assertEquals(150, (ShadowMovie.draws.get(2)[0] + 24) * scale, 1e-3f);
    }

    @Test
    public void aTapIsNoLongPress() throws Exception {
        BaseWallpaper.ParallaxEngine engine = (BaseWallpaper.ParallaxEngine) start(1);
        tapThenPressAndMove(engine);
        // resetting stays false: the press after the tap did not act as a long press.
        assertFalse(engine.renderer.resetting);
    }

    @Test
    public void layersDrawOnlyTheirImageAndDeleteTheTextureTheyReplace() {
        // a 600 x 800 image in a 1024 x 1024 texture: the far corner samples (600, 800) / 1024
        GlTexture padded = new GlTexture(1);
        padded.setImageWidth(600);
        padded.setImageHeight(800);
        padded.setTextureWidth(1024);
        padded.setTextureHeight(1024);
        ParallaxBackground background = new ParallaxBackground(app);
        background.setTexture(padded);
        GlTestSupport.RecordingGl gl = new GlTestSupport.RecordingGl();
        background.draw(gl.gl);
        FloatBuffer coords = null;
        for (Object[] call : gl.calls) if (call[0].equals("glTexCoordPointer")) coords = (FloatBuffer) ((Object[]) call[1])[3];
        // The last glTexCoordPointer buffer is checked at entries 6 and 7 for 600 / 1024 and 800 /
        // 1024.
        assertEquals(600 / 1024f, coords.get(6), 1e-6f);
        assertEquals(800 / 1024f, coords.get(7), 1e-6f);

        ParallaxLayer layer = new ParallaxLayer(2, 2, 0, 0, 0, 1);
        layer.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        layer.draw(gl.gl);
        // The texture made by the first draw.
        int first = layer.textureId;
        layer.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        layer.draw(gl.gl);
        boolean deleted = false;
        // glDeleteTextures gets its texture array as the second argument; the first handle must
        // appear in some call.
        for (Object[] call : gl.calls) deleted |= call[0].equals("glDeleteTextures") && ((int[]) ((Object[]) call[1])[1])[0] == first;
        assertTrue(deleted);
    }

    @Test
    public void surfaceEnginesDrawTheAppsSurfaces() throws Exception {
        // field searches up the class chain; types 5 and 6 must hold surfaces whose classes are
        // nested in LwpHelper.
        assertEquals(LwpHelper.class, field(start(5), "customSurface").getClass().getEnclosingClass());
        assertEquals(LwpHelper.class, ((BaseWallpaper.GlSurfaceEngine) start(6)).glSurface.getClass().getEnclosingClass());
    }

    @Test
    public void minuteTickStartsTimeService() {
        // Creating the service registers its tick receiver before the broadcast; idling the main
        // looper delivers it.
        Robolectric.buildService(BaseWallpaper.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Every started service is drained, since more than TimeService may start.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(TimeService.class.getName()));
    }

    @Test
    public void pickerNamesTheServiceOfTheType() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        // The fragment is added without a view, enough for the helper to start an activity for a
        // result.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "store").commitNow();
        String[] services = {VideoWallpaper.class.getName(), BaseWallpaper.class.getName(),
                "com.garleria.engine.gdx.GdxWallpaperService"};
        // Types 3, 4 and 8 map to the video, base and GDX wallpaper services, in that order.
        int[] types = {3, 4, 8};
        for (int i = 0; i < types.length; i++) {
            WallpaperHelper.setWallpaperFromFragment(fragment, LwpConfig.pkgName, types[i]);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
            assertEquals(new ComponentName(app, services[i]),
                    picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            // The helper also stores the chosen type in LwpConfig.
            assertEquals(types[i], LwpConfig.wallpaperType);
        }
    }
}
