/*
 * Draws a textured triangle strip with the fixed-function GL10 pipeline and owns one texture built
 * from a Bitmap. setBitmap marks the sprite dirty, and the next draw on the GL thread calls
 * loadTexture. loadTexture replaces any earlier texture, uploads the bitmap and then recycles it.
 * Subclasses such as GlQuad fill vertexBuffer and texCoordBuffer and pass the same vertex array to
 * setVertices, which sets the vertex count.
 */
package com.garleria.lanranex.layers;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlSprite {
	private final float[] color = new float[]{ 1.0F, 1.0F, 1.0F, 1.0F };

	public int textureId, textureIds[];;
	private float[] vertices;
	public float offsetZ;
	public FloatBuffer colorBuffer; // for vertex color
	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;
	private boolean translateEnabled = false;
	/**
	 * Starts true, so the first draw uploads a texture; bitmap must therefore be set before that
	 * draw.
	 */
	public boolean needsReload = true;
	public Bitmap bitmap;
	public float translateX,translateY,anchorX;

	public void setTranslateEnabled(boolean enabled) {
		this.translateEnabled = enabled;
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	public void draw(GL10 gl) {
		// The upload runs here rather than in setBitmap because GL calls only work on the thread
		// that owns the context, which is the one calling draw.
		if (needsReload){
			loadTexture(gl);
			needsReload = false;
		}
		if (this.translateEnabled) {
			gl.glTranslatef(translateX, translateY, 0.0F);
		} else{
			gl.glTranslatef(0, 0, 0.0F);
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);

		// enable two coordinate arrays
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // vertex array
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // tex coord array

		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		gl.glColor4f(this.color[0], this.color[1], this.color[2], this.color[3]);
		if (colorBuffer != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		}

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		// Three floats per vertex: GlQuad's 12-float array gives 4 vertices, two triangles
		// covering the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	public void setBitmap(Bitmap b){
		// A null bitmap is ignored, so the previous bitmap and the current reload flag stay as
		// they were.
		if (b != null){
			this.bitmap = b;
			needsReload = true;
		}
	}
	
	/** Load the texture for the sprite */
	public void loadTexture(final GL10 gl) {
		// A texture loaded before for an earlier bitmap is deleted first.
		deleteTexture(gl);
		// Generate texture name
		textureIds = new int[1];			
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		
	    // Bind texture to texturename
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	    
	    // Set filtering
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    
	    // Set wrapping mode
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	    
	    // Load the bitmap into the bound texture.
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    
	    Log.e("GLWallpaperService", "loadGLTexture............... "+bitmap.toString());
	    
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLWallpaperService", "Error loading GL texture. OpenGL code: " + error);
        }
	    
		// The pixels now live in GL memory; after recycling, the Bitmap cannot be drawn or
		// uploaded again, so a later reload needs a fresh bitmap through setBitmap.
		bitmap.recycle();
		
	}
	
	public void deleteTexture(final GL10 gl){
		// On the first load textureIds is still null, so there is nothing to delete.
		if(textureIds!=null) gl.glDeleteTextures(1, textureIds, 0);
	}
}
