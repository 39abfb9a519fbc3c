/*
 * Shared base for orientation sensor listeners. Subclasses add their sensors to the list, and in
 * onSensorChanged they update the quaternion and rotation matrix while holding lock.
 * startListening and stopListening register and unregister every listed sensor, at game rate. The
 * copy and orientation readers take the same lock, so a reader on another thread sees a complete
 * update when writers also hold it.
 */
package com.garleria.lanranex.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garleria.lanranex.math.OrientationData;
import com.garleria.lanranex.math.RotationMatrix;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSensorListener implements SensorEventListener {

	protected SensorManager sensorManager;
	/**
	 * One monitor guards both quaternion and rotationMatrix, so a reader never pairs a new value
	 * of one with an old value of the other.
	 */
	protected final Object lock = new Object();
	protected List<Sensor> sensors;
	protected final RotationMatrix rotationMatrix;
	protected final OrientationData quaternion;

	public BaseSensorListener(SensorManager sensorManager) {
		sensors = new ArrayList<Sensor>();
		this.sensorManager = sensorManager;
		this.rotationMatrix = new RotationMatrix();
		this.quaternion = new OrientationData();
	}

	/**
	 * Starts listening to the sensor being used.
	 */
	public void startListening() {
		for (Sensor sensor : sensors) {
		    sensorManager.registerListener(this, sensor,
		            SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Stops listening to the sensor.
	 */
	public void stopListening() {
		for (Sensor sensor : sensors) {
		    sensorManager.unregisterListener(this, sensor);
		}
	}

	/**
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor,
	 *      int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Copies the current quaternion into out.
	 */
	public void copyQuaternionTo(OrientationData out) {
		synchronized (lock) {
			out.set(quaternion);
		}
	}

	/**
	 * Copies the current orientation angles into array.
	 */
	public void getOrientation(float[] values) {
		synchronized (lock) {
			// values needs at least three slots; SensorManager fills azimuth, pitch and roll in
			// radians from the current matrix.
			SensorManager.getOrientation(rotationMatrix.matrix, values);
		}
	}
}
