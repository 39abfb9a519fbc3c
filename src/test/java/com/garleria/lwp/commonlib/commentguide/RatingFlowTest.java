package com.garleria.lwp.commonlib.commentguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J9 rate: stars, then the store page for five, a mail with the device details below. */
@RunWith(RobolectricTestRunner.class)
public class RatingFlowTest {

    private static Dialog rate(Activity activity, int stars) {
        RatingPrompter.showRatingNow(activity);
        RatingView bar = (RatingView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar);
        bar.getChildAt(stars - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        return feedback;
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerWriteAMail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        rate(activity, 5).findViewById(R.id.tv_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(new LwpPrefs(activity).getCompleteComment());

        Dialog feedback = rate(activity, 3);
        assertEquals(activity.getString(R.string.low_five_text),
                ((TextView) feedback.findViewById(R.id.tvAB)).getText().toString());
        feedback.findViewById(R.id.tv_ok).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DisplayUtils.getDeviceModel()));
        assertTrue(!feedback.isShowing());
    }
}
