/*
 * Turns sensor readings into JavaScript calls on a WebView: the values go into bufferEventVar, and
 * then the matching page event is dispatched.
 */
package com.am.js;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.webkit.WebView;

public class WebSensorListener implements SensorEventListener {

	WebView webView = null;

	/**
	 * Holds a sensor and a delay together; both are set only in the constructor.
	 */
	public static class SensorRegisterForm {

		private Sensor sensor = null;
		private int delay = 0;

		public SensorRegisterForm(Sensor sensor, int delay) {
			super();
			this.sensor = sensor;
			this.delay = delay;
		}

		public Sensor getSensor() {
			return sensor;
		}

		public int getDelay() {
			return delay;
		}

	}

	WebSensorListener(WebView view) {

		this.webView = view;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		String paramsStr = "";
		String eventNameStr = "";

		// Only TYPE_MAGNETIC_FIELD fills the strings. Any other sensor leaves them empty, giving
		// bufferEventVar={} and dispatchEvent() with no argument.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:

			paramsStr += "'x':";
			paramsStr += "'" + event.values[0] + "'" + ",";
			paramsStr += "'y':";
			paramsStr += "'" + event.values[1] + "'" + ",";
			paramsStr += "'z':";
			paramsStr += "'" + event.values[2] + "'" + ",";

			eventNameStr = "magneticFieldChangedEvent";
			break;
		default:
			break;
		}

		Log.i("param string", paramsStr);

		// For values 12.5, -3.0 and 40.1 this gives
		// bufferEventVar={'x':'12.5','y':'-3.0','z':'40.1',}; the trailing comma is valid in a
		// JavaScript object literal.
		String callStr = "javascript:bufferEventVar={" + paramsStr + "}";

		webView.loadUrl(callStr);

		Log.i("call string", callStr);

		String eventStr = "javascript:window.dispatchEvent(" + eventNameStr + ")";

		Log.i("event str", eventStr);

		webView.loadUrl(eventStr);
	}
}
