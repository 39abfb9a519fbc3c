/*
 * Drives the store from a tap to a running wallpaper for three paper types, then an ad row.
 * FileDownloader's separate-process service is created and bound by hand. tap() waits for a page's
 * rows, clicks one and returns the picker request the store started. Each case checks the files
 * under AppConfig.livePaperDir, the service class the picker names and the stored settings, then
 * starts that service through GlTestSupport. The cases share one store and run in order; the hd
 * tap changes AppConfig.wallpaperType.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.startedForResult;
import static com.garleria.widget.mul_store.StoreHost.storeOf;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.engine.gdx.GdxWallpaperService;
import com.garleria.lanranex.GlTestSupport;
import com.garleria.lanranex.wallpaper.BaseWallpaper;
import com.garleria.lanranex.wallpaper.VideoWallpaper;
import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.widget.mul_store.fragment.StoreFragment;
import com.lanranex.renderer.ParallaxRenderer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A tap in the store downloads the paper, stores it by type and asks for the wallpaper service. */
public class DownloadApplyTest extends StoreScreenTest {
    /**
     * Assigned before tap() is first called, since tap() looks for the picker request on this
     * activity.
     */
    private LwpStoreActivity store;

    private ShadowActivity.IntentForResult tap(LwpFragment page, int position) {
        // Waiting until the count passes the position means that row can be laid out;
        // findViewByPosition returns null for a row that is not.
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() > position);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.item_root_layout).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(store, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // A request started from a support-library fragment carries the fragment's index above the
        // low 16 bits, so masking leaves the store's own code 3.
        assertEquals(3, picker.requestCode & 0xffff);
        return picker;
    }

    private static String service(ShadowActivity.IntentForResult picker) {
        return picker.intent.<ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName();
    }

    @Test
    public void tappedPapersDownloadAndOpenThePickerForTheirService() throws Exception {
        // Android creates and binds FileDownloader's service as the manifest declares it
        ComponentName downloads = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        // The lookup throws NameNotFoundException unless the manifest declares the service.
        app.getPackageManager().getServiceInfo(downloads, 0);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Binding that component now returns this service's binder, so downloads run inside the
        // test process.
        shadowOf(app).setComponentNameAndServiceForBindService(downloads, service.onBind(new Intent().setComponent(downloads)));
        store = host.setup().get();
        StoreFragment stores = storeOf(store);
        LwpFragment naruto = page(stores, 1);

        // video: preview and paper downloaded, stored as the current video, which VideoWallpaper plays
        ShadowActivity.IntentForResult picker = tap(naruto, 0);
        // A video paper is stored as category/name, here naruto/scroll01, with its jpg preview and
        // mp4 side by side.
        File dir = new File(AppConfig.livePaperDir, "naruto/scroll01");
        assertTrue(new File(dir, "scroll01.jpg").isFile());
        String video = new File(dir, "scroll01.mp4").getPath();
        assertTrue(new File(video).isFile());
        assertEquals(VideoWallpaper.class.getName(), service(picker));
        assertEquals(video, LwpPrefs.getCurrentVideo(app));
        // Gives the video a 1000 ms duration and no preparation delay, so the player can prepare
        // and start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the wallpaper engine's player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The engine is started with the current wallpaper type; its first player must use the
        // stored video and be playing.
        GlTestSupport.start(VideoWallpaper.class, AppConfig.wallpaperType, null);
        assertEquals(DataSource.toDataSource(video), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        // parallax: the zip unpacked beside it, its three layers drawn by BaseWallpaper's renderer
        assertEquals(BaseWallpaper.class.getName(), service(tap(naruto, 1)));
        // The zip is unpacked into a folder with the .parallax suffix; LwpConfig's layer paths
        // point at files inside it, 1.png.webp first.
        File layers = new File(AppConfig.livePaperDir, "naruto/layers01/layers01.parallax");
        assertEquals(new File(layers, "1.png.webp").getPath(), LwpConfig.layer1Path);
        assertTrue(new File(LwpConfig.layer3Path).isFile());
        Object engine = GlTestSupport.start(BaseWallpaper.class, AppConfig.wallpaperType, null);
        // The engine's plainRenderer field is read directly; drawing one frame must give three
        // entries, one per layer.
        assertEquals(3, GlTestSupport.drawFrame((ParallaxRenderer) GlTestSupport.field(engine, "plainRenderer")).size());

        // hd: the picture kept from ".livepaper" on, for GdxWallpaperService's type 8
        assertEquals(GdxWallpaperService.class.getName(), service(tap(page(stores, 0), 0)));
        assertEquals(8, AppConfig.wallpaperType);
        // The current water path is stored relative to the ".livepaper" folder, while the file
        // itself sits under AppConfig.livePaperDir.
        assertEquals(".livepaper/narutohd/leaf01/leaf01.hd", LwpPrefs.getCurrentWater(app));
        assertTrue(new File(AppConfig.livePaperDir, "narutohd/leaf01/leaf01.hd").isFile());

        // an ad opens its download page
        shadowOf(app).clearNextStartedActivities();
        // Clears the started-activity queue first, so the ad row's intent is the next one read.
        RecyclerView list = naruto.getView().findViewById(R.id.recycler_view);
        // Row 2 on the naruto page is an ad; its click must start a market URI for the promoted
        // package, not the picker.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.item_root_layout).performClick();
        assertEquals("market://details?id=com.example.wallpaper.ocean", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
