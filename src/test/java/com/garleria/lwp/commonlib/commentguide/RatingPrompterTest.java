/*
 * Exercises RatingPrompter.showRatingIfDue on a plain Activity. It counts every dialog shown so
 * far through ShadowDialog, and uses LwpPrefs to move the last-shown time and set the completion
 * flag. The default locale decides country eligibility, so each test sets it, and the @After
 * method restores the one captured when the instance was made.
 */
package com.garleria.lwp.commonlib.commentguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;

import com.garleria.dreamutils.LwpPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The automatic prompt's rules: two days apart, not in excluded countries, never after completion. */
@RunWith(RobolectricTestRunner.class)
public class RatingPrompterTest {
    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns the running total for the whole test, not for this call, so an unchanged total means
     * no prompt appeared.
     */
    private static int shownAfterPrompt(Activity activity) {
        RatingPrompter.showRatingIfDue(activity, "install");
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void promptKeepsItsSpacingAndStopsWhenComplete() {
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LwpPrefs prefs = new LwpPrefs(activity);

        assertEquals(1, shownAfterPrompt(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertEquals(1, prefs.getDialogShowCount());
        // An immediate second call falls inside the spacing, so the total stays at 1.
        assertEquals(1, shownAfterPrompt(activity));

        // One minute short of two days (172,800,000 − 60,000 ms before now) is still too soon, so
        // the total stays at 1.
        prefs.setLastShowDialog(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY * 2 + 60000);
        assertEquals(1, shownAfterPrompt(activity));
        // Exactly two days back meets the spacing, so the second prompt appears and the stored
        // show count follows it to 2.
        prefs.setLastShowDialog(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY * 2);
        assertEquals(2, shownAfterPrompt(activity));
        assertEquals(2, prefs.getDialogShowCount());

        // Moving the last show to 0 satisfies the spacing, so only the completion flag can hold
        // back a third prompt.
        prefs.setLastShowDialog(0);
        prefs.setCompleteComment(true);
        assertEquals(2, shownAfterPrompt(activity));
    }

    @Test
    public void excludedCountriesNeverSeeThePrompt() {
        // Setting the region to IN makes the country ineligible, so not even a first prompt
        // appears.
        Locale.setDefault(new Locale("en", "IN"));
        assertFalse(RatingPrompter.isCountryEligible());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, shownAfterPrompt(activity));
    }
}
