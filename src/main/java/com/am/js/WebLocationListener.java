/*
 * Forwards location updates and provider changes to a WebView page by running JavaScript through
 * loadUrl.
 */
package com.am.js;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class WebLocationListener implements LocationListener {

	private static final String WEB_LOCATION_EVENT = "locationChangedEvent";

	WebView webView = null;

	WebLocationListener(WebView view) {

		this.webView = view;

	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("listen location", "location changed");

		// Writes latitude, longitude, speed and altitude as quoted strings, such as 'latitude'
		// :'52.1', into bufferEventVar before the event fires.
		String requestToLoad = "javascript:" + "bufferEventVar={" + "'latitude'" + " :"
				+ "'" + location.getLatitude() + "'" + "," + "'longitude'" + " :" + "'"
				+ location.getLongitude() + "','speed' :'" + location.getSpeed() + "','altitude' :'"
				+ location.getAltitude() + "'};";

		Log.i("call string", requestToLoad);
		webView.loadUrl(requestToLoad);
		// Passes the page's global locationChangedEvent, so the page must define that event
		// object; its handler then reads bufferEventVar.
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_LOCATION_EVENT + ")");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("listen location", "provider disabled");

		// Provider changes send no data; they only dispatch the page's providerDisabledEvent or
		// providerEnabledEvent.
		String requestToLoad = "javascript:window.dispatchEvent(providerDisabledEvent)";
		webView.loadUrl(requestToLoad);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("listen location", "provider enabled");

		String requestToLoad = "javascript:window.dispatchEvent(providerEnabledEvent)";
		webView.loadUrl(requestToLoad);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
