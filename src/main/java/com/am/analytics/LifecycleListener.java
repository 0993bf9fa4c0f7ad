/*
 * Starts and stops the analytics session and holds the process-wide flag that EventGenerator
 * checks. onApplicationStart first loads the build type, inner id and stat URL from two asset
 * files. It then returns early for test or screenshot build types or when already started.
 * Otherwise it sets isStarted, empties the events folder, builds the Analytics instance and raises
 * app_start. onApplicationStop clears the flag and calls onStop on that instance. A stop without a
 * prior start only logs.
 */
package com.am.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.am.amutils.AssetsUtils;
import com.am.analytics.utils.HashHelper;
import com.am.amutils.Strings;

import java.io.File;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifecycleListener {
    /**
     * Set on each successful start and used by onApplicationStop. It still holds the last session
     * after a stop.
     */
    private static Analytics analytics;
    /**
     * Volatile because EventGenerator reads it on whatever thread raises an event, while start and
     * stop write it. This flag gates every generate method.
     */
    public volatile static boolean isStarted = false;

    static String build_type;
    static String innerId;
    static String statUrl;

    public static void onApplicationStart(final Context context, String path, String innerId, String url, String sessionId){
        Log.i(BuildConfig.TAG, "=================AM-ANALYTICS===================");
        Log.i(BuildConfig.TAG, "Flavor = " + BuildConfig.FLAVOR);
        Log.i(BuildConfig.TAG, "ApplicationId = " + BuildConfig.APPLICATION_ID);
        Log.i(BuildConfig.TAG, "Version code =  " + BuildConfig.VERSION_CODE);
        Log.i(BuildConfig.TAG, "Version name =  " + BuildConfig.VERSION_NAME);
        Log.i(BuildConfig.TAG, "Build type = " + BuildConfig.BUILD_TYPE);
        Log.i(BuildConfig.TAG, "================================================");

        // Runs before the build-type check, because that check reads build_type, and parseConfigs
        // assigns it. On a parse failure an error dialog is shown on an activity, but this method
        // still continues.
        parseConfigs(context);

        Log.i(BuildConfig.TAG, "Build type = " + LifecycleListener.build_type);
        // Matched case-insensitively, so TEST or Screenshot also disable analytics. This check
        // precedes the isStarted check, so those builds never set the flag and every event is
        // dropped.
        if(LifecycleListener.build_type != null
                && (LifecycleListener.build_type.equalsIgnoreCase("test") || LifecycleListener.build_type.equalsIgnoreCase("screenshot"))){
            Log.w(BuildConfig.TAG, "AM_ANALYTICS is DISABLED!!!!! BUILD_TYPE = " + LifecycleListener.build_type);
            return;
        }
        // A second start keeps the existing session. parseConfigs above has still re-read the
        // config files and may have changed build_type, innerId and statUrl.
        if(isStarted) {
            Log.w(BuildConfig.TAG, "Analytics already started!!!");
            return;
        }

        // Set before Analytics is built and before app_start is raised, because EventGenerator
        // drops any event while the flag is false.
        isStarted = true;
        Log.d(BuildConfig.TAG, "Start analytics");
        clearEventsFolder(context);

        String eventsPath = context.getFilesDir().toString()+"/"+ HashHelper.MD5("statistics");
        // Each start gets a new random session id. innerId and statUrl come from the fields that
        // parseConfigs fills, and they stay null if parsing failed before setting them.
        String session_id = String.valueOf(UUID.randomUUID());
        analytics = new Analytics(context, eventsPath, LifecycleListener.innerId, statUrl, session_id);
        EventGenerator.generateAppStartEvent(BuildConfig.VERSION_NAME);
    }

    /**
     * Recursively delete folder and all his content. Return true if success.
     * @param path folder for deleting
     * @return true if success
     */
    private static boolean deleteDir(File path){
        // Returns true only when the top folder itself is deleted. Child deletions are not
        // checked, but any child left behind makes the final delete fail. Null or a missing path
        // returns false.
        boolean ret = false;
        if(path==null)
            Log.w(BuildConfig.TAG, "Incorrect param path = " + path);
        else if(!path.exists())
            Log.w(BuildConfig.TAG, "Path " + path + " is not exist");
        else {
            for (File file : path.listFiles()) {
                if (file.isDirectory())
                    deleteDir(file);
                else
                    file.delete();
            }
            ret = path.delete();
        }
        return ret;
    }

    /**
     * Deletes the events folder with all its content.
     */
    private static void clearEventsFolder(Context context){
        File eventsFolder = new File(context.getFilesDir().toString()+"/"+ EventWriter.FOLDER_NAME);
        if(deleteDir(eventsFolder))
            Log.i(BuildConfig.TAG, "Folder " + eventsFolder.toString() + " is cleared");
        else
            Log.e(BuildConfig.TAG, "Folder " + eventsFolder.toString() + " is not cleared");
    }

    public static void onApplicationStart(Context context){
        onApplicationStart(context, null, null, null, null);
    }

    /**
     * Repeats the build-type check from start. isStarted is cleared before analytics.onStop, so
     * events raised from then on are dropped.
     */
    public static void onApplicationStop(){
        if(build_type != null
                && (build_type.equalsIgnoreCase("test") || build_type.equalsIgnoreCase("screenshot"))){
            Log.w(BuildConfig.TAG, "AM_ANALYTICS is DISABLED!!!!! BUILD_TYPE = " + LifecycleListener.build_type);
            return;
        }else if(!isStarted) {
            Log.w(BuildConfig.TAG, "Analytics already stopped!!!");
            return;
        }

        Log.d(BuildConfig.TAG, "Stop analytics");
        isStarted = false;
        analytics.onStop();
    }

    /**
     * Reads the first element of build_params in am_builds.txt and stat_url in
     * am_analytics_config.txt. Fields are set step by step. An empty innerID stops before
     * build_type is assigned. An invalid or absent stat_url leaves build_type and innerId set but
     * statUrl unchanged.
     */
    public static void parseConfigs(final Context context){
        try{
            String amBuildsTxtJson = AssetsUtils.getAllFileData(context, "am_builds.txt");
            JSONObject builds = new JSONObject(amBuildsTxtJson);
            JSONArray build_params_array = builds.getJSONArray("build_params");
            JSONObject build_params = build_params_array.getJSONObject(0);
            String innerId = build_params.getString("innerID");
            if(Strings.isStringEmptyOrNull(innerId))
                throw new Exception("am_builds.txt is not valid, innerId field is empty or null");

            build_type = build_params.getString("build_type");

            LifecycleListener.innerId = innerId;

            String amAnalyticsJson = AssetsUtils.getAllFileData(context, "am_analytics_config.txt");
            JSONObject amAnalytics = new JSONObject(amAnalyticsJson);
            String statUrl = amAnalytics.getString("stat_url");
            // validates the URL format, throws MalformedURLException otherwise
            new URL(statUrl);
            LifecycleListener.statUrl = statUrl;

        }catch(final Exception e){
            Log.e(BuildConfig.TAG, "", e);
            // A dialog needs an activity window; with another context the error is only logged.
            if(!(context instanceof Activity))
                return;

            (new AlertDialog.Builder(context))
                    .setCancelable(true)
                    .setMessage(e.getMessage())
                    .setTitle("am-analytics error")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel and both buttons finish the activity and rethrow the original
                            // error, wrapped in a RuntimeException, from the dialog callback.
                            if(context instanceof Activity)
                                ((Activity)context).finish();
                            throw new RuntimeException(e);
                        }
                    })
                    .setNegativeButton("oops", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(context instanceof Activity)
                                ((Activity)context).finish();
                            throw new RuntimeException(e);
                        }
                    })
                    .setPositiveButton("oops", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(context instanceof Activity)
                                ((Activity)context).finish();
                            throw new RuntimeException(e);
                        }
                    })
                    .show();
        }
    }
}
