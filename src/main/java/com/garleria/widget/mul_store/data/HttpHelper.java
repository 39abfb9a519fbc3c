/*
 * Builds store request URLs and shared query parameters, and runs plain HTTP GET requests off the
 * calling thread. fetchAsync starts a new thread per call, fetches the URL with its own OkHttp
 * client and hands the body text to a ResponseCallback from that background thread. The two
 * waterfall URL builders differ only in the type value they put in the query, and
 * buildWaterfallUrl picks between them. Locale, version code and device id are read fresh on every
 * call.
 */
package com.garleria.widget.mul_store.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.garleria.dreamutils.deviceid.DeviceIds;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
	/**
	 * onSuccess and onError both run on the new thread, not the caller's, and only an IOException
	 * leads to onError.
	 */
	public static void fetchAsync(final String url, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient okHttpClient = new OkHttpClient();
					okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
					Request request = new Request.Builder().url(url).build();
					String json = okHttpClient.newCall(request).execute().body().string();
					callback.onSuccess(json);
				} catch (IOException e) {
					e.printStackTrace();
					callback.onError();
				}
			}
		}).start();
	}

	public static Map<String, String> getCommonParams(Context context) {
		Map<String, String> map = new HashMap<>();
		map.put("lang", getLocale());
		map.put("spkg", context.getPackageName());
		map.put("uid", DeviceIds.getDeviceIdStub(context));
		map.put("brand", Build.BRAND);
		map.put("model", Build.MODEL);
		map.put("os_ver", Build.VERSION.RELEASE);
		map.put("os_vcode", Build.VERSION.SDK);
		// ftime is the current epoch time in milliseconds as a decimal string, read when the map
		// is built.
		map.put("ftime", System.currentTimeMillis() + "");
		return map;
	}

	public static String buildWaterfallUrl30(int order, Context context) {
		StringBuilder url = new StringBuilder();
		// The theme.store.url system property, when set, replaces the default base URL.
		url.append(System.getProperty("theme.store.url", "http://store.example:13080/bjf4/product/"));
		url.append("raw/master/size/20/waterfall.json");
		url.append("?type=").append(30);
		url.append("&vcode=").append(getVersionCode(context));
		url.append("&lang=").append(getLocale());
		url.append("&o=").append(order);
		url.append("&UID=").append(DeviceIds.getDeviceIdStub(context));
		return url.toString();
	}

	public static String buildWaterfallUrl52(int order, Context context) {
		StringBuilder url = new StringBuilder();
		url.append(System.getProperty("theme.store.url", "http://store.example:13080/bjf4/product/"));
		url.append("raw/master/size/20/waterfall.json");
		url.append("?type=").append(52);
		url.append("&vcode=").append(getVersionCode(context));
		url.append("&lang=").append(getLocale());
		url.append("&o=").append(order);
		url.append("&UID=").append(DeviceIds.getDeviceIdStub(context));
		return url.toString();
	}

	/**
	 * type 2 maps to the query value type=52, and every other value, 0 included, maps to type=30.
	 */
	public static String buildWaterfallUrl(int type, int order, Context context) {
		if (type == 2)
			return buildWaterfallUrl52(order, context);
		return buildWaterfallUrl30(order, context);
	}

	public static String getLocale() {
		// Joins language and country with an underscore, so en and US give en_US; with no country
		// set, the result ends in a bare underscore.
		return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
	}

	private static String getVersionCode(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.valueOf(pInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getEmptyValue() {
		return "";
	}
}
