/*
 * Runs the same launch-then-select interstitial flow as AdMobHelper, built on com.facebook.ads.
 * The constructor creates and loads the launch ad, onAdLoaded() shows it if the host has resumed,
 * and dismissal or any error loads the select-wallpaper ad and calls launchNext(). resume() only
 * sets a flag and there is no shown flag. As a result, a launch ad that loads while the host is
 * paused waits for an explicit showInterstitialIfReady() call. stop() and destroy() also destroy
 * both ad objects.
 */
package com.garleria.lwp.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAdHelper {
    private Activity activity;
    private InterstitialAd interstitialAd;
    private InterstitialAd selectWallpaperAd;

    private Handler handler;
    private String adUnitId;
    private Intent fallbackIntent;
    /**
     * Starts false and is changed only by pause() and resume(); both show methods return early
     * while it is false.
     */
    private boolean resumed;

    public FacebookAdHelper(Activity activity, Handler handler, String adUnitId, Intent fallbackIntent, boolean onLoadRequest) {

        this.activity = activity;
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.fallbackIntent = fallbackIntent;

        AdSettings.addTestDevice("HASHED ID");  // Test device ID

        // With ads disabled, no ad object is created and launchNext() runs inside the constructor.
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
        // Unlike AdMobHelper.resume(), this does not try to show the launch ad; an ad that
        // finished loading while paused is shown only by a later showInterstitialIfReady() call.
        this.resumed = true;
    }

    public void stop() {
        cancelPendingCallbacks();
    }

    public void destroy() {
        cancelPendingCallbacks();
    }

    private void cancelPendingCallbacks() {
        // Drop any pending messages of the handler and release the ad.
        handler.removeCallbacksAndMessages(null);
        // Releases the launch and select-wallpaper interstitials as well. stop() and destroy() both
        // do this.
        if (interstitialAd != null) interstitialAd.destroy();
        if (selectWallpaperAd != null) selectWallpaperAd.destroy();
    }

    private void loadInterstitial(Context context) {

        // Placement id is AppConfig.facebookStartPageId, set from the facebook_start_page_id string in
        // MyApplication.
        interstitialAd = new InterstitialAd(context, AppConfig.facebookStartPageId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("AdsHelper2", "Interstitial ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("AdsHelper2", "Interstitial ad dismissed.");

                // Dismissing the launch ad opens the next screen and prepares the select-wallpaper
                // ad for later.
                loadSelectWallpaperAd();
                launchNext();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("AdsHelper2", "Interstitial ad failed to load: " + adError.getErrorMessage());
                // An error takes the same path as a dismissal, so the user moves on either way.
                loadSelectWallpaperAd();
                launchNext();
            }

            // The only automatic trigger for showing the launch ad; if the host is paused at that
            // moment, nothing shows until showInterstitialIfReady() is called again.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("AdsHelper2", "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                showInterstitialIfReady();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("AdsHelper2", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("AdsHelper2", "Interstitial ad impression logged!");
            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();

    }

    private void loadSelectWallpaperAd() {
        // Destroys the previous select-wallpaper ad before creating a new one, because every
        // launch-ad dismissal or error calls this method again.
        if (selectWallpaperAd != null) selectWallpaperAd.destroy();
        // Placement id is AppConfig.facebookSelectWallpaperId, set from the facebook_select_wallpaper_id string in
        // MyApplication.
        selectWallpaperAd = new InterstitialAd(activity, AppConfig.facebookSelectWallpaperId);

        selectWallpaperAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("AdsHelper2", "Interstitial ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("AdsHelper2", "Interstitial ad dismissed.");
                // Reloads the same instance so the next selection can show it, then moves on.
                selectWallpaperAd.loadAd();
                launchNext();
            }

            // Errors are only logged here; unlike the launch ad, a failed select-wallpaper ad does
            // not call launchNext(), which is left to showSelectWallpaperIfReady().
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("AdsHelper2", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("AdsHelper2", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("AdsHelper2", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("AdsHelper2", "Interstitial ad impression logged!");
            }
        });

        selectWallpaperAd.loadAd();
    }


    /**
     * Needs resumed and shows the launch ad only if isAdLoaded(); otherwise it returns and leaves
     * onAdLoaded() to call again. Moving on happens in the dismiss and error callbacks.
     */
    public void showInterstitialIfReady() {

        Log.e("AdsHelper2", "isResume...." + resumed);
        if (!resumed) return;

        if (interstitialAd != null) {
            Log.e("AdsHelper2", "  mInterstitialAd.isLoaded() : " + interstitialAd.isAdLoaded());
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } else {
            // interstitialAd is null only when adsEnabled was false, so move on.
            launchNext();
        }
    }

    /**
     * Does not wait for a load: an unloaded ad is reloaded in the background and launchNext() runs
     * at once.
     */
    public void showSelectWallpaperIfReady() {
        Log.e("AdsHelper2", "isResume...." + resumed);
        if (!resumed) return;
        if (selectWallpaperAd != null) {

            Log.e("AdsHelper2", "  mSelectWallpaperAd.isLoaded() : " + selectWallpaperAd.isAdLoaded());
            if (selectWallpaperAd.isAdLoaded()) {
                selectWallpaperAd.show();
            } else {
                selectWallpaperAd.loadAd();
                launchNext();
            }
        } else {
            launchNext();
        }
    }

    /**
     * finishAdActivity() runs on both branches, after the next screen or the handler message has
     * been requested.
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
