/*
 * Wraps a SmotionCall so that start and stop each reach it only when the state changes, and
 * forwards every motion change it reports to the MotionCallHelper given at construction.
 */
package com.am.js;

import android.os.Looper;

import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionCall;

class MotionCall {

	private SmotionCall mCall = null;
	private MotionCallHelper motionCallHelper = null;
	/**
	 * Guards start and stop so that repeated calls never reach SmotionCall twice in a row.
	 */
	boolean isWork = false;

	MotionCall(Looper looper, Smotion motion,
			MotionCallHelper motionCallHelper) {
		this.motionCallHelper = motionCallHelper;
		// Create a SmotionCall object
		mCall = new SmotionCall(looper, motion);
	}

	void start() {
		if (!isWork) {
			mCall.start(changeListener);
			isWork = true;
		}
	}

	void stop() {
		if (isWork) {
			mCall.stop();
			isWork = false;
		}
	}

	// Motion changed
	private SmotionCall.ChangeListener changeListener = new SmotionCall.ChangeListener() {
		@Override
		public void onChanged(SmotionCall.Info info) {
			motionCallHelper.onCallMove(info);
		}
	};
}
