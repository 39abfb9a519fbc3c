/*
 * Robolectric tests that open the store through StoreHost, take its page at index 1 and follow the
 * paging of that page's list adapter. The first page gives 12 rows plus a footer. Scrolling to the
 * footer asks for the next page, and the list stops growing once the footer reads "No more
 * wallpapers". Other tests make the next page fail and retry it from the footer, and bind the
 * footer again while its request is held on a TestScheduler. One test starts offline, so the error
 * view shows and page.adapter stays null until a retry. Each step polls with waitUntil instead of
 * assuming how long loading takes.
 */
package com.garleria.widget.mul_store.lwp;

import static com.garleria.widget.mul_store.StoreHost.captions;
import static com.garleria.widget.mul_store.StoreHost.openStore;
import static com.garleria.widget.mul_store.StoreHost.page;
import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garleria.dreamstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LwpFragmentTest {

    /**
     * Calls openStore on each use, so tests do not share one store.
     */
    private static LwpFragment narutoPage() {
        return page(openStore(), 1);
    }

    /** Scrolls until the list ends: the 12 + 2 items of the two pages and the end footer. */
    private static void scrollToTheEndOfTwoPages(LwpFragment page, RecyclerView list) {
        waitUntil(() -> {
            // The last position is read again on each round, so once the second page arrives the
            // scroll goes to the new footer and asks for the page after it.
            list.scrollToPosition(page.adapter.getItemCount() - 1);
            return captions(list).contains("No more wallpapers");
        });
        assertEquals(12 + 2 + 1, page.adapter.getItemCount());
    }

    @Test
    public void showsTheFirstPageThenPagesOnAtTheEndUntilAPageIsEmpty() {
        final LwpFragment page = narutoPage();
        // 13 is the first page's 12 rows plus the footer, and the adapter may still be null when
        // polling starts.
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 13);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        assertEquals("Author : Stub", captions(list).get(0));
        assertEquals("Download", captions(list).get(2));

        scrollToTheEndOfTwoPages(page, list);
    }

    @Test
    public void aFailedNextPageIsAskedAgainOnATap() {
        final LwpFragment page = narutoPage();
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 13);
        // With this id the test expects the next-page request to fail, so the footer turns into
        // the tap-to-retry text.
        page.adapter.setNextPageId("none");
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Position 12 is the footer of the 13-item list, and bringing it into view asks for the
        // next page.
        list.scrollToPosition(12);
        waitUntil(() -> captions(list).contains("Loading failed. Tap to try again"));

        page.adapter.setNextPageId("212");
        // The retry is a click on the footer's own text view, and 15 is the 12 + 2 rows plus the
        // footer.
        list.getLayoutManager().findViewByPosition(12).findViewById(R.id.text_loading).performClick();
        waitUntil(() -> page.adapter.getItemCount() == 15);
    }

    @Test
    public void aFooterBoundAgainWhileItsPageLoadsAsksForItOnce() {
        final LwpFragment page = narutoPage();
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 13);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        TestScheduler io = new TestScheduler();
        // Io work waits on the TestScheduler until triggerActions, so the footer's page request is
        // still pending when the footer is bound again.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            list.scrollToPosition(12);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the footer is bound again (scrolled away and back) before its page has come
            page.adapter.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Runs the held work. The scroll below must still end at 12 + 2 + 1 items, which would
            // not hold if the page were appended twice.
            io.triggerActions();
        } finally {
            // Puts the real schedulers back even if a step throws, since RxJavaPlugins handlers
            // are global and would reach later tests.
            RxJavaPlugins.reset();
        }
        scrollToTheEndOfTwoPages(page, list);
    }

    @Test
    public void offlineTheErrorViewShowsAndRetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final LwpFragment page = narutoPage();
        View error = page.getView().findViewById(R.id.layout_net_exception_stub);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Nothing was loaded offline, so no adapter exists yet.
        assertNull(page.adapter);

        shadowOf(cm).setActiveNetworkInfo(network);
        page.getView().findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> page.adapter != null && page.adapter.getItemCount() == 13);
        assertEquals(View.GONE, error.getVisibility());
    }
}
