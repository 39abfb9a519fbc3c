/*
 * One Robolectric test opens the store and takes the page at the index equal to the size of
 * AppConfig.installedPackages. It waits until that page's list shows each served app except this
 * one, followed by the end footer.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.captions;
import static com.garleria.widget.mul_store.StoreHost.openStore;
import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsFragmentTest {

    @Test
    public void listsTheServedAppsButThisOne() {
        final MoreAppsFragment page = page(openStore(), AppConfig.installedPackages.size());
        // four apps served, one of them this app: three rows and the footer
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 4);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> captions(list).contains("No more wallpapers"));
        // Each of the three rows shows its Download caption, and the footer comes last.
        assertEquals(Arrays.asList("Download", "Download", "Download", "No more wallpapers"), captions(list));
    }
}
