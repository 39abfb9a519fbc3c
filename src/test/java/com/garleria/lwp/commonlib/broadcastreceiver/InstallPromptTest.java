package com.garleria.lwp.commonlib.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J11: Android's PACKAGE_ADDED for one of the series' apps becomes the store's install broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InstallPromptTest {

    private static void install(Application app, String pkg, boolean series) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("IS_BJF_LWP", series);
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // The host's part: Robolectric registers manifest receivers without their <data>, so the
        // receiver the manifest resolves for this intent gets it by name.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(PackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.sendBroadcast(added.setClassName(app, receivers.get(0).activityInfo.name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long installBroadcasts(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents(); System.out.println("DBG sent " + sent);
        return sent.stream().filter(i -> "bjf4_app_install".equals(i.getAction())).count();
    }

    @Test
    public void seriesInstallIsAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.other.app", false);
        assertEquals(0, installBroadcasts(app));
        install(app, "com.series.lwp", true);
        assertEquals(1, installBroadcasts(app));
    }
}
