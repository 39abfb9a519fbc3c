package com.garleria.lanranex.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on a surface, rotated 90 degrees.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private static String TAG = CameraView.class.getSimpleName();
	private SurfaceHolder mHolder;

	public CameraView(Context context) {
		super(context);
		
		// Null when the device reports no camera or the camera cannot be opened.
		mCamera = getCameraInstance();
		mHolder = getHolder();
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder.addCallback(this);

		// deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * this(context) has already registered on the view's own holder. This constructor also
	 * registers on the given holder, so both holders call back.
	 */
	public CameraView(Context context, SurfaceHolder holder) {
		this(context);
		
		mHolder = holder;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder.addCallback(this);

		// deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated");
		// After this, the holder no longer sends surfaceChanged or surfaceDestroyed to this view.
		holder.removeCallback(this);
		startPreview(holder);
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			mCamera = getCameraInstance();
		}
		// The Surface has been created, now tell the camera where to draw
		// the preview.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				// Turns the preview 90 degrees for portrait display.
				mCamera.setDisplayOrientation(90);
			} catch (RuntimeException e) {
				Log.e(TAG, "Error setting camera preview: " + e.getMessage());
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.e(TAG, "surfaceChanged");
		startPreview(holder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed");

		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Any failure, including a missing camera, is printed and ignored.
	 */
	public void releaseCamera() {
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new camera with fixed focus and draws it to the stored holder.
	 */
	public void restartPreview() {
		try {
			mCamera = Camera.open();
			Camera.Parameters parameters = mCamera.getParameters();

			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			mCamera.setDisplayOrientation(90);
		} catch (Exception e) {
			Log.e(TAG,
					"Error create camera preview: " + e.getMessage());
		}

	}

	/**
	 * Returns null if there is no camera feature or opening fails.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		Context context = getContext();
		Log.e(TAG, "getCameraInstance");

		if (context
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			try {
				c = Camera.open(); // attempt to get a Camera instance
				Camera.Parameters parameters = c.getParameters();

				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				c.setParameters(parameters);
			} catch (Exception e) {
				// Camera is not available (in use or does not exist)
				e.printStackTrace();
			}
		} else {


			Log.e(TAG, "No camera found!");
		}
		return c;
	}

}
