/*
 * Implements GLSurfaceView.Renderer with empty callbacks and empty pause, resume and release
 * hooks, so no GL setup or drawing happens; the public enabled flag starts false.
 */
package com.lanranex.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EmptyRenderer implements GLSurfaceView.Renderer{



    public boolean enabled = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }


    public void pause() {

    }
    public void resume() {

    }
    public void onRelease() {

    }

}
