package com.garleria.lanranex.layer;

import com.garleria.lanranex.layers.GlSprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One layer of ParallaxRenderer: a width by height textured quad centred on (x, y) at depth z,
 * drawn shifted by speedX and speedY. The renderer sets posX/posY (the tilt offset it limits) and
 * speedX/speedY (that offset divided by the layer's factor) from the sensor.
 */
public class ParallaxLayer extends GlSprite {

	public float posX;
	public float posY;
	public float speedX;
	public float speedY;
	public final float xFactor;
	public final float yFactor;
	private final float x;
	private final float y;

	public ParallaxLayer(float width, float height, float x, float y, float z, float factor) {
		float w = width / 2, h = height / 2;
		float[] vertices = new float[]{-w, -h, z, -w, h, z, w, -h, z, w, h, z};
		this.vertexBuffer = toBuffer(vertices);
		this.texCoordBuffer = toBuffer(new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f});
		setVertices(vertices);
		setTranslateEnabled(true);
		this.x = x;
		this.y = y;
		this.xFactor = factor;
		this.yFactor = factor;
	}

	private static FloatBuffer toBuffer(float[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	@Override
	public void draw(GL10 gl) {
		translateX = x + speedX;
		translateY = y + speedY;
		super.draw(gl);
	}

	public void release(GL10 gl) {
		deleteTexture(gl);
	}
}
