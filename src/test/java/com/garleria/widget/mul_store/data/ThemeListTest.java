/*
 * Fetches theme pages through HttpHelper, waits on a latch for the asynchronous callback and
 * parses the body with ThemeListParser. Store type 1 pages launcher themes: offset 0 gives 20,
 * offset 20 gives 2, and offset 40 an empty page, which ends the list. Store type 2 gives keyboard
 * themes. There, an installed package matching an item's real package name drops that item from
 * what a user would see.
 */
package com.garleria.widget.mul_store.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garleria.widget.mul_store.utils.WallpaperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherThemesComePageByPageUntilAnEmptyPage() throws InterruptedException {
        ArrayList<ItemData> first = fetch(1, 0);
        assertEquals(20, first.size());
        assertEquals("Launcher theme 1", first.get(0).getName());
        // Promotion image URLs are built on the base URL passed in as the "theme.store.url" system
        // property.
        assertTrue(first.get(0).getPromotionImage().startsWith(System.getProperty("theme.store.url")));
        assertEquals(2, fetch(1, 20).size());
        assertEquals(0, fetch(1, 40).size());
    }

    @Test
    public void installedKeyboardThemeIsKnownByItsRealPackage() throws InterruptedException {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.keyboard.theme02";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(context.getPackageManager()).installPackage(installed);

        List<String> shown = new ArrayList<>();
        for (ItemData item : fetch(2, 0)) {
            // Filtering on getRealPackageName means installing com.example.keyboard.theme02 leaves
            // only themes 1 and 3.
            if (!WallpaperUtils.isPackageInstalled(context, item.getRealPackageName())) {
                shown.add(item.getName());
            }
        }
        assertEquals(List.of("Keyboard theme 1", "Keyboard theme 3"), shown);
    }

    private ArrayList<ItemData> fetch(int storeType, int offset) throws InterruptedException {
        final String[] json = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The store type and offset go into the URL. The callback may run on another thread, so
        // the body is handed back through the array and the latch.
        HttpHelper.fetchAsync(HttpHelper.buildWaterfallUrl(storeType, offset, context), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                json[0] = body;
                done.countDown();
            }

            @Override
            public void onError() {
                // An error still releases the latch so the wait ends; json[0] then stays null.
                done.countDown();
            }
        });
        // Fails the test if neither callback runs within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new ThemeListParser(json[0], 1).parseThemes(context, 20, false);
    }
}
