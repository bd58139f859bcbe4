/*
 * Detects shakes from accelerometer events and calls the registered OnShakeListener. Readings
 * arriving less than 100 ms after the last accepted one are dropped. Each accepted reading is
 * compared with the previous one, and a change vector longer than 15 m/s² counts as a shake. The
 * constructor already registers with the sensor service, so stop must be called to release it.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** 摇一摇检测:加速度传感器两次读数之差超过阈值时回调onShake(),创建后即开始监听。 */
public class ShakeListener implements SensorEventListener {
	/** 两次读数的最小间隔(毫秒) */
	private static final long MIN_INTERVAL = 100;
	/** 算作摇动的加速度变化(m/s²) */
	private static final float THRESHOLD = 15f;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	/**
	 * False until a baseline reading exists; start clears it so an old reading is never compared
	 * with a new one.
	 */
	private boolean hasLast;
	private long lastTime;
	private float lastX, lastY, lastZ;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		hasLast = false;
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Devices without an accelerometer simply get no events.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		if (hasLast && now - lastTime < MIN_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first accepted reading only sets the baseline and can never fire.
		boolean first = !hasLast;
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		hasLast = true;
		lastTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Euclidean length of the change. For a move from (0, 0, 9.8) to (12, 0, -2), this is
		// sqrt(144 + 139.24) ≈ 16.8 > 15, which fires onShake.
		if (!first && Math.sqrt(dx * dx + dy * dy + dz * dz) > THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
