/*
 * Checks what the application sets up at start: it is the BaseApplication instance, and it fills
 * AppConfig's static type, launch mode, package list, ad ids, package name and storage root. A
 * second test checks that LwpPrefs keeps the app key string and the diversion index as separate
 * values.
 */
package com.garleria.livepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.dreamutils.base.BaseApplication;
import com.xlive.skull.wallpaperstudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startFillsTheConfiguration() {
        // The cast works because Robolectric builds the application class the manifest names.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertEquals(3, AppConfig.wallpaperType);
        assertEquals(1, AppConfig.launchMode);
        // the static list outlives the application that Robolectric makes anew for each test
        assertEquals(Arrays.asList("narutohd", "naruto"), new ArrayList<>(new LinkedHashSet<>(AppConfig.installedPackages)));
        assertEquals(app.getString(R.string.admob_start_page_id), AppConfig.admobStartPageId);
        assertEquals(app.getString(R.string.admob_select_wallpaper_id), AppConfig.admobSelectWallpaperId);
        assertEquals(app.getString(R.string.facebook_start_page_id), AppConfig.facebookStartPageId);
        assertEquals("com.xlive.skull.wallpaperstudio", AppConfig.pkgName);
        assertTrue(AppConfig.STORAGE_ROOT.endsWith("/.livepaper"));
    }

    @Test
    public void appKeyAndIntValueKeepApart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // One value is a string and the other an int. Storing both and reading both back shows
        // that neither write overwrites the other.
        LwpPrefs.setAppKeyValue(app, "/sdcard/paper.mp4");
        LwpPrefs.setDiversionIndex(app, 2);
        assertEquals("/sdcard/paper.mp4", LwpPrefs.getAppKeyValue(app));
        assertEquals(2, LwpPrefs.getDiversionIndex(app));
    }
}
