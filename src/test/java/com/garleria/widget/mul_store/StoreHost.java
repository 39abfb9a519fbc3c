package com.garleria.widget.mul_store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.fragment.StoreFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test help: the store's pager in an activity, and waiting on the main looper for the server. */
public final class StoreHost {

    public static StoreFragment openStore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoreFragment store = new StoreFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return store;
    }

    /** The pager of a store screen (LwpStoreActivity) that is up. */
    public static StoreFragment storeOf(FragmentActivity store) {
        return (StoreFragment) store.getSupportFragmentManager().findFragmentById(R.id.lwp_layout);
    }

    /** Runs the main looper until the activity (or a fragment of it) asks for a result with this action. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(next.intent.getAction())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(StoreFragment store, int index) {
        ViewPager pager = store.getView().findViewById(R.id.vp_store);
        return (T) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Runs the main looper (its clock too) until done, for at most 15 s of real time. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The captions of the list's rows as laid out; the footer gives its own text. */
    public static List<String> captions(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text_desc);
            if (text == null) text = row.findViewById(R.id.text_loading);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private StoreHost() {
    }
}
