/*
 * Draws the wallpaper background as a unit quad that the modelview matrix scales up to the
 * texture's pixel size and pans across the screen. Each draw resets the matrix, translates by a
 * camera position clamped to the texture's bounds and the scroll offset, then scales by the zoom
 * mode. setTexture decides how much of the GL texture is sampled. The screen and texture sizes and
 * the scroll offset must be set before draw, or the clamping and scaling use zeros.
 */
package com.garleria.lanranex.layers;

import android.content.Context;

import com.garleria.lwp.commonlib.LwpConfig;
import com.garleria.lwp.commonlib.util.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ParallaxBackground {

	/**
	 * Unit quad used as the vertex positions
	 */
	private static FloatBuffer unitVertices;

	/**
	 * Texture coordinates covering the whole texture
	 */
	private static FloatBuffer unitTexCoords;

	/**
	 * Instance initializers run after the static block, so this default already points at the
	 * filled full-texture coordinates.
	 */
	private FloatBuffer texCoordBuffer = unitTexCoords;

	private float scrollX;
	private float zoom;
	private float targetX;
	private float targetY;
	private GlTexture texture;
	private float textureWidth;
	private float textureHeight;
	private float screenWidth;
	private float screenHeight;

	public ParallaxBackground(Context context) {
		this.context = context;
	}

	public void setScrollOffset(float offset) {
		// Maps the launcher's page offset to pixels, moving left as the offset grows; for example,
		// offset 0.5 with a scrollWidth of 400 gives -200 plus the margin converted from dp.
		scrollX = (-offset) * LwpConfig.scrollWidth
				+ GraphicsUtils.dpToPx(this.context,
				LwpConfig.scrollMargin);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setUseTarget(boolean useTarget) {
		this.useTarget = useTarget;
	}

	/**
	 * Corners are ordered (0,0), (0,h), (w,0), (w,h) so that a four-vertex triangle strip fills
	 * the rectangle. The buffer is direct and in native order because GL reads it from native
	 * memory.
	 */
	private static FloatBuffer createQuadBuffer(float w, float h) {
		float[] temp = new float[]{
				0.0f, 0.0f,
				0.0f, h,
				w, 0.0f,
				w, h};
		ByteBuffer bb = ByteBuffer.allocateDirect(temp.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(temp);
		fb.position(0);
		return fb;
	}

	static {
		float[] temp = new float[]{
				0.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 0.0f,
				1.0f, 1.0f};
		ByteBuffer bb = ByteBuffer.allocateDirect(temp.length * 4);
		bb.order(ByteOrder.nativeOrder());
		unitVertices = bb.asFloatBuffer();
		unitVertices.put(temp);
		unitVertices.position(0);
		unitTexCoords = createQuadBuffer(1.0f, 1.0f);
	}

	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Starting each frame from identity stops the translate and scale from piling up across
		// frames.
		gl.glLoadIdentity();

		clampAndTranslate(gl);
		// The translate is issued before the scale, so the quad is first scaled to pixels and then
		// moved by an unscaled pixel distance.
		applyScale(gl);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, unitVertices); // Set coord
																// buffer
		if (this.texture != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			this.texture.bind(gl); // Bind Texture
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer); // Set
																			// texcoord
																			// buffer
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (this.texture != null) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	public void setScaleMode(int mode) {
		scaleMode = mode;
	}

	boolean useTarget = true;
	int scaleMode;
	private Context context;
	float lastX = 0;
	float lastY = 0;
	float currentX = 0, currentY = 0;

	// Camera pan X setup
	private void clampAndTranslate(GL10 gl) {
		// Only the first draw after setUseTarget(true) reads the target directly, because
		// applyScale clears the flag. Later draws use the target saved by the previous draw, so
		// pan changes appear one frame late.
		if (useTarget) {
			currentX = targetX;
			currentY = targetY;
		} else {
			currentX = lastX;
			currentY = lastY;
		}
		// Keeps the camera inside the texture: with scrollX -100, a 1500 px texture and a 1000 px
		// screen, currentX is held within -400 to 100.
		if (currentX > -scrollX) {
			currentX = -scrollX;

		} else if (currentX < -Math.abs(textureWidth - screenWidth) - scrollX) {
			currentX = -Math.abs(textureWidth - screenWidth) - scrollX;
		}
		// Camera pan Y setup
		if (currentY > Math.abs(textureHeight - screenHeight) + 200) {
			currentY = Math.abs(textureHeight - screenHeight) + 200;
		} else if (currentY < -100) {
			currentY = -100;
		}
		// currentY has already been held between -100 and the height difference plus 200; it is
		// negated so that a larger value moves the image up.
		gl.glTranslatef(-currentX + scrollX, -currentY, 0);
		lastX = targetX;
		lastY = targetY;
	}

	// Scale the background image
	private void applyScale(GL10 gl) {
		useTarget = false;
		// Mode 0 shrinks as zoom grows, while modes 1 and 2 grow with it: a 1024 px texture at
		// zoom 0.1 is 1126.4 px in mode 0 and 1228.8 px in modes 1 and 2. Any other mode leaves
		// the quad one pixel square.
		if (scaleMode == 0) {
			gl.glScalef(textureWidth * (1.2f - zoom), // Zoom X
					textureHeight * (1.2f - zoom), // Zoomm Y
					0.0f); // Z doesn't matter, no Z coordinate
		}
		if (scaleMode == 1) {
			gl.glScalef(textureWidth * (1.1f + zoom), // Zoom X
					textureHeight * (1.1f + zoom), // Zoomm Y
					0.0f); // Z doesn't matter, no Z coordinate
		}
		if (scaleMode == 2) {
			gl.glScalef(textureWidth * (1.1f + zoom), // Zoom X
					textureHeight * (1.1f + zoom), // Zoomm Y
					0.0f); // Z doesn't matter, no Z coordinate
		}
	}

	public void setTargetX(float rawX) {
		targetX = rawX;
	}

	public void setTargetY(float scrolledYAsFloat) {
		targetY = scrolledYAsFloat;
	}

	public GlTexture getTexture() {
		return texture;
	}

	public void setTexture(GlTexture tex) {
		// tex must be non-null. A texture larger than its image is sampled only over the image
		// ratio, for example 0 to 0.5 for a 512 px image in a 1024 px texture.
		this.texture = tex;
		// If texture and image sizes differ, use only the matching part of
		// the texture
		if (!tex.isSameSize()) {
			// createQuadBuffer = upper-left quad of size
			this.texCoordBuffer = createQuadBuffer(tex.getWidthRatio(),
					tex.getHeightRatio());
		} else {
			texCoordBuffer = unitTexCoords;
		}

		// Set texture size
		textureWidth = tex.getTextureWidth();
		textureHeight = tex.getTextureHeight();
	}

	public void setTextureWidth(float w) {
		this.textureWidth = w;
	}

	public void setTextureHeight(float h) {
		this.textureHeight = h;
	}

	public void setScreenWidth(float width) {
		this.screenWidth = width;
	}

	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}
}
