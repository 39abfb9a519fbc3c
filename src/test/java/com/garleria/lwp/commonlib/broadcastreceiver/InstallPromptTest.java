/*
 * Simulates installing packages while LwpStoreActivity is up, then counts the dialogs shown. Each
 * install broadcasts ACTION_PACKAGE_ADDED to the manifest's PackageReceiver. A package with the
 * "IS_BJF_LWP" meta-data flag off must bring no dialog. One with it on must bring a RatingDialog,
 * even when the "lwp" preferences already hold a value for that package ending in an empty pair.
 * install() registers the package, checks the resolved receiver, sends the broadcast and runs the
 * main looper, in that order.
 */
package com.garleria.lwp.commonlib.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.lwp.commonlib.commentguide.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Installing one of the series' apps brings the store's rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class InstallPromptTest {

    /**
     * series becomes the boolean meta-data flag on the installed package's application info.
     */
    private static void install(Application app, String pkg, boolean series) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("IS_BJF_LWP", series);
        // The package is registered before the broadcast, so its meta-data can be read while the
        // broadcast is handled.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // The host's part: Robolectric registers manifest receivers without their <data>, so the
        // receiver the manifest resolves for this intent gets it by name.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Checking the resolved name first makes a wrong manifest entry fail here, not later as a
        // missing dialog.
        assertEquals(PackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.sendBroadcast(added.setClassName(app, receivers.get(0).activityInfo.name));
        // Idling runs the broadcast delivery and any work it posts before the caller asserts on
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seriesInstallBringsTheRatingPrompt() {
        Application app = RuntimeEnvironment.getApplication();
        // A started store activity stays up for the whole test, so a prompt has an activity to
        // appear over.
        Robolectric.buildActivity(LwpStoreActivity.class).setup();
        install(app, "com.other.app", false);
        // getShownDialogs counts every dialog in the test, so zero proves the non-series install
        // showed nothing.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // a stored pair with an empty value is read without a crash
        app.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("com.series.lwp", "eventName&open#src&").commit();
        install(app, "com.series.lwp", true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
