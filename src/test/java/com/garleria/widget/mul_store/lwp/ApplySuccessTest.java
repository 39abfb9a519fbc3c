/*
 * Follows a live wallpaper from tap to success screen. The test seeds a downloaded naruto paper
 * and two promos in PrefsCache, enables the success screen in LwpPrefs, and builds the store from
 * StoreScreenTest's host. Tapping the first row of page 1 starts the live-wallpaper picker for a
 * result. The test stands in for the user: it sets the wallpaper through the shadowed
 * WallpaperManager and returns RESULT_OK. The store must then start ApplySuccessActivityForAd,
 * which shows the first promo and leaves only the second in the cache.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.startedForResult;
import static com.garleria.widget.mul_store.StoreHost.storeOf;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;
import com.garleria.widget.mul_store.utils.PrefsCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Once the picker has set the wallpaper, the success screen shows the next stored promo. */
public class ApplySuccessTest extends StoreScreenTest {

    @Test
    public void aSetWallpaperOpensTheSuccessScreenWithTheNextPromo() throws Exception {
        // Seeds the naruto paper scroll01 as already downloaded before the store is built.
        MyLWPFragmentTest.downloaded("naruto", "scroll01", "mp4", ".jpg", 1_000_000L);
        // The first promo, id 7, has a title and content; the second, id 8, only a title.
        PrefsCache.setTopWidgetData(app, "[{\"id\":7,\"packageName\":\"com.example.wallpaper.ocean\",\"title\":\"Ocean\","
                + "\"content\":\"Waves all day\"},{\"id\":8,\"packageName\":\"com.example.wallpaper.forest\",\"title\":\"Forest\"}]");
        LwpPrefs.setShowApplySuccessStatus(app, true);
        // Built after the seeding above, so the store reads the promos and the success-screen
        // setting at startup.
        LwpStoreActivity store = host.setup().get();
        LwpFragment naruto = page(storeOf(store), 1);
        waitUntil(() -> naruto.adapter != null && naruto.adapter.getItemCount() > 1);
        RecyclerView list = naruto.getView().findViewById(R.id.recycler_view);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_root_layout).performClick();

        // the system's picker: the user sets the wallpaper and comes back
        ShadowActivity.IntentForResult picker = startedForResult(store, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The shadow records a WallpaperInfo for the running application, so getWallpaperInfo then
        // reports this app's service as the live wallpaper.
        WallpaperManager.getInstance(app).setWallpaperComponent(
                picker.intent.<ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Empties the queue so the next started activity read is the one triggered by the picker's
        // result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(store).receiveResult(picker.intent, Activity.RESULT_OK, null);

        Intent success = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplySuccessActivityForAd.class.getName(), success.getComponent().getClassName());
        ApplySuccessActivityForAd screen = Robolectric.buildActivity(ApplySuccessActivityForAd.class, success).setup().get();
        assertEquals("Ocean", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Waves all day", ((TextView) screen.findViewById(R.id.text_content)).getText().toString());
        // The shown promo, id 7, is taken off the list, so the cache now starts with id 8.
        assertTrue(PrefsCache.getTopWidgetData(app).startsWith("[{\"id\":8,"));

        // This button must finish the success screen.
        screen.findViewById(R.id.bt_go_to_ad).performClick();
        assertTrue(screen.isFinishing());
    }
}
