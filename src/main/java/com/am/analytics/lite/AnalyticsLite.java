package com.am.analytics.lite;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.am.amutils.Strings;
import com.am.analytics.DeviceInfo;
import com.am.analytics.Requester;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;
import com.am.analytics.utils.SharedPreferenceUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the install, once, to inst_url and each session's usage to usage_url. The reports are
 * sent by this service, off the main thread; it stops itself when the newest one is done.
 */
public class AnalyticsLite extends Service {
    static final String TAG = "AMLOG-analytics-lite";
    static final String PREFS = "analytics_lite_inst";
    static final String KEY_FIRST_LAUNCH = "analytics_lite_first_launch";
    static final String KEY_DISABLE = "analytics_lite_key_disable";
    static final String EXTRA_URL = "url";
    static final String EXTRA_REPORT = "report";

    private static String usageUrl;
    private static String instUrl;
    private static String innerId;
    private static long sessionStart;

    public static void registration(Context ctx, String usageUrl, String instUrl, String innerId)
            throws InvalidParamsException, InvalidManifestException {
        for (String value : new String[]{usageUrl, instUrl, innerId}) {
            if (Strings.isStringEmptyOrNull(value)) {
                throw new InvalidParamsException("usage_url, inst_url and innerId must be set");
            }
        }
        try {
            new URL(usageUrl);
            new URL(instUrl);
        } catch (MalformedURLException e) {
            throw new InvalidParamsException(e.getMessage());
        }
        if (ctx.getPackageManager().checkPermission(Manifest.permission.INTERNET, ctx.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            throw new InvalidManifestException("No " + Manifest.permission.INTERNET + " permission");
        }
        AnalyticsLite.usageUrl = usageUrl;
        AnalyticsLite.instUrl = instUrl;
        AnalyticsLite.innerId = innerId;
        if (SharedPreferenceUtils.getBoolean(ctx, PREFS, KEY_FIRST_LAUNCH, true)) {
            SharedPreferenceUtils.putBoolean(ctx, PREFS, KEY_FIRST_LAUNCH, false);
            send(ctx, instUrl, report(ctx));
        }
    }

    public static void onStart(Activity activity) {
        sessionStart = System.currentTimeMillis();
    }

    public static void onStop(Activity activity) {
        if (usageUrl == null || sessionStart == 0) {
            return;
        }
        JSONObject report = report(activity);
        try {
            report.put("start", sessionStart / 1000);
            report.put("length", (System.currentTimeMillis() - sessionStart) / 1000);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        sessionStart = 0;
        send(activity, usageUrl, report);
    }

    private static JSONObject report(Context ctx) {
        JSONObject report = new JSONObject();
        try {
            report.put("inner_id", innerId);
            report.put("uid", DeviceInfo.getAndroidId(ctx));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return report;
    }

    private static void send(Context ctx, String url, JSONObject report) {
        if (SharedPreferenceUtils.getBoolean(ctx, PREFS, KEY_DISABLE, false)) {
            Log.w(TAG, "Disabled, nothing sent");
            return;
        }
        ctx.startService(new Intent(ctx, AnalyticsLite.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_REPORT, report.toString()));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = intent.getStringExtra(EXTRA_URL);
                    int code = Requester.post(url, intent.getStringExtra(EXTRA_REPORT), null);
                    Log.i(TAG, "Report to " + url + ": HTTP " + code);
                } catch (Exception e) {
                    Log.e(TAG, "Report not sent", e);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "AnalyticsLite").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
