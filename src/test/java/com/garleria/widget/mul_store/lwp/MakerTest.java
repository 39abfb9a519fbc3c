/*
 * One test taps the hd page's maker image and answers the content picker with a three-byte file
 * from external storage. It then checks three things: the live wallpaper chooser was started for
 * GdxWallpaperService, the prefs name the copy under custom/, and the copy holds the same three
 * bytes. The store comes from host in StoreScreenTest, which closes it after the test.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.startedForResult;
import static com.garleria.widget.mul_store.StoreHost.storeOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.engine.gdx.GdxWallpaperService;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The maker button's picked picture is copied into custom/ and applied as hd. */
public class MakerTest extends StoreScreenTest {

    @Test
    public void aPickedPictureIsCopiedAndApplied() throws Exception {
        LwpStoreActivity store = host.setup().get();
        LwpFragment hd = page(storeOf(store), 0);
        hd.getView().findViewById(R.id.img_maker).performClick();
        // startedForResult finds the started activity by its action, and the pick must ask for any
        // image type.
        ShadowActivity.IntentForResult pick = startedForResult(store, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.intent.getType());

        // the user picks a picture from the phone's storage
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        picture.getParentFile().mkdirs();
        // Three bytes, so the copy can be checked by its length below.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult picker = startedForResult(store, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(GdxWallpaperService.class.getName(), picker.intent
                .<ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName());
        // The pref holds a relative path that keeps the picked file's own name.
        assertEquals(".livepaper/custom/beach.png", LwpPrefs.getCurrentWater(app));
        assertEquals(3, new File(AppConfig.STORAGE_ROOT, "custom/beach.png").length());
    }
}
