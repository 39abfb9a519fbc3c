package com.garleria.lanranex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garleria.lwp.commonlib.LwpConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.xmlpull.v1.XmlPullParserException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/** What the GL wallpaper tests share: engines started as the system starts them, sensors, a GL10 that records. */
public final class GlTestSupport {

    /** A GL10 recording every call; glGenTextures hands out names 1, 2, 3... */
    public static final class RecordingGl {
        public final List<Object[]> calls = new ArrayList<>();
        private int nextTexture = 1;
        public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    if (method.getName().equals("glGenTextures")) {
                        ((int[]) args[1])[(int) args[2]] = nextTexture++;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
                });

        /** Each drawn layer (a glLoadIdentity span with a glScalef): its glTranslatef x and y, summed. */
        public List<float[]> layerShifts() {
            List<float[]> layers = new ArrayList<>();
            float[] span = null;
            boolean scaled = false;
            for (Object[] call : calls) {
                Object[] args = (Object[]) call[1];
                switch ((String) call[0]) {
                    case "glLoadIdentity":
                        if (span != null && scaled) layers.add(span);
                        span = new float[2];
                        scaled = false;
                        break;
                    case "glScalef":
                        scaled = true;
                        break;
                    case "glTranslatef":
                        if (span != null) {
                            span[0] += (float) args[0];
                            span[1] += (float) args[1];
                        }
                        break;
                }
            }
            if (span != null && scaled) layers.add(span);
            return layers;
        }
    }

    /** Draws one frame with a recording GL and returns the layers' shifts. */
    public static List<float[]> drawFrame(GLSurfaceView.Renderer renderer) {
        RecordingGl gl = new RecordingGl();
        renderer.onDrawFrame(gl.gl);
        return gl.layerShifts();
    }

    /**
     * The engine of the applied type, run as the system runs it: the service bound as the manifest
     * declares it, the store's three layer files applied (written in dir; a null dir keeps those the
     * store applied), then created, surface ready and visible on a 320 x 480 surface that draws on a bitmap.
     */
    public static WallpaperService.Engine start(Class<? extends WallpaperService> service, int type, File dir)
            throws IOException {
        LwpConfig.wallpaperType = type;
        if (dir != null) {
            LwpConfig.layer1Path = png(dir, "1.png.webp", 40, 20);
            LwpConfig.layer2Path = png(dir, "2.png.webp", 40, 20);
            LwpConfig.layer3Path = png(dir, "3.png.webp", 40, 20);
        }
        Bitmap target = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(target) : null);
        // the system binds the wallpaper service as the manifest declares it
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo declared = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            if (info.serviceInfo.name.equals(service.getName())) declared = info;
        }
        assertEquals(Manifest.permission.BIND_WALLPAPER, declared.serviceInfo.permission);
        try {
            new WallpaperInfo(app, declared);
        } catch (XmlPullParserException e) {
            throw new AssertionError(e);
        }
        WallpaperService.Engine engine = Robolectric.buildService(service).create().get().onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    public static void sensorEvent(Sensor sensor, long nanos, float x, float y, float z) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(nanos).setValues(new float[]{x, y, z}).build());
    }

    /** Writes a w x h PNG layer file and returns its path. */
    public static String png(File dir, String name, int w, int h) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    public static Object field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private GlTestSupport() {
    }

    /**
     * A tap, then 2.1 s later a press that moves 5 px: with the tap's timer cancelled, that press
     * is no long press. Returns the events' time, for more events of the same gesture.
     */
    public static long tapThenPressAndMove(WallpaperService.Engine engine) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        Thread.sleep(2100);
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 105, 100, 0));
        return now;
    }
}
