/*
 * Drives a whole app start under Robolectric with native graphics on a 360x640 dp hdpi screen. The
 * package manager's launch intent names the launcher activity. That activity is built, must finish
 * after one request for four permissions, and hands on an intent for LwpStoreActivity. That intent
 * builds the store, whose first fragment is the StoreFragment pager. StoreHost.waitUntil then runs
 * the main looper until page 1 has more than one row and its first preview has loaded. The test
 * prints and checks the title and first caption, then draws the decor view to a PNG.
 */
package com.garleria.lwp.commonlib.activity;

import static com.garleria.widget.mul_store.StoreHost.captions;
import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.fragment.StoreFragment;
import com.garleria.widget.mul_store.lwp.LwpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: opens the launcher activity as Android would, follows it to the store,
 * lets the shown category load from the wallpaper server, prints the screen and saves its picture
 * as target/store.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest {

    @Test
    public void theLauncherActivityOpensTheStoreWithItsFirstCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found from the manifest rather than named, so the test follows whichever
        // activity the manifest marks for launching.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // Passing the launch intent gives the activity the same action and category Android would
        // deliver on a real start.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash.isFinishing());
        // getLastRequestedPermission holds only the latest request, so all four permissions must
        // be asked for in a single call.
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LwpStoreActivity.class.getName(), next.getComponent().getClassName());

        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class, next).setup().get();
        // Index 0 assumes the pager is the first fragment the store activity adds.
        StoreFragment storeFragment = (StoreFragment) store.getSupportFragmentManager().getFragments().get(0);
        // The pager's view is created on the main looper after setup, so page() cannot reach the
        // ViewPager until this holds.
        waitUntil(() -> storeFragment.getView() != null);
        LwpFragment shown = page(storeFragment, 1);
        // More than one item means the server's first page has been bound, not just a single
        // initial row.
        waitUntil(() -> shown.adapter != null && shown.adapter.getItemCount() > 1);
        RecyclerView list = shown.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> {
            // the placeholder is a plain bitmap drawable, the loaded preview Glide's own
            Drawable preview = ((ImageView) list.getChildAt(0).findViewById(R.id.img_widget)).getDrawable();
            return preview != null && !(preview instanceof BitmapDrawable);
        });

        List<String> tabs = new ArrayList<>();
        ViewGroup tabBar = store.findViewById(R.id.ntb_horizontal);
        // Each child of the tab bar is read as a TextView, one per category tab, in on-screen
        // order.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabs.add(((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        String title = ((TextView) store.findViewById(com.garleria.lwp.commonlib.R.id.tv_title))
                .getText().toString();
        // The printout is for reading the screen in the test log; only the title and first caption
        // are asserted.
        System.out.println("Title: " + title + "\nTabs: " + tabs + "\nItems: " + captions(list));
        assertEquals("Live Wallpaper", title);
        assertEquals("Author : Stub", captions(list).get(0));

        View screen = store.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: at hdpi's 1.5 scale, 360x640 dp gives
        // 540x960 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture)); // Glide's cross-fade starts at a first draw
        // One simulated second on the main looper lets the cross-fade begun by the first draw
        // finish, so the second draw captures the final preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the picture lands in target when tests
        // run from the module root.
        try (FileOutputStream out = new FileOutputStream("target/store.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
