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
import com.garleria.lwp.commonlib.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the privacy gate, its two links to InfoActivity, and Accept. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    private InfoActivity openInfo(PrivacyActivity privacy, int linkId) {
        Application app = RuntimeEnvironment.getApplication();
        privacy.findViewById(linkId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InfoActivity.class, started).setup().get();
    }

    @Test
    public void linksOpenInfoAndAcceptStoresTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());

        InfoActivity terms = openInfo(privacy, R.id.tv_service_content);
        assertEquals(app.getString(R.string.service_lines_content),
                ((TextView) terms.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.webview).getVisibility());

        InfoActivity policy = openInfo(privacy, R.id.tv_policy);
        WebView web = (WebView) policy.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, policy.findViewById(R.id.layout_text).getVisibility());
        assertEquals("https://policy.example/privacy/", shadowOf(web).getLastLoadedUrl());

        privacy.findViewById(R.id.btn_accept).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(LwpPrefs.getAcceptPrivacy(app));
    }
}
