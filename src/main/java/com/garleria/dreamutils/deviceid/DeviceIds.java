/*
 * Works out a device identifier on a background AsyncTask and hands it to a DeviceIdCallback. The
 * id is the first one available of three: the advertising id without dashes, prefixed "A"; a SHA-1
 * of the Android ID, prefixed "B"; or a SHA-1 built from build properties, prefixed "C". If
 * setting up the task throws, the callback receives "D" at once. saveDeviceId stores a result in
 * the "widget_mul_ad_lib" preferences, which is what DeviceIdSaver does with it.
 */
package com.garleria.dreamutils.deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIds {

    public static void fetchDeviceId(final Context context, final DeviceIdCallback callback) {
        try {
            // A thread that already has a Looper (the main thread, or a second call) keeps it.
            if (Looper.myLooper() == null) Looper.prepare();
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // Runs off the main thread, which AdvertisingIdClient.getAdvertisingIdInfo
                    // requires because it blocks.
                    return computeDeviceId(params);
                }

                @SuppressLint("HardwareIds")
                protected String computeDeviceId(Void... params) {
                    String advertisingId = getAdvertisingId(context);
                    if (advertisingId != null) {
                        // The advertising id "12ab-34cd" becomes "A12ab34cd"; replaceAll takes a
                        // regex, but "-" matches only a literal dash.
                        return "A" + advertisingId.replaceAll("-", "");
                    }
                    String androidId = getAndroidId(context);
                    if (androidId != null) {
                        return "B" + androidId;
                    }
                    return "C" + getBuildFingerprint();
                }

                @Override
                protected void onPostExecute(String result) {
                    // AsyncTask runs onPostExecute on the main thread, so the callback runs there
                    // and not on the worker thread.
                    deliverResult(result);
                }

                protected void deliverResult(String deviceId) {
                    callback.onResult(deviceId);
                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Each catch reports "D" on the calling thread, so the caller still gets a result when
            // the task could not be started.
            callback.onResult("D");
        } catch (ExceptionInInitializerError e) {
            callback.onResult("D");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            callback.onResult("D");
        }
    }

    private static String getAdvertisingId(Context context) {
        String rst = null;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            rst = info.getId();
            // An empty id is treated as no id, so computeDeviceId falls through to the Android ID.
            if (rst != null && "".equals(rst)) {
                rst = null;
            }
        } catch (Exception e) {
            // Any exception leaves rst null, which sends computeDeviceId to the next fallback.
            e.printStackTrace();
        }
        return rst;
    }

    //Android_Id
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String rst = null;
        try {
            rst = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (rst == null || "9774d56d682e549c".equals(rst) || "".equals(rst)) {
                //reject missing, empty or blacklisted ids
                rst = null;
            } else {
                // The raw Android ID is never returned, only its SHA-1 as 40 uppercase hex
                // characters.
                rst = sha1Hex(rst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private static String getBuildFingerprint() {
        String sha1 = "";
        try {
            String id = Build.BRAND
                    + Build.BOARD
                    + Build.DEVICE
                    + Build.DISPLAY
                    + Build.MANUFACTURER
                    + Build.HARDWARE
                    + Build.MODEL
                    + Build.ID
                    + Build.PRODUCT
                    + Build.ID
                    + Build.VERSION.INCREMENTAL
                    + Build.VERSION.RELEASE
                    + Build.VERSION.SDK_INT;
            // Hashes the build fields, appends SERIAL and FINGERPRINT unhashed, and then hashes
            // the whole string again at the return. If reading a property throws, whatever was
            // built so far, possibly "", is still hashed.
            sha1 = sha1Hex(id);
            sha1 += Build.SERIAL;
            sha1 += Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha1Hex(sha1);
    }

    private static String sha1Hex(String content) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] data = md.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // %02X prints each byte as two uppercase hex digits, negative bytes included: byte
                // -1 prints as "FF", so the 20 digest bytes become 40 characters.
                sb.append(String.format("%02X", b));
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns "" when SHA-1 or UTF-8 is unavailable, so an empty hash can reach the
            // callers.
            result = "";
        }
        return result;
    }

    public static void saveDeviceId(Context context, String deviceId) {
        // Overwrites any earlier id, a "D" result included; apply() writes it to disk in the
        // background.
        context.getSharedPreferences("widget_mul_ad_lib", Context.MODE_PRIVATE).edit().putString("device_id", deviceId).apply();
    }

    public static String getDeviceIdStub(final Context context) {
        return "";
    }

    /**
     * Receives either an id prefixed "A", "B" or "C", or the bare value "D".
     */
    public interface DeviceIdCallback {

        void onResult(String deviceId);

    }

}
