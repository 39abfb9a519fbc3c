package com.garleria.widget.mul_store.data.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the wallpaper client with its response code under the given tag, when
 * logging is on. The request and the response pass through unchanged.
 */
public class NetworkInterceptor implements Interceptor {
    private final String tag;
    private final boolean logEnabled;

    public NetworkInterceptor(String tag, boolean logEnabled) {
        this.tag = tag;
        this.logEnabled = logEnabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (logEnabled) {
            Log.d(tag, request.method() + " " + request.url() + " -> " + response.code());
        }
        return response;
    }
}
