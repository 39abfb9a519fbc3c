package com.garleria.lanranex.layers;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL state the textured layers are drawn with: 2D textures on and alpha blending.
 */
public class GlRenderer {

	public void init(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
}
