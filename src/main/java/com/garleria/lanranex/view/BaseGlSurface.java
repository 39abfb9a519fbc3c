package com.garleria.lanranex.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * OpenGl Surface for wallpaper effect layer drawing
 *
 */
abstract public class BaseGlSurface extends GLSurfaceView implements
		GLWallpaperService.Renderer {

	/**
	 * Handles a touch event.
	 */
	abstract public void handleTouch(MotionEvent me);

	/**
	 * Sets whether the wallpaper is visible.
	 */
	abstract public void setVisibleState(boolean visible);

	/**
	 * Protected so only subclasses create it. No context is passed to GLSurfaceView.
	 */
	protected BaseGlSurface() {
		super(null);
	}

	/**
	 * For subclasses that have a context: a view needs one to be built on current Android.
	 */
	protected BaseGlSurface(Context context) {
		super(context);
	}

}
