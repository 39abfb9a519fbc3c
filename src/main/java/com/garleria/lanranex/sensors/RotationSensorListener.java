package com.garleria.lanranex.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.garleria.lanranex.math.OrientationData;

/**
 * Sensor listener integrating gyroscope samples into a rotation
 */
public class RotationSensorListener extends BaseSensorListener {

	private final OrientationData deltaRotation = new OrientationData();

	private long lastTimestamp;
	private double angularSpeed = 0;

	/**
	 * Constructs a gyroscope sensor listener.
	 */
	public RotationSensorListener(SensorManager sensorManager) {
		super(sensorManager);
		this.sensors.add(sensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// This timestep's delta rotation to be multiplied by the current
		// rotation
		// after computing it from the gyro sample data.
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// The first sample only records its timestamp, because no time interval exists yet.
			if (lastTimestamp != 0) {
				// Timestamps are in nanoseconds; for example, a gap of 20,000,000 ns gives 0.02 s.
				final float dT = (event.timestamp - lastTimestamp) * (1.0f / 1000000000.0f);

				// Axis of the rotation sample, not normalized yet.
				float axisX = event.values[0];
				float axisY = event.values[1];
				float axisZ = event.values[2];

				// Calculate the angular speed of the sample
				angularSpeed = Math.sqrt(axisX * axisX + axisY * axisY + axisZ
						* axisZ);

				// Normalize the rotation vector if it's big enough to get the
				// axis
				if (angularSpeed > 0.1f) {
					axisX /= angularSpeed;
					axisY /= angularSpeed;
					axisZ /= angularSpeed;
				}

				// Integrate around this axis with the angular speed by the
				// timestep
				// in order to get a delta rotation from this sample over the
				// timestep
				// We will convert this axis-angle representation of the delta
				// rotation
				// into a quaternion before turning it into the rotation matrix.
				double thetaOverTwo = angularSpeed * dT / 2.0f;
				double sinThetaOverTwo = Math.sin(thetaOverTwo);
				double cosThetaOverTwo = Math.cos(thetaOverTwo);
				deltaRotation.setX((float) (sinThetaOverTwo * axisX));
				deltaRotation.setY((float) (sinThetaOverTwo * axisY));
				deltaRotation.setZ((float) (sinThetaOverTwo * axisZ));
				// W is stored with its sign flipped. The copy below flips it back before the
				// matrix conversion, so quaternion keeps the flipped sign.
				deltaRotation.setW(-(float) cosThetaOverTwo);
				synchronized (lock) {
					// quaternion is both input and output; the lock keeps readers from copying it
					// while it is being written.
					deltaRotation.multiplyByQuat(quaternion, quaternion);
				}

				OrientationData q = quaternion.copy();
				q.w(-q.w());
				synchronized (lock) {
					SensorManager.getRotationMatrixFromVector(
							rotationMatrix.matrix, q.toArray());
				}

			}
			// Updated on every gyroscope event, including the first, so dT always spans one sample
			// interval.
			lastTimestamp = event.timestamp;
		}
	}

}
