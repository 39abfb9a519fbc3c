/*
 * Checks the splash screen's upgrade path. With AppConfig.isUpgrading set, building SplashActivity
 * must start the system live-wallpaper picker for the app's wallpaper service and stay open. Only
 * after the picker returns RESULT_OK may it start LwpStoreActivity with a "setSuccess" extra. The
 * flag is static and shared by every test in the JVM, so it is set inside a try and reset in
 * finally.
 */
package com.garleria.lwp.commonlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.garleria.dreamutils.AppConfig;
import com.garleria.widget.mul_store.ShadowWallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpapers.class)
public class SplashActivityTest {

    @Test
    public void whileUpgradingTheSplashOpensTheLiveWallpaperPickerInsteadOfTheStore() {
        // The flag is read while setup() runs the activity's creation, so it must be set before
        // the activity is built.
        AppConfig.isUpgrading = true;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
            ComponentName service = next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            // Comparing with AppConfig.wallpaperServiceName ties the picker request to the service
            // this app configures, not just to any live wallpaper.
            assertEquals(AppConfig.wallpaperServiceName, service.getClassName());
            // it waits for the picker's answer, then opens the store with it
            assertFalse(splash.isFinishing());
            // receiveResult delivers the picker's own intent back to the activity's result
            // handling, as if the user had set the wallpaper.
            shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(LwpStoreActivity.class.getName(), store.getComponent().getClassName());
            assertTrue(store.hasExtra("setSuccess"));
        } finally {
            // Resetting in finally keeps a failed assertion from leaving later tests in upgrade
            // mode.
            AppConfig.isUpgrading = false;
        }
    }
}
