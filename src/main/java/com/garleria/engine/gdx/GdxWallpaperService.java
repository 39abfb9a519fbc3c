/*
 * Starts a companion service and builds the libGDX live wallpaper. onCreateApplication picks an
 * ApplicationListener from AppConfig.wallpaperType, adjusts the backend configuration for that
 * choice, and passes both to initialize.
 */
package com.garleria.engine.gdx;

import android.content.Intent;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.garleria.dreamutils.AppConfig;
import com.garleria.engine.gdx.dandelion.DandelionConfig;
import com.garleria.engine.gdx.dandelion.DandelionWallpaperListener;
import com.garleria.engine.gdx.factory.ListenerFactory;
import com.garleria.engine.gdx.particles.WallpaperApplication;
import com.garleria.lwp.commonlib.LwpHeartService;

public class GdxWallpaperService extends AndroidLiveWallpaperService {
	private ApplicationListener applicationListener;

	@Override
	public void onCreateApplication () {
		super.onCreateApplication();
		Log.d(TAG, "onCreateApplication");
		// This is started before the type check, so it runs for every wallpaper type, including
		// ones that end with no listener.
		startService(new Intent(this, LwpHeartService.class));

		// AppConfig.wallpaperType picks the listener: 8, 9 or 10. Any other value leaves
		// applicationListener null, so initialize is skipped and nothing is rendered.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		// 根据壁纸类型选择监听器
		if (AppConfig.wallpaperType == 8) {
			// Type 8 turns off accelerometer and compass input in the backend.
			cfg.useAccelerometer = false;
			cfg.useCompass = false;

			applicationListener = new DandelionWallpaperListener(this, new DandelionConfig(2));
		} else if (AppConfig.wallpaperType == 9){
			// Type 9 asks the backend to forward touch events to the wallpaper listener.
			cfg.getTouchEventsForLiveWallpaper = true;
			applicationListener = new WallpaperApplication(this);
		} else if (AppConfig.wallpaperType == 10){
			// A null result from the factory falls through to the log below instead of
			// initializing.
			applicationListener = ListenerFactory.createListener(this, "getGdxListener");
		} else {
			applicationListener = null;
		}

		if (applicationListener != null){
			initialize(applicationListener, cfg); // 会启动底层GLSurfaceView
		} else {
			Log.d("lwpdemo", "onCreateApplication: applicationListener为空");
		}
	}
	private static final String TAG = "GdxWallpaperService";
}
