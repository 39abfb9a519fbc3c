/*
 * Checks the dandelion wallpaper end to end and with no picture. The first test writes a picture
 * where the store keeps it, saves its path and type 8, resolves the wallpaper service the manifest
 * declares and creates its engine, then checks the listener's type and that LwpHeartService was
 * started. Running 30 headless frames, it checks that each frame from the third on draws the
 * picture then a dandelion, that the emitter's right edge keeps growing, and that the emitter's X
 * scale is halved. The second test builds the listener directly with no picture path and expects
 * one draw per frame.
 */
package com.garleria.engine.gdx.dandelion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.engine.gdx.GdxWallpaperService;
import com.garleria.engine.gdx.HeadlessRun;
import com.garleria.engine.gdx.ShadowAndroidGraphics;
import com.garleria.lwp.commonlib.LwpHeartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Instruments the libGDX Android backend so ShadowAndroidGraphics replaces AndroidGraphics's GLES
 * 2 check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DandelionWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hdWallpaperDrawsTheAppliedPictureWithDriftingDandelions() throws Exception {
        // the store applied a picture: its path from ".livepaper" on, type 8
        File paper = new File(Environment.getExternalStorageDirectory(), ".livepaper/hd/sea/sea.hd");
        // Parent folders are created first so the copy can write the file.
        paper.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("particle/dot.png")) {
            // A PNG from the app's assets becomes the picture's bytes, giving the listener a
            // decodable image.
            Files.copy(in, paper.toPath());
        }
        // The saved path is relative to external storage, matching the file written above.
        LwpPrefs.setCurrentWater(app, ".livepaper/hd/sea/sea.hd");
        AppConfig.wallpaperType = 8;

        // the system binds the wallpaper service that the manifest declares
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        // Keeps only the GDX wallpaper service among the package's wallpaper services, and asserts
        // exactly one remains.
        found.removeIf(r -> !r.serviceInfo.name.equals(GdxWallpaperService.class.getName()));
        assertEquals(1, found.size());
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        // Constructing WallpaperInfo parses the service's wallpaper meta-data and throws if it is
        // missing or malformed.
        new WallpaperInfo(app, found.get(0));
        // Natives stay off while the Android backend is built under Robolectric; HeadlessRun turns
        // them back on.
        GdxNativesLoader.disableNativesLoading = true;
        // Loading the class by its declared name proves the manifest names a GdxWallpaperService
        // subclass.
        GdxWallpaperService service = Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name)
                .asSubclass(GdxWallpaperService.class)).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        ApplicationListener listener = service.getLiveWallpaper().getApplicationListener();
        assertTrue(listener instanceof DandelionWallpaperListener);
        assertEquals(LwpHeartService.class.getName(),
                shadowOf(service).getNextStartedService().getComponent().getClassName());

        // on the headless backend it draws frame after frame
        DandelionWallpaperListener dandelions = (DandelionWallpaperListener) listener;
        List<Float> reach = new ArrayList<>();
        List<Integer> textures = new ArrayList<>();
        // Each frame appends two handles, picture then dandelion sprite, so textures.subList(0, 2)
        // is the first frame's pair.
        HeadlessRun run = HeadlessRun.run(listener, 30, () -> {
            ParticleEmitter emitter = dandelions.dandelions.getEffect().getEmitters().first();
            reach.add(emitter.getBoundingBox().max.x);
            textures.add(dandelions.picture.getTextureObjectHandle());
            textures.add(emitter.getSprites().first().getTexture().getTextureObjectHandle());
        });
        // Frames 0 and 1 are left out; from frame 2 to 29 each draws exactly those two textures in
        // that order.
        for (List<Integer> frame : run.draws.subList(2, 30)) {
            assertEquals(textures.subList(0, 2), frame);
        }
        // The right edge must grow from frame 1 to 2 and again from 2 to 29.
        assertTrue("dandelions drift: " + reach, reach.get(29) > reach.get(2) && reach.get(2) > reach.get(1));
        // their size is the file's X scale (24..32) at the 0.5 of a small screen
        ParticleEmitter emitter = dandelions.dandelions.getEffect().getEmitters().first();
        // Delta 0: 24 and 32 halve exactly, to 12 and 16.
        assertEquals(12, emitter.getXScale().getHighMin(), 0);
        assertEquals(16, emitter.getXScale().getHighMax(), 0);
    }

    @Test
    public void withNoPictureAppliedOnlyTheDandelionsAreDrawn() throws Exception {
        // An empty path means no picture is applied.
        LwpPrefs.setCurrentWater(app, "");
        DandelionWallpaperListener listener = new DandelionWallpaperListener(app, new DandelionConfig(2));
        HeadlessRun run = HeadlessRun.run(listener, 3, () -> { });
        assertNull(listener.picture);
        // Frame 2 holds one draw, the dandelions, since no picture texture exists.
        assertEquals(1, run.draws.get(2).size());
    }
}
