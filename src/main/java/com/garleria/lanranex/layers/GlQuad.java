/*
 * Builds a full-screen textured quad for one parallax layer and stores the layer's placement
 * values for the renderers. The constructor fills the direct, native-order vertex and
 * texture-coordinate buffers that GlSprite.draw hands to OpenGL. It also passes the same vertex
 * array to setVertices, so draw renders four vertices.
 */
package com.garleria.lanranex.layers;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlQuad extends GlSprite {

	private float[] texCoords;
	private float[] quadVertices;
	public float offsetX;
	/** The layer's tilt factor: the renderers divide its tilt shift by it. */
	public float factor;
	/** The layer's rest position, added to its tilt shift. */
	public float layerOffsetX;
	public float layerOffsetY;
	public boolean visible = true;
	private int[] textureHandles;

	public GlQuad(Context context,float widthRatio,float heightRatio, float layerOffsetX, float layerOffsetY, float x, float factor){
		// Each (s,t) pair belongs to the vertex at the same index in quadVertices: the bottom-left
		// corner (-1,-1) gets t=1 and the top-left gets t=0. Bitmap row 0 is uploaded at t=0, so
		// the image appears upright.
		this.texCoords = new float[]{0.0f, 1.0f,0.0f, 0.0f,1.0f, 1.0f, 1.0f, 0.0f};
		this.quadVertices = new float[] {-1.0f, -1.0f, 0.0f,-1.0f, 1.0f, 0.0f,1.0f, -1.0f, 0.0f,1.0f, 1.0f, 0.0f};
		this.textureHandles = new int[1];

		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vertexByteBuffer.asFloatBuffer();
		this.vertexBuffer.put(this.quadVertices);
		this.vertexBuffer.position(0);
		
		ByteBuffer texCoordBB = ByteBuffer.allocateDirect(texCoords.length * 4);
		texCoordBB.order(ByteOrder.nativeOrder());
		this.texCoordBuffer = texCoordBB.asFloatBuffer();
		this.texCoordBuffer.put(this.texCoords);
		this.texCoordBuffer.position(0);
		
		this.setVertices(quadVertices);
		this.layerOffsetX = layerOffsetX;
		this.layerOffsetY = layerOffsetY;
		this.offsetX = x;
		this.factor = factor;


	}
}
