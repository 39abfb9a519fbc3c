package com.garleria.widget.mul_store.lwp;

import android.app.Application;

import com.garleria.lwp.commonlib.activity.LwpStoreActivity;
import com.garleria.widget.mul_store.ShadowWallpapers;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Tests that apply papers from the store screen (LwpStoreActivity), closed after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpapers.class)
public abstract class StoreScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ActivityController<LwpStoreActivity> host = Robolectric.buildActivity(LwpStoreActivity.class);

    @After
    public void closeStore() {
        // the store unregisters from the event bus, which outlives each test
        host.pause().stop().destroy();
    }
}
