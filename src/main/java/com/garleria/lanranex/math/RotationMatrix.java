package com.garleria.lanranex.math;

/**
 * A 4x4 rotation matrix, row-major as SensorManager writes it, the identity at first.
 */
public class RotationMatrix {

	public final float[] matrix = new float[16];

	public RotationMatrix() {
		matrix[0] = 1.0f;
		matrix[5] = 1.0f;
		matrix[10] = 1.0f;
		matrix[15] = 1.0f;
	}
}
