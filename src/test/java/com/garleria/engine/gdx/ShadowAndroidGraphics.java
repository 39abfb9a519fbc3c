package com.garleria.engine.gdx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's answer to libGDX's GLES 2 check, which asks EGL (Robolectric has
 * none). Its GL thread never gets a sized surface here, so nothing else reaches EGL.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
