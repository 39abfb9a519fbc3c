/*
 * Runs a libGDX listener on the headless backend for a set number of frames and records which
 * texture each draw call used, one list per frame. create installs a file layer that reads
 * internal paths from the app's assets and a GL20 proxy that answers every call, then creates the
 * listener. render forwards to the listener and afterFrame until the frame count is reached or an
 * error is kept, then asks the app to exit. dispose releases a latch that run waits on, after
 * which run rethrows the first error or returns the recorded draws.
 */
package com.garleria.engine.gdx;

import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a listener for some frames on libGDX's headless backend (0x0 screen), with the app's
 * assets as internal files and a GL that takes every call and notes the texture of each draw.
 */
public class HeadlessRun {
    /** Texture handles of the draw calls, one list per frame. */
    public final List<List<Integer>> draws = new ArrayList<>();
    /**
     * Draws of the frame in progress; render moves this list into draws and starts a fresh one, so
     * each frame's list stays separate.
     */
    private List<Integer> frameDraws = new ArrayList<>();
    /**
     * Texture handle from the latest glBindTexture; each later draw records it, so a draw before
     * any bind records 0.
     */
    private int bound;
    /**
     * Counter behind every int-returning GL call outside the switch, so created shaders, programs
     * and textures get distinct handles 1, 2, 3... in call order.
     */
    private int ids;
    /**
     * First throwable from create or render; fail drops any later one.
     */
    private Throwable error;

    /**
     * Blocks the calling thread until the headless app disposes or 30 s pass; with no error, draws
     * ends with exactly frames lists.
     */
    public static HeadlessRun run(final ApplicationListener listener, final int frames,
            final Runnable afterFrame) throws Exception {
        final HeadlessRun run = new HeadlessRun();
        final ContextWrapper context = RuntimeEnvironment.getApplication();
        final CountDownLatch disposed = new CountDownLatch(1);
        // Lets the headless backend load libGDX natives, which the tests turn off before starting
        // an Android wallpaper service.
        GdxNativesLoader.disableNativesLoading = false;
        new HeadlessApplication(new ApplicationAdapter() {
            int frame;

            @Override
            public void create() {
                // Replaced inside create, before the listener's own create, so any asset loaded
                // there already goes through AssetHandle; only internal paths are redirected.
                Gdx.files = new DefaultAndroidFiles(context.getAssets(), context, true) {
                    @Override
                    public FileHandle internal(String path) {
                        return new AssetHandle(context.getAssets(), path);
                    }
                };
                // Every GL call of the listener reaches the recording proxy, and no GLES 3 object
                // is offered.
                Gdx.gl = Gdx.gl20 = run.gl();
                Gdx.gl30 = null;
                try {
                    listener.create();
                } catch (Throwable t) {
                    run.fail(t);
                }
            }

            @Override
            public void render() {
                // frame counts from 0, so with frames 30 renders 0..29 run and later calls, or any
                // after an error, return without recording.
                if (frame++ >= frames || run.error != null) return;
                try {
                    listener.render();
                    afterFrame.run();
                } catch (Throwable t) {
                    run.fail(t);
                }
                // Runs even when the frame failed, so a failing frame still adds its list.
                run.draws.add(run.frameDraws);
                run.frameDraws = new ArrayList<>();
                // Exiting after the last frame ends the loop and leads to dispose.
                if (frame == frames) Gdx.app.exit();
            }

            @Override
            public void dispose() {
                try {
                    listener.dispose();
                } finally {
                    // In finally so the latch is released even when the listener's dispose throws,
                    // and run does not wait the full 30 s.
                    disposed.countDown();
                }
            }
        });
        assertTrue("run ended", disposed.await(30, TimeUnit.SECONDS));
        // The first error is rethrown on the test thread, wrapped so the test fails with it.
        if (run.error != null) throw new AssertionError(run.error);
        return run;
    }

    /** An asset of the app, as libGDX's Android backend reads it. */
    static class AssetHandle extends FileHandle {
        /**
         * The path given to the File is only used for path() and name(); reads go to this
         * AssetManager.
         */
        private final AssetManager assets;

        AssetHandle(AssetManager assets, String path) {
            super(new File(path), Files.FileType.Internal);
            this.assets = assets;
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(path());
            } catch (IOException e) {
                throw new GdxRuntimeException(e);
            }
        }

        @Override
        public FileHandle child(String name) {
            // Children keep the "/" join, so a directory of assets yields more AssetHandles.
            return new AssetHandle(assets, path() + "/" + name);
        }
    }

    /**
     * Keeps only the first error and ends the run; render then skips further frames.
     */
    private void fail(Throwable t) {
        if (error == null) error = t;
        Gdx.app.exit();
    }

    private GL20 gl() {
        // glBindTexture's second argument is the texture handle; each glDrawElements or
        // glDrawArrays logs the handle bound at that moment.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glBindTexture":
                            bound = (Integer) args[1];
                            return null;
                        case "glDrawElements":
                        case "glDrawArrays":
                            frameDraws.add(bound);
                            return null;
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            // shaders compile and link, with no active attributes or uniforms to list
                            int name = (Integer) args[1];
                            ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                            return null;
                        case "glGetError":
                            return 0;
                    }
                    Class<?> type = method.getReturnType();
                    // Unlisted calls return a fresh id for int, false for boolean, an empty string
                    // for String and null otherwise.
                    return type == int.class ? ++ids : type == boolean.class ? false : type == String.class ? "" : null;
                });
    }
}
