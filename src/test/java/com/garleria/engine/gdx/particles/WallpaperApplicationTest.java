/*
 * Tests the particle wallpaper listener on the headless backend and its selection for type 10. The
 * first test runs 30 frames, each time noting the particle effect's top edge and whether the touch
 * effect is complete; after frame 10 it notes both textures and touches (100, 200), and after
 * frame 20 it keeps the touch effect's bounds. It then checks that the particles rise, that frame
 * 9 draws only the particles while frame 20 draws both effects, and that the burst appears only
 * after the touch, around the touched point. The second test starts the GDX wallpaper service with
 * type 10 and expects a WallpaperApplication drawing one texture per frame.
 */
package com.garleria.engine.gdx.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.garleria.dreamutils.AppConfig;
import com.garleria.engine.gdx.GdxWallpaperService;
import com.garleria.engine.gdx.HeadlessRun;
import com.garleria.engine.gdx.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Same backend setup as the other GDX tests: the AndroidGraphics check is shadowed inside the
 * instrumented backend package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class WallpaperApplicationTest {

    @Test
    public void particleWallpaperDrawsItsParticlesAndBurstsWhereTouched() throws Exception {
        WallpaperApplication wallpaper = new WallpaperApplication(RuntimeEnvironment.getApplication());
        List<Float> reach = new ArrayList<>();
        List<Integer> textures = new ArrayList<>();
        List<Boolean> burstDone = new ArrayList<>();
        BoundingBox burst = new BoundingBox();
        // A one-element array so the lambda can count frames.
        int[] frame = {0};
        HeadlessRun run = HeadlessRun.run(wallpaper, 30, () -> {
            ParticleEffect touchEffect = wallpaper.loader.getEffect();
            reach.add(wallpaper.actor.particleEffect.getBoundingBox().max.y);
            burstDone.add(touchEffect.isComplete());
            // The tenth call follows render index 9, so draws.get(9) precedes the touch and index
            // 10 is the first frame that can show the burst.
            if (++frame[0] == 10) {
                textures.add(wallpaper.actor.particleEffect.getEmitters().first().getSprites().first().getTexture().getTextureObjectHandle());
                textures.add(touchEffect.getEmitters().first().getSprites().first().getTexture().getTextureObjectHandle());
                // the backend hands touches to the input processor on the render thread
                wallpaper.touchDown(100, 200, 0, 0);
            }
            // The twentieth call follows render index 19, the same frame burstDone.get(19)
            // describes.
            if (frame[0] == 20) burst.set(touchEffect.getBoundingBox());
        });
        // with the accelerometer on (type 9 keeps it) the particles sway with the tilt
        assertEquals(1, wallpaper.actor.getActions().size);
        assertTrue("particles rise: " + reach, reach.get(29) > reach.get(2) && reach.get(2) > 0);
        // Before the touch only the particle texture is drawn, once.
        assertEquals(List.of(textures.get(0)), run.draws.get(9));
        // After the touch each frame draws the particle texture, then the touch effect's.
        assertEquals(textures, run.draws.get(20));
        // idle until touched, then a burst around the touch (y up from a 0-high screen)
        assertTrue(burstDone.subList(0, 10).stream().allMatch(done -> done));
        // With a screen height of 0, the y of 200 flips to 0 - 200 = -200.
        assertTrue(!burstDone.get(19) && burst.contains(new Vector3(100, -200, 0)));
    }

    @Test
    public void typeTenRunsAndDrawsTheListenerOfTheAppsLwpHelper() throws Exception {
        AppConfig.wallpaperType = 10;
        // Natives stay off while the service builds its Android backend; HeadlessRun turns them
        // on.
        GdxNativesLoader.disableNativesLoading = true;
        GdxWallpaperService service = Robolectric.buildService(GdxWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        ApplicationListener listener = service.getLiveWallpaper().getApplicationListener();
        assertTrue(listener instanceof WallpaperApplication);
        HeadlessRun run = HeadlessRun.run(listener, 3, () -> { });
        // Frame 2 of three holds a single draw.
        assertEquals(1, run.draws.get(2).size());
    }
}
