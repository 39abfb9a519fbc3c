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
	 * The ratio of the image width to the texture width
	 */
	public float getWidthRatio() {
		// Image size divided by texture size; for example, image 512 in a texture 1024 gives 0.5.
		// Texture width 0 with a nonzero image width gives infinity, because float division does
		// not throw.
		return (textureWidth == imageWidth ? 1.0f : (float)imageWidth / (float)textureWidth);
	}

	/**
	 * The ratio of the image height to the texture height
	 */
	public float getHeightRatio() {
		return (textureHeight == imageHeight ? 1.0f : (float)imageHeight / (float)textureHeight);
	}

	@Override
	public String toString() {
		// "size" prints the image dimensions and "bitmapsize" prints the texture dimensions.
		return String.format("Texture[id=%d,size=(%d,%d),bitmapsize=(%d,%d)",
				glId, imageWidth, imageHeight, textureWidth, textureHeight);
	}


}
