/*
 * Builds LwpStoreActivity under a shadow for the wallpaper store and checks its layout, its pages
 * and its launch flow. One test checks the toolbar title, the six drawer items, and the pager: one
 * page per installed package, then more apps, then downloaded. The others set AppConfig.launchMode
 * to compare the launch flow. Modes 0 and 1 hide the loading at once when the ad fills nothing and
 * ask for storage permission once each time. Mode 2 keeps the loading for eight seconds.
 */
package com.garleria.lwp.commonlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.event.ChooseWallpaperEvent;
import com.garleria.lwp.commonlib.R;
import com.garleria.widget.mul_store.ShadowWallpapers;
import com.garleria.widget.mul_store.StoreHost;
import com.garleria.widget.mul_store.lwp.LwpFragment;
import com.garleria.widget.mul_store.lwp.MoreAppsFragment;
import com.garleria.widget.mul_store.lwp.MyLWPFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpapers.class)
public class LwpStoreActivityTest {

    /**
     * launchMode is a static that outlives the test, so it is set back to 1, the value the
     * application sets at start.
     */
    @After
    public void backToAdMob() {
        AppConfig.launchMode = 1;
    }

    private static LwpStoreActivity openStore() {
        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        // Runs the work the activity posts during setup before any check reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    @Test
    public void theStoreHasItsToolbarDrawerAndOnePagePerCategoryThenMoreAppsAndDownloaded() {
        LwpStoreActivity store = openStore();
        assertEquals("Live Wallpaper", ((TextView) store.findViewById(R.id.tv_title)).getText().toString());
        View header = ((NavigationView) store.findViewById(R.id.nav_view)).getHeaderView(0);
        for (int id : new int[]{R.id.rating_layout, R.id.share_layout, R.id.feedback_layout,
                R.id.contribution_layout, R.id.privacy_layout, R.id.service_layout}) {
            assertNotNull(header.findViewById(id));
        }

        ViewPager pager = store.findViewById(com.garleria.dreamstore.R.id.vp_store);
        int categories = AppConfig.installedPackages.size();
        // Two installed packages give 4 pages: LwpFragment at 0, MoreAppsFragment at 2 and
        // MyLWPFragment at 3. These match the four tab titles below.
        assertEquals(categories + 2, pager.getAdapter().getCount());
        ViewGroup tabs = store.findViewById(com.garleria.dreamstore.R.id.ntb_horizontal);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("HD", "Video", "More apps", "Downloaded"), titles);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(LwpFragment.class, pages.getItem(0).getClass());
        assertEquals(MoreAppsFragment.class, pages.getItem(categories).getClass());
        assertEquals(MyLWPFragment.class, pages.getItem(categories + 1).getClass());
    }

    @Test
    public void eitherAdHelperOnNoFillHidesTheLoadingAndAsksForPermissions() {
        for (int mode : new int[]{0, 1}) {
            AppConfig.launchMode = mode;
            // Toasts are counted from zero for each mode, so the counts below hold for both
            // passes.
            ShadowToast.reset();
            LwpStoreActivity store = openStore();
            // With no ad fill under Robolectric, the loading layer is already hidden after setup.
            assertEquals(View.GONE, store.findViewById(R.id.ll_open_loading_layout).getVisibility());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(store).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(store.getString(com.garleria.dreamstore.R.string.permissionToast),
                    ShadowToast.getTextOfLatestToast());
            // the flow goes on once: not again when the select-wallpaper ad's preload fails
            assertEquals(1, ShadowToast.shownToastCount());
            // a chosen paper while that ad is not loaded goes on once too
            store.onEvent(new ChooseWallpaperEvent(StoreHost.storeOf(store), store.getPackageName(), "/p.mp4", 3));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void withNoAdHelperTheLoadingHidesAfterEightSeconds() {
        // Mode 2 uses no ad helper, so only the eight-second delay on the main looper hides the
        // loading.
        AppConfig.launchMode = 2;
        LwpStoreActivity store = openStore();
        View loading = store.findViewById(R.id.ll_open_loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, loading.getVisibility());
    }
}
