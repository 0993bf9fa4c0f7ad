package com.am.analytics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last known location and the country, as the data of the geo_info event.
 */
public class GeoInfo {

    public interface JSONListener {
        void onGotJSON(JSONObject json);
    }

    private final Context context;

    private GeoInfo(Context context) {
        this.context = context;
    }

    public static GeoInfo getGeoInfo(Context context) {
        return new GeoInfo(context);
    }

    /**
     * Hands the JSON to the listener from the main looper, after this call has returned.
     */
    public void getJSON(final JSONListener listener) {
        final JSONObject json = new JSONObject();
        try {
            Location location = getLastKnownLocation();
            json.put("latitude", location == null ? JSONObject.NULL : location.getLatitude());
            json.put("longitude", location == null ? JSONObject.NULL : location.getLongitude());
            json.put("accuracy", location == null ? JSONObject.NULL : location.getAccuracy());
            json.put("country_code", Locale.getDefault().getCountry());
            json.put("country_name", Locale.getDefault().getDisplayCountry(Locale.US));
        } catch (JSONException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        DeviceInfo.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onGotJSON(json);
            }
        });
    }

    /**
     * The newest fix of any provider, or null.
     */
    private Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        return best;
    }
}
