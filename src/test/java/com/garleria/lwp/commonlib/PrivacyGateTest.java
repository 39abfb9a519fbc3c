/*
 * Opens the store for the first time and follows the PrivacyActivity it starts. The test checks
 * that back cannot close the gate. Its terms link opens InfoActivity with plain text, and its
 * policy link opens InfoActivity with a web view. Accept finishes the gate and stores the choice.
 * started is shared with DrawerActionsTest to find one activity among the several the store
 * queues.
 */
package com.garleria.lwp.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.activity.InfoActivity;
import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.lwp.commonlib.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy gate over the store on first launch, its two links to InfoActivity, and Accept. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    /** The next activity started for cls, past others (the store also asks for permissions). */
    static Intent started(Application app, Class<?> cls) {
        // Each call takes an intent off the queue, so the intents skipped here are gone for later
        // calls. Implicit intents, which have no component, are passed over.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        // The queue ran out before the class was found.
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private InfoActivity openInfo(PrivacyActivity privacy, int linkId) {
        privacy.findViewById(linkId).performClick();
        Intent started = started(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // The intent the link produced is fed back in, so InfoActivity is built exactly as that
        // link would launch it.
        return Robolectric.buildActivity(InfoActivity.class, started).setup().get();
    }

    @Test
    public void linksOpenInfoAndAcceptStoresTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LwpStoreActivity.class).setup();
        Intent gate = started(app, PrivacyActivity.class);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, gate).setup().get();

        // Back must not finish the gate, so the store stays blocked until the user accepts.
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());

        // The terms link shows its text and hides the web view.
        InfoActivity terms = openInfo(privacy, R.id.tv_service_content);
        assertEquals(app.getString(R.string.service_lines_content),
                ((TextView) terms.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.webview).getVisibility());

        // The policy link does the opposite: it shows the web view with a loaded page and hides
        // the text layout.
        InfoActivity policy = openInfo(privacy, R.id.tv_policy);
        WebView web = (WebView) policy.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, policy.findViewById(R.id.layout_text).getVisibility());
        assertEquals("https://policy.example/privacy/", shadowOf(web).getLastLoadedUrl());

        privacy.findViewById(R.id.btn_accept).performClick();
        // Accept finishes the gate and saves the acceptance to LwpPrefs.
        assertTrue(privacy.isFinishing());
        assertTrue(LwpPrefs.getAcceptPrivacy(app));
    }
}
