package com.am.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's description, as the data of the device_info event.
 */
public class DeviceInfo {

    public interface JSONListener {
        void onGotJSON(JSONObject json);
    }

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getSystemTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Hands the JSON to the listener from the main looper, after this call has returned.
     */
    public void getJSON(final JSONListener listener) {
        final JSONObject json = new JSONObject();
        try {
            TimeZone timeZone = TimeZone.getDefault();
            json.put("uniq_id", orNull(getAndroidId(context)));
            json.put("user_agent", orNull(System.getProperty("http.agent")));
            json.put("model", orNull(Build.MODEL));
            json.put("manufacture", orNull(Build.MANUFACTURER));
            json.put("os", "android");
            json.put("os_version", orNull(Build.VERSION.RELEASE));
            json.put("locale", Locale.getDefault().toString());
            json.put("timezone_offset", timeZone.getOffset(System.currentTimeMillis()) / 1000);
            json.put("timezone_id", timeZone.getID());
            json.put("system_time", getSystemTimeInSeconds());
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            json.put("carrier_name", orNull(telephony == null ? null : telephony.getNetworkOperatorName()));
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            json.put("connection_type", network == null ? "none"
                    : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : network.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other");
            Configuration configuration = context.getResources().getConfiguration();
            json.put("orientation", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            boolean large = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            json.put("type", large ? "tablet" : "phone");
        } catch (JSONException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onGotJSON(json);
            }
        });
    }

    static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
