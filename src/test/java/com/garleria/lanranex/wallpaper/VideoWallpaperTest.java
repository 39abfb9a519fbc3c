/*
 * Drives VideoWallpaper engines under Robolectric and checks what each engine does with the
 * platform objects it controls. Each engine is started through GlTestSupport.start with an integer
 * type and this test's temporary folder. The type-3 engine plays the stored current video on one
 * MediaPlayer and reloads it on a broadcast. The type-1 engine's renderer shifts its layers from
 * gyroscope events and pulses after a long press and move. The type-7 engine draws GIF frames
 * under the finger, and the type-2 engine previews the camera only while visible.
 */
package com.garleria.lanranex.wallpaper;

import static com.garleria.lanranex.GlTestSupport.addSensor;
import static com.garleria.lanranex.GlTestSupport.field;
import static com.garleria.lanranex.GlTestSupport.sensorEvent;
import static com.garleria.lanranex.GlTestSupport.tapThenPressAndMove;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lanranex.GlTestSupport;
import com.garleria.lanranex.view.CameraView;
import com.garleria.lwp.commonlib.LwpConfig;
import com.lanranex.renderer.ParallaxWallpaperRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest {
    /**
     * TemporaryFolder makes a new directory before each test and deletes it afterwards, so engines
     * from different tests share no files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private WallpaperService.Engine start(int type) throws Exception {
        return GlTestSupport.start(VideoWallpaper.class, type, folder.getRoot());
    }

    @Test
    public void videoPlaysTheCurrentVideoAndReloadsOnBroadcast() throws Exception {
        for (String video : new String[]{"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
            // ShadowMediaPlayer only accepts a data source that has registered media info, here
            // 1000 ms long with no preparation delay, so both paths the test switches between are
            // registered first.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the engine creates, so the last assertion can prove that the
        // reload reused the first player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LwpPrefs.setCurrentVideo(app, "/sdcard/a.mp4");

        WallpaperService.Engine engine = start(3);
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource("/sdcard/a.mp4"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        LwpPrefs.setCurrentVideo(app, "/sdcard/b.mp4");
        // the host reports the engine visible, as it does before onVisibilityChanged(true)
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        // The broadcast asks the engine to reload, and the engine then reads the video that was
        // just stored; the idle call below delivers it on the main looper.
        app.sendBroadcast(new Intent("action_controller_video").putExtra("param_set_video", 112));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Hiding and showing the engine again must leave the reloaded video playing, without
        // creating a second player.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());
        assertEquals(1, players.size());
    }

    /** Layer 0's glScalef x of one frame: the texture width times (1.2 - the layers' zoom). */
    private static float layerScale(ParallaxWallpaperRenderer renderer) {
        // Each recorded call is an array of the GL method name and its argument array, so call[1]
        // is cast to Object[] to read the scale's x.
        GlTestSupport.RecordingGl gl = new GlTestSupport.RecordingGl();
        renderer.onDrawFrame(gl.gl);
        for (Object[] call : gl.calls) {
            if (call[0].equals("glScalef")) return (float) ((Object[]) call[1])[0];
        }
        // A frame with no glScalef means no layer was drawn, so the pulse check below could not be
        // trusted.
        throw new AssertionError("no layer drawn");
    }

    @Test
    public void parallaxFollowsTheGyroscopeAndPulsesAfterALongPressAndMove() throws Exception {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
        // The cast holds only because type 1 yields a ParallaxRendererEngine, whose renderer field
        // the test reads directly.
        VideoWallpaper.ParallaxRendererEngine engine = (VideoWallpaper.ParallaxRendererEngine) start(1);
        ParallaxWallpaperRenderer renderer = engine.renderer;

        // 0.1 s at -1 rad/s about y and 0.5 rad/s about x: -5.73 and 2.86 degrees, times 2 px a degree
        sensorEvent(gyro, 1_000_000_000L, 0, 0, 0);
        sensorEvent(gyro, 1_100_000_000L, 0.5f, -1, 0);
        // the engine draws frames while visible; each frame draws the offsets the one before set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<float[]> layers = GlTestSupport.drawFrame(renderer);
        // The expected x offset comes from the y rotation's size (1 rad/s × 0.1 s = 0.1 rad ≈
        // 5.73°), and the y offset comes from the x rotation (0.05 rad ≈ 2.86°), each times
        // gyroSensitivity.
        float x = (float) Math.toDegrees(0.1) * LwpConfig.gyroSensitivity;
        float y = (float) Math.toDegrees(0.05) * LwpConfig.gyroSensitivity;
        float[] factors = {1, LwpConfig.layer1Factor, LwpConfig.layer2Factor};
        for (int i = 0; i < 3; i++) {
            // Layer i moves by the base offset times its factor; layer 0 uses factor 1, and the y
            // offset is negated.
            assertEquals(x * factors[i], layers.get(i)[0], 1e-3f);
            assertEquals(-y * factors[i], layers.get(i)[1], 1e-3f);
        }

        // a tap is no long press: the next press moved before its two seconds does not pulse
        long now = tapThenPressAndMove(engine);
        // Moving before the tap's press had lasted two seconds leaves the renderer out of
        // resetting.
        assertFalse(renderer.resetting);
        // A real sleep puts more than two seconds between the press and the move below, which
        // reuses the press time as its event time.
        Thread.sleep(2100);
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertTrue(renderer.resetting);
        // the layers' zoom climbs to its top (the scale falls), then the pulse takes it down again
        float previous = layerScale(renderer);
        boolean fell = false;
        boolean rose = false;
        // rose turns true only after the scale has fallen once, so asserting rose alone shows a
        // fall and then a rise within 80 frames.
        for (int frame = 0; frame < 80; frame++) {
            float scale = layerScale(renderer);
            fell |= scale < previous;
            rose |= fell && scale > previous;
            previous = scale;
        }
        assertTrue(rose);
    }

    @Test
    @Config(shadows = BaseWallpaperTest.ShadowMovie.class)
    public void gifFramesFollowTheMovingFinger() throws Exception {
        List<float[]> draws = BaseWallpaperTest.ShadowMovie.draws;
        draws.clear();
        WallpaperService.Engine engine = start(7);
        // The assertion maps the last drawn x back to screen pixels: drawn x plus 24, times
        // width/48. For example, on a 480-px-wide display the scale is 10, and a finger at 150
        // gives a drawn x of 150/10 − 24 = −9.
        float scale = app.getResources().getDisplayMetrics().widthPixels / 48f;
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Only the last draw is checked, because frames drawn before the move still follow the
        // down position at x 100.
        assertEquals(150, (draws.get(draws.size() - 1)[0] + 24) * scale, 1e-3f);
    }

    @Test
    public void cameraShowsItsPreviewWhileVisible() throws Exception {
        // The package manager must report a camera before the type-2 engine will open one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        WallpaperService.Engine engine = start(2);
        CameraView view = (CameraView) field(engine, "cameraView");
        Camera camera = (Camera) field(view, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview must render into the engine's own surface holder.
        assertSame(engine.getSurfaceHolder(), shadowOf(camera).getPreviewDisplay());

        engine.onVisibilityChanged(false);
        // Hiding the engine releases the camera and clears the view's reference, so showing it
        // again has to open a new one.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(field(view, "mCamera"));
    }
}
