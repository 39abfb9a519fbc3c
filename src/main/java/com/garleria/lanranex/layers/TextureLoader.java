/*
 * Creates GL textures from bitmaps, records each texture's size in a GlTexture and keeps the
 * generated ids so that releaseTextures can delete them together. Calls must run on the GL thread.
 */
package com.garleria.lanranex.layers;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader {

	private int[] textureIds;
	private int count;
	private final GlRenderer renderer;

	public TextureLoader(GlRenderer renderer) {
		textureIds = new int[16];
		count = 0;
		this.renderer = renderer;
	}

	/**
	 * Uploads the bitmap into a new texture and recycles the bitmap
	 */
	public GlTexture loadTexture(final GL10 gl, final Bitmap bitmap) {
		// count selects the next free slot in the 16-slot id array, so up to 16 textures fit
		// between releases.
		gl.glGenTextures(1, textureIds, count);
		int textureId = textureIds[count];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		// Set filtering
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GLWallpaperService", "Error loading GL texture. OpenGL code: " + error);
		}

		++count;
		GlTexture texture = new GlTexture(textureId);
		texture.setImageWidth(bitmap.getWidth());
		// Image and texture sizes are recorded as equal, so isSameSize is true and
		// ParallaxBackground samples the full texture.
		texture.setTextureWidth(bitmap.getWidth());
		texture.setImageHeight(bitmap.getHeight());
		texture.setTextureHeight(bitmap.getHeight());
		bitmap.recycle();
		return texture;

	}

	public void releaseTextures(GL10 gl) {
		// All 16 slots are deleted, including unused ones still set to 0, which GL ignores; count
		// then resets so slots are reused.
		gl.glDeleteTextures(16, this.textureIds, 0);
		this.count = 0;
	}
}
