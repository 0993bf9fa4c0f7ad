/*
 * Drives a SmotionPedometer in periodic mode: a Timer thread polls getInfo every interval and
 * posts to a Handler, which passes the stored info to PedometrHelper.onPedometrChange. The Timer
 * thread and the Handler share mInfo. The listener passed to start forwards only in
 * MODE_PEDOMETER, so in periodic mode every update comes from polling.
 */
package com.am.js;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

import java.util.Timer;
import java.util.TimerTask;

class MotionPedometer {

	// using getInfo() method
	public static final int MODE_PEDOMETER = 1;
	// using periodic callback
	public static final int MODE_PEDOMETER_PERIODIC = 2;

	private PedometrHelper pedometrHelper = null;
	private SmotionPedometer mPedometer = null;
	boolean isWork = false;
	private SmotionPedometer.Info mInfo;
	private SmotionPedometer.Info lastInfo = null;
	private Timer mTimer;
	private int mMode = MODE_PEDOMETER;
	private long mInterval = 1500L;
	private boolean mIsUpDownAvailable = false;

	MotionPedometer(Looper looper, Smotion motion, boolean isUpDownAvailable,
			PedometrHelper pedometrHelper) {

		this.pedometrHelper = pedometrHelper;
		// Create a SmotionPedometer object
		mPedometer = new SmotionPedometer(looper, motion);
		mIsUpDownAvailable = isUpDownAvailable;
	}

	public void updateInfo() {
		mPedometer.updateInfo();
	}

	void startPeriodic(long interval) {
		// A running pedometer with another mode or interval is stopped first. For example,
		// startPeriodic(1500) then startPeriodic(3000) restarts it with the new period, while a
		// repeated 1500 does nothing.
		if (isWork && (mMode != MODE_PEDOMETER_PERIODIC || mInterval != interval)) {
			stop();
		}
		if (!isWork) {
			mMode = MODE_PEDOMETER_PERIODIC;
			mInterval = interval;
			Logging.trace("pedometr is started");
			mPedometer.start(changeListener);
			startTimer();
			isWork = true;
		}
	}

	void stop() {
		if (isWork) {
			mPedometer.stop();
			Logging.trace("pedometr is stopped");
			if (mMode == MODE_PEDOMETER_PERIODIC) {
				stopTimer();
			}
			isWork = false;
		}
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			// The first run is immediate (delay 0), then it repeats every mInterval milliseconds.
			mTimer.schedule(new MyTimer(), 0, mInterval);
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private SmotionPedometer.ChangeListener changeListener = new SmotionPedometer.ChangeListener() {

		@Override
		public void onChanged(SmotionPedometer.Info info) {
			if (mMode == MODE_PEDOMETER) {
				displayData(info);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the message while no poll has stored any info yet.
			if (mInfo != null) {
				displayData(mInfo);
			}
		};
	};

	class MyTimer extends TimerTask {

		@Override
		public void run() {
			mInfo = mPedometer.getInfo();
			handler.sendEmptyMessage(0);
		}
	}

	private void displayData(SmotionPedometer.Info info) {
		pedometrHelper.onPedometrChange(info);
	}
}
