package com.garleria.lanranex.math;

/**
 * A quaternion (x, y, z, w), the identity rotation by default.
 */
public class OrientationData {

	private float x;
	private float y;
	private float z;
	private float w = 1.0f;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void setW(float w) {
		this.w = w;
	}

	public float w() {
		return w;
	}

	public void w(float w) {
		this.w = w;
	}

	public void set(OrientationData q) {
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;
	}

	public OrientationData copy() {
		OrientationData q = new OrientationData();
		q.set(this);
		return q;
	}

	/**
	 * Writes this * q into out; out may be q or this.
	 */
	public void multiplyByQuat(OrientationData q, OrientationData out) {
		float nx = w * q.x + x * q.w + y * q.z - z * q.y;
		float ny = w * q.y + y * q.w + z * q.x - x * q.z;
		float nz = w * q.z + z * q.w + x * q.y - y * q.x;
		float nw = w * q.w - x * q.x - y * q.y - z * q.z;
		out.x = nx;
		out.y = ny;
		out.z = nz;
		out.w = nw;
	}

	/**
	 * The rotation vector layout SensorManager reads: x, y, z, w.
	 */
	public float[] toArray() {
		return new float[]{x, y, z, w};
	}
}
