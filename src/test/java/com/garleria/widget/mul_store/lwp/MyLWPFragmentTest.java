/*
 * A paper and its preview are laid out on storage the way a download leaves them, the store is set
 * up, and the DownloadActivity list is read row by row. The test checks which row carries the
 * in-use mark and waits for each preview to load. It then taps the newest paper and checks that
 * the chooser targets GdxWallpaperService and that the paper's path is stored as the current one.
 * Recreating the screen must not add a second MyLWPFragment.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.startedForResult;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.engine.gdx.GdxWallpaperService;
import com.garleria.widget.mul_store.activity.DownloadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The downloaded list shows the papers on storage, marks the one in use and applies a tapped one. */
public class MyLWPFragmentTest extends StoreScreenTest {

    /** A paper and its preview where a download leaves them: livePaperDir/category/package/. */
    static File downloaded(String category, String pkg, String type, String preview, long modified) throws IOException {
        File dir = new File(AppConfig.livePaperDir, category + "/" + pkg);
        dir.mkdirs();
        // The preview is a copy of the particle/dot.png asset, named package plus suffix. It
        // replaces any copy an earlier test left.
        try (InputStream picture = RuntimeEnvironment.getApplication().getAssets().open("particle/dot.png")) {
            Files.copy(picture, new File(dir, pkg + preview).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The paper itself is an empty file. The test sets only its name and modified time.
        File paper = new File(dir, pkg + "." + type);
        paper.createNewFile();
        // The times of 1,000,000 and 2,000,000 ms used below put the naruto video before the
        // narutohd paper.
        paper.setLastModified(modified);
        return paper;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling the main looper lets the row be laid out; without it findViewByPosition can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsThePapersOnStorageMarksTheOneInUseAndAppliesATappedOne() throws Exception {
        File video = downloaded("naruto", "scroll01", "mp4", ".jpg", 1_000_000L);
        downloaded("narutohd", "leaf01", "hd", ".webp", 2_000_000L);
        // Marks the video as the one in use, so its row at position 0 shows img_subscript.
        LwpPrefs.setCurrentVideo(app, video.getPath());
        // The store is set up before the downloads screen, and StoreScreenTest closes it after the
        // test.
        host.setup();

        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity downloads = screen.get();
        RecyclerView list = downloads.findViewById(R.id.recycler_view);
        // one paper in each category folder, oldest first (the category list repeats across tests)
        int count = AppConfig.installedPackages.size();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_subscript).getVisibility());
        // each row's preview becomes the downloaded picture (Glide's drawable, not the placeholder)
        for (int position : new int[]{0, count - 1}) {
            waitUntil(() -> {
                Drawable preview = ((ImageView) row(list, position).findViewById(R.id.img_widget)).getDrawable();
                return preview != null && !(preview instanceof BitmapDrawable);
            });
        }
        // The last row is the newer hd paper, which is not in use, so it shows no mark.
        View hd = row(list, count - 1);
        assertEquals(View.GONE, hd.findViewById(R.id.img_subscript).getVisibility());

        hd.performClick();
        ShadowActivity.IntentForResult picker = startedForResult(downloads, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(GdxWallpaperService.class.getName(), picker.intent
                .<ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName());
        // The stored path is relative: category folder, package folder, then the package name with
        // .hd.
        assertEquals(".livepaper/narutohd/leaf01/leaf01.hd", LwpPrefs.getCurrentWater(app));

        // turned: the restored list stays the only one
        assertEquals(1, screen.recreate().get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MyLWPFragment).count());
    }
}
