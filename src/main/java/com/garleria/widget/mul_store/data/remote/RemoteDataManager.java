package com.garleria.widget.mul_store.data.remote;

/**
 * The store's remote config: init applies what the last fetch saved, prefetch fetches it anew for
 * the next start.
 */
public class RemoteDataManager {

    public static void init() {
        AdsUpdater.refresh();
    }

    public static void prefetch() {
        AdsUpdater.fetchAdsInfo();
    }
}
