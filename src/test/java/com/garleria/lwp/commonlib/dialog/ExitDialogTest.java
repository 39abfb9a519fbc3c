/*
 * Drives LwpStoreActivity's Back handling. The test waits for the exit item fetched at launch,
 * seen as LwpPrefs.getDiversionIndex reaching 1. The first Back must show a DiversionDialog whose
 * download button opens a market link. The second press must close it without finishing the
 * activity. The third must finish it, with only one dialog shown in all.
 */
package com.garleria.lwp.commonlib.dialog;

import static com.garleria.widget.mul_store.StoreHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.R;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch fetches the exit item; Back shows it once; its button opens its download page. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backOffersTheExitItemOnce() {
        Application app = RuntimeEnvironment.getApplication();
        LwpStoreActivity store = Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
        // the fetched list's next index is stored once the item is in
        waitUntil(() -> LwpPrefs.getDiversionIndex(app) == 1);
        // Clearing the started-activity queue drops anything the launch started, so the next one
        // read is the download button's.
        shadowOf(app).clearNextStartedActivities();

        store.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DiversionDialog && exit.isShowing());
        exit.findViewById(R.id.btn_download).performClick();
        assertEquals("market://details?id=com.example.wallpaper.forest",
                shadowOf(app).getNextStartedActivity().getDataString());

        // With the dialog up, this press must dismiss it rather than leave the store.
        store.onBackPressed();
        assertFalse(exit.isShowing() || store.isFinishing());
        store.onBackPressed();
        assertTrue(store.isFinishing());
        // The shown-dialog list spans the whole test, so a total of 1 proves the later presses
        // never showed the dialog again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
