package com.xlive.skull.wallpaperstudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;
import com.garleria.engine.gdx.particles.WallpaperApplication;
import com.garleria.lanranex.view.BaseCustomSurface;
import com.garleria.lanranex.view.BaseGlSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The app's surfaces for the custom-surface and GL-surface wallpaper engines, which WallpaperHelper
 * reaches by reflection (a public no-argument constructor, methods taking a Context), and its libGDX
 * listener for type 10, which ListenerFactory reaches the same way.
 */
public class LwpHelper {

    public BaseCustomSurface getCustomSurface(Context context) {
        return new ColorSurface(context);
    }

    public BaseGlSurface getGlSurface(Context context) {
        return new ClearGlSurface(context);
    }

    public ApplicationListener getGdxListener(Context context) {
        return new WallpaperApplication(context);
    }

    /** Fills the wallpaper with one colour on each redraw. */
    static class ColorSurface extends BaseCustomSurface {
        ColorSurface(Context context) {
            super(context, null);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.rgb(0x1A, 0x23, 0x40));
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** Clears each GL frame to one colour. */
    static class ClearGlSurface extends BaseGlSurface {
        ClearGlSurface(Context context) {
            super(context);
        }

        @Override
        public void handleTouch(MotionEvent me) {
        }

        @Override
        public void setVisibleState(boolean visible) {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClearColor(0.1f, 0.14f, 0.25f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
