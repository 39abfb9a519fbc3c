/*
 * Fetches the app's remote configuration and caches it in the Ads_info shared preferences; later
 * it copies the cached values into AppConfig. fetchAdsInfo requests the header config on an IO
 * thread. On a 200 response with data, it stores the message as base_url together with JSON
 * strings for ads and apps. refresh reads those strings back: the update JSON goes to
 * AppConfig.updateInfo unchanged, and the ads JSON sets either the AdMob or the Facebook ids.
 * refresh sees only what an earlier fetch has saved, and fetchAdsInfo does not call it.
 */
package com.garleria.widget.mul_store.data.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.widget.mul_store.data.HttpHelper;
import com.garleria.widget.mul_store.data.network.WallpaperApiProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsUpdater {
    @SuppressLint("CheckResult")
    public static void fetchAdsInfo() {
        final Context context = BaseApplication.getInstance();
        // The common params add locale, device and time values as query parameters. Results arrive
        // on the main thread, and the preference writes happen there.
        WallpaperApiProvider.getStoreApi().fetchHeader(AppConfig.productName, context.getPackageName(),
                HttpHelper.getCommonParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConfigResponse>() {
                    @Override
                    public void accept(ConfigResponse configResponse) throws Exception {
                        // Any other code, or a response without data, leaves the saved values
                        // untouched.
                        if (configResponse.code == 200 && configResponse.data != null) {
                            saveBaseUrl(context, configResponse.message);
                            final String adsStr = configResponse.data.adsToJson();
                            saveAdsInfo(context, adsStr);
                            final String forcedStr = configResponse.data.appsToJson();
                            saveUpdateInfo(context, forcedStr);
                            Log.d("UpdateUtils", "init.......success adsStr : " + adsStr + "  forcedStr : " + forcedStr);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the cause is logged, and it is null when the throwable carries
                        // none.
                        Log.d("UpdateUtils", "init.......fail " + (throwable != null ? throwable.getCause() : ""));
                    }
                });
    }

    private static void saveAdsInfo(Context context, String adsInfo) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences("Ads_info", Context.MODE_PRIVATE).edit().putString("ads_info", adsInfo).apply();
    }

    @SuppressWarnings("ConstantConditions")
    private static String readAdsInfo(Context context) {
        return context.getSharedPreferences("Ads_info", Context.MODE_PRIVATE).getString("ads_info", "");
    }

    private static void saveUpdateInfo(Context context, String updateInfo) {
        context.getSharedPreferences("Ads_info", Context.MODE_PRIVATE).edit().putString("update_info", updateInfo).apply();
    }

    @SuppressWarnings("ConstantConditions")
    private static String readUpdateInfo(Context context) {
        return context.getSharedPreferences("Ads_info", Context.MODE_PRIVATE).getString("update_info", "");
    }

    private static void saveBaseUrl(Context context, String baseUrl) {
        context.getSharedPreferences("Ads_info", Context.MODE_PRIVATE).edit().putString("base_url", baseUrl).apply();
    }

    /**
     * If no fetch has succeeded yet, updateInfo gets the empty default and the ad ids in AppConfig
     * stay as they were.
     */
    public static void refresh() {
        parseUpdateInfo();
        parseAdsInfo();
    }

    private static void parseUpdateInfo() {
        AppConfig.updateInfo = readUpdateInfo(BaseApplication.getInstance());
        Log.d("UpdateUtils", "parseUpdateInfo : " + AppConfig.updateInfo);
    }

    /**
     * Returns the entry's type paired with a two-item list holding appid and then adid; these keys
     * match the ones AdItem.toJson writes.
     */
    private static Pair<String, ArrayList<String>> parseAdsEntry(JSONArray array, int index) {
        final ArrayList<String> list = new ArrayList<>(2);
        final JSONObject object = array.optJSONObject(index);
        final String type = object.optString("type");
        final Pair<String, ArrayList<String>> entry = new Pair<>(type, list);
        list.add(object.optString("appid"));
        list.add(object.optString("adid"));
        return entry;
    }

    private static void parseAdsInfo() {
        final String adsStr = readAdsInfo(BaseApplication.getInstance());
        if (TextUtils.isEmpty(adsStr)) return;
        try {
            final JSONArray array = new JSONArray(adsStr);
            // At least two entries are needed. The first supplies the app id and the start page
            // id, and the second supplies only its adid.
            if (array.length() < 2) return;
            final Pair<String, ArrayList<String>> ads1Entry = parseAdsEntry(array, 0);
            final Pair<String, ArrayList<String>> ads2Entry = parseAdsEntry(array, 1);

            // Only the first entry's type selects the network, and any other type leaves AppConfig
            // unchanged. For example, first entry admob with appid A and adid S, and second entry
            // with adid W, give admobAppId A, start page S and select wallpaper W.
            if ("admob".equals(ads1Entry.first)) {
                AppConfig.admobAppId = ads1Entry.second.get(0);
                AppConfig.admobStartPageId = ads1Entry.second.get(1);
                AppConfig.admobSelectWallpaperId = ads2Entry.second.get(1);
                Log.d("UpdateUtils", "parseAdsInfo2 admob.......APPID : " + AppConfig.admobAppId);
                Log.d("UpdateUtils", "parseAdsInfo2 admob.......START_PAGE_ID : " + AppConfig.admobStartPageId);
                Log.d("UpdateUtils", "parseAdsInfo2 admob.......ADMOB_SELECT_WALLPAPER_ID : " + AppConfig.admobSelectWallpaperId);
            } else if ("facebook".equals(ads1Entry.first)) {
                AppConfig.facebookAppId = ads1Entry.second.get(0);
                AppConfig.facebookStartPageId = ads1Entry.second.get(1);
                AppConfig.facebookSelectWallpaperId = ads2Entry.second.get(1);
                Log.d("UpdateUtils", "parseAdsInfo2 facebook.......FACEBOOK_START_PAGE_ID : " + AppConfig.facebookStartPageId);
                Log.d("UpdateUtils", "parseAdsInfo2 facebook.......FACEBOOK_SELECT_WALLPAPER_ID : " + AppConfig.facebookSelectWallpaperId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
