/*
 * Shows a launch interstitial once, then hands control onward, and keeps a second interstitial for
 * wallpaper selection. With ads enabled, the constructor starts loading the launch ad.
 * showInterstitialIfReady() needs both the resumed flag and a loaded ad, so the ad appears on
 * whichever comes last of onAdLoaded() and resume(). Closing the launch ad, or a failed load,
 * starts loading the select-wallpaper ad and calls launchNext(). launchNext() opens fallbackIntent
 * or sends message 1 to the handler, then finishes the ad activity. The host must forward pause()
 * and resume(), since resumed starts false.
 */
package com.garleria.lwp.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdMobHelper {
    private Activity activity;
    private InterstitialAd interstitialAd;
    private InterstitialAd selectWallpaperAd;

    private Handler handler;
    private String adUnitId;
    private Intent fallbackIntent;
    /**
     * Set once the launch ad is shown, so later resume() or onAdLoaded() calls cannot show it
     * again.
     */
    private boolean adShown;
    private boolean resumed;

    public AdMobHelper(Activity activity, Handler handler, String adUnitId, Intent fallbackIntent, boolean onLoadRequest) {

        this.activity = activity;
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.fallbackIntent = fallbackIntent;

        // When adsEnabled is false no ad is loaded, and launchNext() runs inside the
        // constructor.
        if (AppConfig.adsEnabled) {
            loadInterstitial(this.activity);
        } else {
            launchNext();
        }
    }

    public void pause() {
        this.resumed = false;
    }

    public void resume() {
        this.resumed = true;
        showInterstitialIfReady();
    }

    public void stop() {
        cancelPendingCallbacks();
    }

    public void destroy() {
        cancelPendingCallbacks();
    }

    private void cancelPendingCallbacks() {
        // Drop any pending messages of the handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void loadInterstitial(Context context) {

        // admobAppId holds the admob_app_id string set in MyApplication.
        MobileAds.initialize(context, AppConfig.admobAppId);
        // Create the interstitial.
        interstitialAd = new InterstitialAd(context);
        // The launch ad uses the unit id given to the constructor, while the select-wallpaper ad
        // reads its id from AppConfig.
        interstitialAd.setAdUnitId(adUnitId);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.e("AdsHelper", "onAdLoaded");
                // Does nothing while the host is paused; resume() then shows the loaded ad.
                showInterstitialIfReady();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdsHelper", "onAdFailedToLoad.....errorCode : " + errorCode);
                // A failed launch ad does not hold the user: the next screen opens at once, while
                // the select-wallpaper ad loads in the background for
                // showSelectWallpaperIfReady().
                loadSelectWallpaperAd();
                launchNext();
            }

            @Override
            public void onAdOpened() {
                Log.e("AdsHelper", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("AdsHelper", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.e("AdsHelper", "onAdClosed");
                // Takes the same path as a failure, so the next screen opens only after the user
                // dismisses the ad.
                loadSelectWallpaperAd();
                launchNext();
            }
        });

    }


    /**
     * Creates a new select-wallpaper ad instance on each call, which happens after every close or
     * load failure of the launch ad.
     */
    private void loadSelectWallpaperAd() {

        selectWallpaperAd = new InterstitialAd(activity);
        selectWallpaperAd.setAdUnitId(AppConfig.admobSelectWallpaperId);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        selectWallpaperAd.loadAd(adRequest);
        selectWallpaperAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.e("AdsHelper", "selectwallpaper:onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; showSelectWallpaperIfReady() later finds the ad
                // unloaded, requests it again and moves on.
                Log.e("AdsHelper", "selectwallpaper:onAdFailedToLoad.....errorCode : " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.e("AdsHelper", "selectwallpaper:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("AdsHelper", "selectwallpaper:onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.e("AdsHelper", "selectwallpaper:onAdClosed");
                // Requests a fresh ad for the next selection before moving on.
                selectWallpaperAd.loadAd(new AdRequest.Builder().build());
                launchNext();
            }
        });
    }

    /**
     * With a loaded ad, it shows the ad and leaves moving on to onAdClosed(). With an unloaded ad,
     * it returns and relies on onAdLoaded() to call it again.
     */
    public void showInterstitialIfReady() {

        Log.e("AdsHelper", "isResume...." + resumed);
        if (!resumed) return;
        if (adShown) return;

        if (interstitialAd != null) {
            Log.e("AdsHelper", "  mInterstitialAd.isLoaded() : " + interstitialAd.isLoaded());
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adShown = true;
            }
        } else {
            // interstitialAd is null only when adsEnabled was false, so move on.
            launchNext();
        }
    }

    /**
     * Has no shown flag, so each call while resumed can show the ad again. An ad that is not ready
     * does not delay the user: a reload is requested and launchNext() runs at once.
     */
    public void showSelectWallpaperIfReady() {
        Log.e("AdsHelper", "isResume...." + resumed);
        if (!resumed) return;

        if (selectWallpaperAd != null) {
            Log.e("AdsHelper", "  mSelectWallpaperAd.isLoaded() : " + selectWallpaperAd.isLoaded());

            if (selectWallpaperAd.isLoaded()) {
                selectWallpaperAd.show();
            } else {
                selectWallpaperAd.loadAd(new AdRequest.Builder().build());
                Log.e("AdsHelper", "mSelectWallpaperAd....loadAd2");
                launchNext();

            }
        } else {
            launchNext();
        }
    }

    /**
     * Message 1 tells the handler's owner to continue when no intent was supplied;
     * finishAdActivity() runs on both branches.
     */
    public void launchNext() {
        if (fallbackIntent == null) {
            handler.sendEmptyMessage(1);
            BaseApplication.getInstance().finishAdActivity();
            return;
        }
        activity.startActivity(fallbackIntent);
        BaseApplication.getInstance().finishAdActivity();
    }

}
