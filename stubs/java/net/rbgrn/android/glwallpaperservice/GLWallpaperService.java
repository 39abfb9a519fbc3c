// Stand-in for GLWallpaperService (net.rbgrn.android.glwallpaperservice, not served): the GPU is not
// rebuilt here. A GLEngine keeps its renderer and drives it as a GL surface would, on the engine's
// thread with a GL10 that draws nothing: surface created and changed, then a frame about every 16 ms
// while the surface exists, the engine is visible and the render mode is continuous. Visibility
// changes call the engine's onResume / onPause hooks.
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unlike the library, which gives each engine its own GL thread with a real EGL context, every
 * renderer call here runs through the Handler of the thread that built the engine.
 */
public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        private final Handler handler = new Handler();
        /**
         * For any return type other than boolean or int, including strings, the proxy gives null.
         */
        private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class[]{GL10.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        return null;
                    }
                });
        private GLSurfaceView.Renderer renderer;
        private int renderMode = RENDERMODE_CONTINUOUSLY;
        private boolean hasSurface;
        private boolean visible;
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                renderer.onDrawFrame(gl);
                scheduleFrame(16);
            }
        };

        /**
         * The library throws IllegalStateException on a second call, but this stub just swaps in
         * the new renderer.
         */
        public void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
        }

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            scheduleFrame(0);
        }

        public void onResume() {
        }

        public void onPause() {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                onResume();
            } else {
                onPause();
            }
            scheduleFrame(0);
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (renderer != null) renderer.onSurfaceCreated(gl, null);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (renderer != null) renderer.onSurfaceChanged(gl, width, height);
            hasSurface = true;
            scheduleFrame(0);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
            scheduleFrame(0);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            hasSurface = false;
            scheduleFrame(0);
            super.onDestroy();
        }

        private void scheduleFrame(long delayMillis) {
            handler.removeCallbacks(frame);
            if (renderer != null && hasSurface && visible && renderMode == RENDERMODE_CONTINUOUSLY) {
                handler.postDelayed(frame, delayMillis);
            }
        }
    }
}
