/*
 * Two tests place a theme grid fragment in a bare FragmentActivity and drive it by polling the
 * adapter count. The launcher test installs one theme package so the grid must leave it out. It
 * then scrolls to the footer twice until the footer reads the no_more string. The keyboard test
 * starts offline and checks that a retry keeps the error view while still offline. It then
 * restores the network and retries until the themes load.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.fragment.StoreBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme grids from the theme store, installed themes hidden, paging, offline retry. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private static <T extends StoreBaseFragment> T show(FragmentActivity activity, T grid) {
        // commitNow adds the grid at once, so getView() works as soon as show returns. The visible
        // hint is set only after that.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        grid.setUserVisibleHint(true);
        return grid;
    }

    private static String footer(StoreBaseFragment grid) {
        RecyclerView list = grid.getView().findViewById(R.id.recycler_view);
        // Reads the last attached child, which after a scroll to the end is the footer. A theme
        // row has no text_loading and gives "", so waitUntil keeps polling.
        View last = list.getChildAt(list.getChildCount() - 1);
        TextView text = last.findViewById(R.id.text_loading);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void launcherThemesPageToTheEndWithoutInstalledOnes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        // This package is installed, so its theme must not appear among the 22 served.
        installed.packageName = "com.example.launcher.theme02";
        shadowOf(activity.getPackageManager()).installPackage(installed);

        LauncherFragment grid = show(activity, new LauncherFragment());
        // 22 launcher themes on the server, one installed: 19 + 2 after the next page.
        waitUntil(() -> grid.adapter.getItemCount() == 20);
        RecyclerView list = grid.getView().findViewById(R.id.recycler_view);
        // Position 19 is the footer after 19 rows, and showing it asks for the next page. After
        // that page, 21 is the new footer.
        list.scrollToPosition(19);
        waitUntil(() -> grid.adapter.getItemCount() == 22);
        list.scrollToPosition(21);
        String noMore = activity.getString(R.string.no_more);
        waitUntil(() -> noMore.equals(footer(grid)));
    }

    @Test
    public void offlineKeyboardGridRetries() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        KeyboradFragment grid = show(activity, new KeyboradFragment());
        View error = grid.getView().findViewById(R.id.layout_net_exception_stub);
        View retry = grid.getView().findViewById(R.id.btn_retry);
        assertTrue(error.isShown());
        retry.performClick();
        // Still offline, so the retry leaves the error view up.
        assertTrue(error.isShown());

        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        // three keyboard themes, then the loading row
        waitUntil(() -> grid.adapter.getItemCount() == 4);
        assertFalse(error.isShown());
    }
}
