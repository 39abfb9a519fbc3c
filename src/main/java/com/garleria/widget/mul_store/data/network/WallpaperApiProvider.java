/*
 * Builds one shared OkHttp client and Retrofit instance lazily and hands out cached service
 * proxies for the wallpaper feed and the store config API. Each getter calls init only while the
 * Retrofit field is null, then creates its proxy once and reuses it. Calling init directly a
 * second time replaces the client and Retrofit, but proxies that already exist stay bound to the
 * earlier instance. All of this state is static, so every caller in the process shares it.
 */
package com.garleria.widget.mul_store.data.network;

import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.widget.mul_store.data.remote.StoreConfigApi;
import com.garleria.widget.mul_store.utils.WallpaperUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class WallpaperApiProvider {

    /**
     * 如需调试代码，直接修改下面的值为true
     */
    private static boolean debugMode = false;

    /**
     * Fixed once at class initialisation from debugMode, so changing debugMode afterwards does not
     * change this URL.
     */
    private static final String baseUrl = debugMode ?
            "http://debug-server.example:13080/repo/wallpaper/src/master/" :
            "https://cdn.example/wallpaper/";

    public static String appChannel = "";
    public static String appVersion = "";
    private static OkHttpClient okHttpClient;
    private static Converter.Factory converterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory callAdapterFactory = RxJava2CallAdapterFactory.create();
    private static Retrofit retrofit;
    private static WallpaperApi wallpaperApi;
    private static StoreConfigApi storeApi;


    public static void init() {
        // Every call goes through NetworkInterceptor, with a 10 s connect timeout and a 60 s read
        // timeout. Responses are cached on disk under the app cache path, with a cap of 100 * 1024
        // * 1024 = 104,857,600 bytes.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new NetworkInterceptor("Network", true))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .cache(new Cache(new File(WallpaperUtils.getCachePath(BaseApplication.getInstance())), 100 * 1024 * 1024))
                .build();

        // The Gson converter turns JSON bodies into beans, and the RxJava2 adapter serves the
        // return types declared in the API interfaces.
        // The system property wallpaper.api.url, when set, points the client at another server.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("wallpaper.api.url", baseUrl))
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(callAdapterFactory)
                .build();
    }

    public static WallpaperApi getWallpaperApi() {
        if (retrofit == null) {
            init();
        }

        // Created on first request and then reused. If init runs again after this, the proxy keeps
        // using the Retrofit it was created from.
        if (wallpaperApi == null) {
            wallpaperApi = retrofit.create(WallpaperApi.class);
        }
        return wallpaperApi;
    }

    public static StoreConfigApi getStoreApi() {
        if (retrofit == null) {
            init();
        }

        if (storeApi == null) {
            storeApi = retrofit.create(StoreConfigApi.class);
        }
        return storeApi;
    }
}
