package com.am.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's name, package and version, as the data of the app_info event.
 */
public class AppInfo {

    public interface OnCompleteCallback {
        void onComplete(JSONObject result);
    }

    private final Context context;
    private OnCompleteCallback callback;

    public AppInfo(Context context) {
        this.context = context;
    }

    public void setCallback(OnCompleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the JSON and hands the same to the callback from the main looper.
     */
    public JSONObject getJSONInfo() {
        final JSONObject json = new JSONObject();
        try {
            PackageManager pm = context.getPackageManager();
            json.put("app_name", String.valueOf(pm.getApplicationLabel(context.getApplicationInfo())));
            json.put("package", context.getPackageName());
            json.put("version", DeviceInfo.orNull(pm.getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        final OnCompleteCallback callback = this.callback;
        if (callback != null) {
            DeviceInfo.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(json);
                }
            });
        }
        return json;
    }
}
