/*
 * Checks RemoteDataManager's two steps through the "Ads_info" preferences. prefetch stores fetched
 * data in the background, and init reads it into AppConfig's static ad ids and update info. The
 * second test writes the ads list itself, so init alone decides the facebook placements.
 */
package com.garleria.widget.mul_store.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleria.dreamutils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataManagerTest {
    /**
     * Opened from the application context, this names the same preferences file that
     * RemoteDataManager's data is checked in.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("Ads_info", Context.MODE_PRIVATE);

    @Test
    public void prefetchStoresTheHeaderAndInitAppliesItsAdIds() throws InterruptedException {
        RemoteDataManager.prefetch();
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, running the main looper each
        // time so posted work completes; it stops once "ads_info" is non-empty.
        for (int i = 0; i < 500 && prefs.getString("ads_info", "").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only one package name is checked inside the stored update info.
        assertTrue(prefs.getString("update_info", "").contains("com.example.wallpaper.ocean"));

        RemoteDataManager.init();
        assertEquals("stub-admob-app", AppConfig.admobAppId);
        assertEquals("stub-admob-start", AppConfig.admobStartPageId);
        assertEquals("stub-admob-select", AppConfig.admobSelectWallpaperId);
        assertEquals(prefs.getString("update_info", ""), AppConfig.updateInfo);
    }

    @Test
    public void facebookIdsBecomeThePlacementsTheHelperReads() {
        // The first facebook entry's adid is expected as the start-page id and the second as the
        // select-wallpaper id.
        prefs.edit().putString("ads_info", "[{\"appid\":\"fb-app\",\"adid\":\"fb-start\",\"type\":\"facebook\"},"
                + "{\"appid\":\"fb-app\",\"adid\":\"fb-select\",\"type\":\"facebook\"}]").commit();
        RemoteDataManager.init();
        assertEquals("fb-start", AppConfig.facebookStartPageId);
        assertEquals("fb-select", AppConfig.facebookSelectWallpaperId);
    }
}
