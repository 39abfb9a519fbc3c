/*
 * Plays a looping, muted video from the app's assets on this view's surface. surfaceCreated builds
 * a MediaPlayer, sets the asset at LwpConfig.videoPath as its data source and starts it.
 * surfaceDestroyed releases the player, so the player exists only between those two callbacks.
 */
package com.garleria.lanranex.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garleria.lwp.commonlib.LwpConfig;

import java.io.IOException;

/**
 * This class provides a view to handle video elements.
 * 
 */
public class LwpVideoView extends SurfaceView implements
		SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private Context context;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setSurface(holder.getSurface());
		try {
			// The asset is opened through the context passed to the constructor. If opening,
			// preparing or starting throws IOException, the player stays unstarted until
			// surfaceDestroyed releases it.
			AssetFileDescriptor afd = context.getAssets().openFd(LwpConfig.videoPath);
			// The start offset and length mark where the asset lies inside the file behind the
			// descriptor.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setLooping(true);
			mediaPlayer.setVolume(0, 0);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	protected LwpVideoView() {
		super(null);
	}

	/**
	 * For subclasses that have a context: surfaceCreated opens the video asset through it.
	 */
	protected LwpVideoView(Context context) {
		super(context);
		this.context = context;
	}
}
