package com.garleria.lanranex.layers;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture name plus the texture size and the source image size. The ratios let a draw sample
 * only part of the texture.
 */
public class GlTexture {

	private int textureHeight;
	private int textureWidth;
	public final int glId;

	private int imageHeight;
	private int imageWidth;

	public GlTexture(int glId) {
		this.glId = glId;
	}

	public void bind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
	}

	public void setImageWidth(int w) {
		this.imageWidth = w;
	}
	public void setImageHeight(int h) {
		this.imageHeight = h;
	}

	public int getTextureWidth() {
		return this.textureWidth;
	}

	public void setTextureWidth(int w) {
		this.textureWidth = w;
	}

	public int getTextureHeight() {
		return this.textureHeight;
	}

	public void setTextureHeight(int h) {
		this.textureHeight = h;
	}


	/**
	 * Whether the actual image dimensions and texture size are the same
	 */
	public boolean isSameSize() {
		return (textureHeight == imageHeight && textureWidth == imageWidth);
	}

	/**
	 * The ratio of the texture width to the image width
	 */
	public float getWidthRatio() {
		// Texture size divided by image size; for example, texture 512 and image 1024 give 0.5.
		// Image width 0 with a nonzero texture width gives infinity, because float division does
		// not throw.
		return (textureWidth == imageWidth ? 1.0f : (float)textureWidth / (float)imageWidth);
	}

	/**
	 * The ratio of the texture height to the image height
	 */
	public float getHeightRatio() {
		return (textureHeight == imageHeight ? 1.0f : (float)textureHeight / (float)imageHeight);
	}

	@Override
	public String toString() {
		// "size" prints the image dimensions and "bitmapsize" prints the texture dimensions.
		return String.format("Texture[id=%d,size=(%d,%d),bitmapsize=(%d,%d)",
				glId, imageWidth, imageHeight, textureWidth, textureHeight);
	}


}
