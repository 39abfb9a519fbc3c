/*
 * Static helpers for Android live wallpapers. setLiveWallpaper and setWallpaperFromFragment open
 * the system screen that applies a given wallpaper service, then fall back to the live-wallpaper
 * chooser, then to a toast. Both launches use request code 3, which
 * SplashActivity.onActivityResult answers by calling isWallpaperActive. The view factories build
 * views by reflection on a class named LwpHelper in the caller's package, and sendVideoAction
 * broadcasts only while this package's wallpaper is active.
 */
package com.garleria.lwp.commonlib.util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.DisplayUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WallpaperHelper {
    /**
     * True only when the current wallpaper is a live wallpaper from this same package. A static
     * wallpaper (null WallpaperInfo), an empty package name or any exception gives false.
     */
    public static boolean isWallpaperActive(Context appContext) {
        boolean activate = false;
        try {
            final WallpaperManager manager = WallpaperManager.getInstance(appContext);
            final WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
            if (wallpaperInfo!=null) {
                final String selectedWallpaperPackageName = wallpaperInfo.getPackageName();
                final String currentPackageName = appContext.getPackageName();
                if ( TextUtils.isEmpty(selectedWallpaperPackageName) == false && TextUtils.isEmpty(currentPackageName) == false) {
                    if (selectedWallpaperPackageName.equals(currentPackageName)) {
                        activate = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activate;
    }

    public static void setLiveWallpaper(Activity activity) {
        // The service class comes from this package's manifest meta-data under
        // AppConfig.wallpaperServiceMetaKey; when that is absent or empty,
        // AppConfig.wallpaperServiceName is used.
        final String serviceFromMetaData =
                DisplayUtils.getMetaData(activity, activity.getPackageName(), AppConfig.wallpaperServiceMetaKey);
        final String wallpaperClassName =
                TextUtils.isEmpty(serviceFromMetaData) ? AppConfig.wallpaperServiceName : serviceFromMetaData;

        ComponentName componentName = null;
        Intent intent = null;
        try {
            // set wallpaper directly
            componentName = new ComponentName(activity.getPackageName(), wallpaperClassName);
            // ACTION_CHANGE_LIVE_WALLPAPER opens the system preview for the named service. If no
            // activity handles it, the ActivityNotFoundException leads to the chooser below.
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 3 is what SplashActivity.onActivityResult checks for.
            activity.startActivityForResult(intent, 3);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Toast toast = Toast.makeText(activity,
                        "Choose Parallax\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                // The chooser lists every installed live wallpaper, so the toast tells the user
                // which entry to pick; it is shown only after the chooser launch succeeds.
                intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 3);
                toast.show();
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                // Reached when neither screen exists on the device; nothing is launched, so no
                // activity result arrives.
                Toast toast2 = Toast.makeText(activity,
                        "Please go to your system settings or long press on your homescreen to set Live Wallpaper",
                        Toast.LENGTH_LONG);
                toast2.show();
            }
        }

    }

    /**
     * Unlike setLiveWallpaper, this takes the component's package from pkgName, so it can target a
     * wallpaper service in another installed package. The result goes to the fragment's
     * onActivityResult.
     */
    public static void setWallpaperFromFragment(Fragment fragment, String pkgName, int type) {
        // The type is recorded in AppConfig.wallpaperType before any launch, even when both launches
        // fail.
        AppConfig.wallpaperType = type;

        String serviceClassName = null;
        // Types 4, 3 and 8 pick a fixed service class; any other value falls back to
        // AppConfig.wallpaperServiceName.
        switch (type) {
            case 4:
                serviceClassName = "com.garleria.lanranex.wallpaper.BaseWallpaper";
                break;
            case 3:
                serviceClassName = "com.garleria.lanranex.wallpaper.VideoWallpaper";
                break;
            case 8:
                serviceClassName = "com.garleria.engine.gdx.GdxWallpaperService";
                break;
        }

        final String wallpaperClassName =
                TextUtils.isEmpty(serviceClassName) ? AppConfig.wallpaperServiceName : serviceClassName;

        ComponentName componentName = new ComponentName(pkgName, wallpaperClassName);
        try {
            // set wallpaper directly
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivityForResult(intent, 3);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                // The toasts use the fragment's host activity, so the fragment must be attached
                // when this runs.
                Toast toast = Toast.makeText(fragment.getActivity(),
                        "Choose Parallax\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);

                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivityForResult(intent, 3);
                toast.show();
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast toast2 = Toast.makeText(fragment.getActivity(),
                        "Please go to your system settings or long press on your homescreen to set Live Wallpaper",
                        Toast.LENGTH_LONG);
                toast2.show();
            }
        }

    }

    /**
     * Instantiates the package's LwpHelper class through its public no-argument constructor. It
     * then calls that class's public method named methodName, which takes a single Context, and
     * casts the result to SurfaceView.
     */
    public static SurfaceView createSurfaceView(Context context, String methodName) {
        //load the LwpHelper class from the app's own package
        ClassLoader cl = context.getClassLoader();
        try {
            Class helperClass = cl.loadClass(context.getPackageName() + ".LwpHelper");
            Object helperInstance = helperClass.newInstance();
            Method method = helperClass.getMethod(methodName, new Class[]{Context.class});

            // These all end in the null return below: a missing class or method, an inaccessible
            // member, a failed construction, or an exception thrown inside the invoked method. A
            // result of another view type would instead throw ClassCastException, which is not
            // caught.
            return (SurfaceView) method.invoke(helperInstance, new Object[]{context});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same reflective lookup as createSurfaceView but casts the result to GLSurfaceView,
     * and returns null on the same failures.
     */
    public static GLSurfaceView createGLSurfaceView(Context context, String methodName) {
        //load the LwpHelper class from the app's own package
        ClassLoader cl = context.getClassLoader();
        try {
            Class helperClass = cl.loadClass(context.getPackageName() + ".LwpHelper");
            Object helperInstance = helperClass.newInstance();
            Method method = helperClass.getMethod(methodName, new Class[] { Context.class });

            return (GLSurfaceView) method.invoke(helperInstance, new Object[]{context});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean hasGyroscope(Context context){
        //检查是否具有陀螺仪
        final SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Devices without a gyroscope have no default TYPE_GYROSCOPE sensor, which gives false.
        return sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public static void sendVideoAction(Context context) {
        // Sends nothing unless this package's live wallpaper is the current one, since only then
        // would its service be running to receive it.
        if(isWallpaperActive(context) == false){
            return;
        }

        Intent intent = new Intent("action_controller_video");
        intent.putExtra("param_set_video", 112);
        context.sendBroadcast(intent);
    }
}
