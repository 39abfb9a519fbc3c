/*
 * Opens the store activity and clicks each item in its navigation drawer header, checking the
 * activity each one starts. tap clicks an item and returns the next queued activity intent. rate
 * opens the rating dialog, clicks a star, and waits for the feedback dialog that follows. A
 * five-star rating leads to the market page, and a three-star rating leads to mail; share,
 * feedback, contribution, privacy and terms are each checked in turn.
 */
package com.garleria.lwp.commonlib;

import static com.garleria.lwp.commonlib.PrivacyGateTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.activity.InfoActivity;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.lwp.commonlib.commentguide.FeedbackDialog;
import com.garleria.lwp.commonlib.commentguide.RatingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The drawer's rate, share, feedback, contribution, privacy and terms reach their targets. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private View header;

    /**
     * Returns null if the click started no activity, which makes the next assertion fail on that
     * item.
     */
    private Intent tap(int id) {
        header.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Star n is the header's rating bar child at index n − 1, so rate(5) clicks child 4. The 500
     * ms idle lets the feedback dialog appear before it is read.
     */
    private Dialog rate(int stars) {
        header.findViewById(R.id.rating_layout).performClick();
        RatingView bar = (RatingView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar);
        bar.getChildAt(stars - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        return feedback;
    }

    @Test
    public void drawerItemsOpenTheirTargets() {
        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        header = ((NavigationView) store.findViewById(R.id.nav_view)).getHeaderView(0);
        // Drops the activities that setup itself started, so the queue then holds only what the
        // drawer clicks start.
        shadowOf(app).clearNextStartedActivities();

        // With five stars, OK opens the market page for this package and records that a comment
        // was made.
        rate(5).findViewById(R.id.tv_ok).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(new LwpPrefs(app).getCompleteComment());

        // With three stars, the dialog shows the low-rating text, and OK sends mail instead, then
        // closes the dialog.
        Dialog feedback = rate(3);
        assertEquals(app.getString(R.string.low_five_text),
                ((TextView) feedback.findViewById(R.id.tvAB)).getText().toString());
        feedback.findViewById(R.id.tv_ok).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must carry the device model so the feedback can be traced to a device.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DisplayUtils.getDeviceModel()));
        assertFalse(feedback.isShowing());

        Intent share = tap(R.id.share_layout);
        // Share wraps a send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(app.getString(R.string.share_url) + app.getPackageName()));
        assertEquals("mailto:" + app.getString(R.string.email), tap(R.id.feedback_layout).getDataString());
        assertEquals("mailto:" + app.getString(R.string.email), tap(R.id.contribution_layout).getDataString());

        header.findViewById(R.id.privacy_layout).performClick();
        // started skips other queued activities until it finds InfoActivity; privacy passes its
        // type as an int extra.
        assertEquals(2, started(app, InfoActivity.class).getIntExtra("type", 0));
        header.findViewById(R.id.service_layout).performClick();
        // Terms pass their text as the content extra rather than as a type.
        Intent terms = started(app, InfoActivity.class);
        assertEquals(app.getString(R.string.service_lines_content), terms.getStringExtra("content"));
    }
}
