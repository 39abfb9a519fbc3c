/*
 * Pages through the "naruto" category with the WallpaperApi from WallpaperApiProvider, blocking on
 * each observable's first value. The first page must have code 200 and 12 items. Each further page
 * is asked for with the last id collected so far, until an empty page ends the loop with 14 ids.
 */
package com.garleria.widget.mul_store.data.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garleria.widget.mul_store.data.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WallpaperApiTest {

    @Test
    public void pagesFollowTheLastIdUntilAnEmptyPage() {
        Context context = RuntimeEnvironment.getApplication();
        // The common parameters are built once and sent with every page request.
        Map<String, String> params = HttpHelper.getCommonParams(context);
        WallpaperApi api = WallpaperApiProvider.getWallpaperApi();

        WallpaperBean page = api.getWallpapers("naruto", params).blockingFirst();
        assertEquals(200, page.code);
        assertEquals(12, page.datas.size());
        assertEquals("parallax", page.datas.get(1).package_type);
        List<String> ids = new ArrayList<>();
        while (!page.datas.isEmpty()) {
            for (WallpaperBean.ItemData item : page.datas) {
                ids.add(item.id);
            }
            // Trace: after the first page the last id is the twelfth, which brings "213" and
            // "214"; asking after "214" returns an empty page and the loop stops.
            page = api.getPagedWallpapers("naruto", ids.get(ids.size() - 1), params).blockingFirst();
        }
        assertEquals(14, ids.size());
        assertEquals("213", ids.get(12));
        assertEquals("214", ids.get(13));
    }
}
