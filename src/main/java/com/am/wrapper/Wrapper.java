/*
 * Checks, on first use, that the host app is set up for its analytics libraries, then forwards the
 * Activity's start and stop to them. The private constructor checks two network permissions and
 * reads an inner id from BuildsParser. It then verifies the AnalyticsLite service and the
 * ManageDataActivity entries in the manifest, registers AnalyticsLite, and starts Flurry with a
 * key from an asset JSON file. Any failure ends as a ProjectValidationException from getInstance,
 * which builds the single instance lazily. Of the lifecycle callbacks, only onStart and onStop do
 * any work.
 */
package com.am.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.am.amconfigsparser.BuildsParser;
import com.am.amflurryanalyticsadapter.FlurryAnalyticsAdapter;
import com.am.amutils.AssetsUtils;
import com.am.amutils.Strings;
import com.am.analytics.ManageDataActivity;
import com.am.analytics.lite.AnalyticsLite;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Wrapper implements WrapperLifecycle {
	public static final String TAG = "AMLOG-wrapperii";
	/**
	 * Each one must be granted to the app's own package; the constructor fails on the first denied
	 * one.
	 */
	private final String[] PERMISSIONS = {  
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
		};
 
	private static final String AM_ANALYTICS_CONFIG = "am_analytics_config.txt";
	
	 /**
	  * Declared volatile so the unsynchronized first check in getInstance sees a fully built
	  * object once it is assigned.
	  */
	 private volatile static Wrapper instance;
	    
	    private Wrapper(Activity activity) throws Exception {
	        PackageManager pm = activity.getPackageManager();
	        for (String permission : PERMISSIONS) {
	            if (pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
	                throw new ProjectValidationException("Don't have permission: " + permission);
	            }
	        }
	        BuildsParser parser = BuildsParser.getInstance(activity.getApplicationContext());
	        String innerId = parser.getInnerId();
	        // A null or empty id stops setup before any analytics config is read.
	        if (Strings.isStringEmptyOrNull(innerId)) {
	            throw new ProjectValidationException("innerID is incorrect");
	        }

	        // AnalyticsLite is registered before checkAnalytics runs, so a failure there still
	        // leaves that registration done.
	        checkAnalyticsLite(activity, pm, innerId);
	        checkAnalytics(activity, pm, innerId);

	        // FLURRY
	        FlurryAnalyticsAdapter.init(activity, innerId, 
	        		new JSONObject(AssetsUtils.getAllFileData(activity, AM_ANALYTICS_CONFIG)).getString("flurry_api_key"));


	        // All values logged here except the build type are fixed strings, not read from the
	        // package.
	        Log.i(TAG, "====================WRAPPER-II==================");
	        Log.i(TAG, "Flavor = ");
	        Log.i(TAG, "ApplicationId = com.am.wrapper");
	        Log.i(TAG, "Version code =  1");
	        Log.i(TAG, "Version name =  1.4.0");
	        Log.i(TAG, "Build type = " + parser.getBuildType());
	        Log.i(TAG, "================================================");
	    }
	    
	    public static Wrapper getInstance(Activity activity) {
	        // The activity is used only by the call that builds the instance; later calls ignore
	        // it. If construction throws, instance stays null, so the next call tries again.
	        if (instance == null) {
	            synchronized (Wrapper.class) {
	                if (instance == null) {
	                    try {
	                        instance = new Wrapper(activity);
	                    } catch (Exception e) {
	                        // Every exception, including a ProjectValidationException from the
	                        // checks, is wrapped in a new one with the original as cause.
	                        // getInstance declares no checked exceptions, so this type must be
	                        // unchecked.
	                        throw new ProjectValidationException(e);
	                    }
	                }
	            }
	        }
	        return instance;
	    }
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onStart(Activity activity) {
		// Starts both analytics sessions; onStop ends them in the same order.
		AnalyticsLite.onStart(activity);
	       FlurryAnalyticsAdapter.onStartSession(activity);
	}

	@Override
	public void onResume(Activity activity) {

		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		AnalyticsLite.onStop(activity);
        FlurryAnalyticsAdapter.onStopSession(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	@Override
	public void onBackPressed(Activity activity) {
		
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {
		
	}
	
	private void checkAnalyticsLite(Context ctx, PackageManager pm, String innerId)
            throws JSONException, IOException, PackageManager.NameNotFoundException, 
            InvalidParamsException, InvalidManifestException {
        String configFileName = "am_analytics_lite_config.txt";
        // The asset must hold usage_url and inst_url, or getString throws JSONException.
        JSONObject jo = getJsonObject(ctx, configFileName);
        String usageUrl = jo.getString("usage_url");
        String instUrl = jo.getString("inst_url");
        boolean isCorrect = false;
        PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 
                                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        // services is null when the manifest declares none, so the loop is guarded and that case
        // fails at the check below.
        if (packageInfo.services != null) {
	        for (ServiceInfo si : packageInfo.services) {
	            // Matches the service by its fully qualified class name.
	            if (si.name.equals(AnalyticsLite.class.getName())) {
	                isCorrect = true;
	                break;
	            }
	        }
        }
        if (!isCorrect) {
            throw new ProjectValidationException("No " + AnalyticsLite.class.getName() + 
                                                 " service in AndroidManifest file");
        }
        
        // Registration happens only after the service entry is found.
        AnalyticsLite.registration(ctx, usageUrl, instUrl, innerId);
    }

	private void checkAnalytics(Context ctx, PackageManager pm, String innerId)
            throws JSONException, IOException, PackageManager.NameNotFoundException {
        JSONObject json = getJsonObject(ctx, AM_ANALYTICS_CONFIG);
        String statUrl = json.getString("stat_url");
        // stat_url must be present and non-empty; otherwise setup fails here.
        if (Strings.isStringEmptyOrNull(statUrl)) {
            throw new ProjectValidationException("stat_url incorrect");
        }

        try {
            // manageSpaceActivityName is null when the attribute is absent. Calling equals on it
            // then throws NullPointerException, which the catch turns into a specific message.
            String manageSpaceActivityName = pm.getApplicationInfo(ctx.getPackageName(), 0).manageSpaceActivityName;
            if (!manageSpaceActivityName.equals(ManageDataActivity.class.getName())) {
                throw new ProjectValidationException("Not correct manageSpaceActivity in Manifest file");
            }
        } catch (NullPointerException e) {
            throw new ProjectValidationException("No android:manageSpaceActivity attribute in <application> tag in Manifest file");
        }

        pm.getApplicationInfo(ctx.getPackageName(), 0);
        boolean isCorrect = false;
        ActivityInfo[] activityInfos = 
                pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The activity is matched by its fully qualified class name, as the service is in
        // checkAnalyticsLite.
        for (ActivityInfo ai : activityInfos) {
            if (ai.name.equals(ManageDataActivity.class.getName())) {
                isCorrect = true;
                break;
            }
        }
        if (!isCorrect) {
            throw new ProjectValidationException("No " + ManageDataActivity.class.getName() + " activity in AndroidManifest file");
        }
    }
	
	private JSONObject getJsonObject(Context ctx, String fileName) throws JSONException {
        // Reads the whole asset as text; malformed JSON throws JSONException, which leaves the
        // constructor and is wrapped by getInstance.
        String allFileData = AssetsUtils.getAllFileData(ctx.getApplicationContext(), fileName);
        return new JSONObject(allFileData);
    }


}
