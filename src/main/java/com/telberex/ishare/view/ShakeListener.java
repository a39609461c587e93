package com.telberex.ishare.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，两次读数间的速度变化足够大时回调 onShake()。创建后即开始监听。
 */
public class ShakeListener implements SensorEventListener {

	/** 摇动回调 */
	public interface OnShakeListener {
		void onShake();
	}

	private static final int SPEED_THRESHOLD = 3000;	// 触发摇一摇的速度
	private static final int MIN_INTERVAL = 70;	// 两次检测的最短间隔(毫秒)
	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private float mLastX, mLastY, mLastZ;
	private long mLastUpdateTime;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/** 开始监听 */
	public void start() {
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听 */
	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - mLastUpdateTime;
		if (interval < MIN_INTERVAL) {
			return;
		}
		mLastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - mLastX, dy = y - mLastY, dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
