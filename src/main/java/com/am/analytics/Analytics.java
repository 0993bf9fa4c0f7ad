/*
 * Collects analytics events as JSON lines in files and uploads them in batches. Each handler in
 * analyticsListener builds a JSON object holding the event name, inner id and timestamp, then
 * passes it to EventWriter; the device, geo and app info requested at construction takes the same
 * path through EventGenerator. A handler thread runs a pass that walks the storage root, reads the
 * lines of each file it has not yet consumed (counts kept in mainMap), joins them with cached
 * failures into a JSON array and sends it through Requester. The Requester callback moves the
 * polling interval between 5 and 60 seconds and keeps failed events in memory and in a per-session
 * backup file, capped at 500. onStop clears the started flag, ends the loop and unregisters the
 * listener. innerId, URL, cookieString and context are static, so each construction overwrites
 * them for all instances.
 */
package com.am.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.am.analytics.utils.HashHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Stoppable so an owner can end polling, the backup sender and the listener
 * registration in one onStop call.
 */
public class Analytics implements Stoppable {

    /**
     * Keys of the shape every event shares: event, inner_id, timestamp and a data object; custom
     * events nest the caller's JSON under custom_data inside data.
     */
    private static final String FIELD_EVENT_NAME        = "event";
    public  static final String FIELD_DATA              = "data";
    private static final String FIELD_CUSTOM_DATA		= "custom_data";
    public  static final String FIELD_INNER_ID          = "inner_id";
    private static final String FIELD_TIMESTAMP         = "timestamp";

    /**
     * Names for the info events requested once in the constructor; each is also the second
     * argument to EventWriter.writeEvent for that event.
     */
    public static final String APP_INFO_EVENT_NAME                 = "app_info";
    public static final String DEVICE_INFO_EVENT_NAME              = "device_info";
    public static final String GEO_INFO_EVENT_NAME                 = "geo_info";

    public static final String BUTTON_CLICK_EVENT_NAME                = "button_click";
    public static final String START_SCENE_EVENT_NAME                 = "scene_start";
    public static final String LEVEL_START_EVENT_NAME                 = "level_start";
    public static final String LEVEL_WIN_EVENT_NAME                   = "level_win";
    public static final String LEVEL_LOSE_EVENT_NAME                   = "level_lose";
    public static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME    = "inapp_shop_button_click";
    public static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME    = "inapp_item_button_click";
    public static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME   = "inapp_purchase_completed";
    public static final String IN_APP_PURCHASE_FAILED_EVENT_NAME      = "inapp_purchase_failed";
    public static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME    = "inapp_purchase_cancelled";
    public static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME    = "inapp_purchase_refunded";
    public static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME    = "inapp_purchase_restored";
    public static final String LOOT_APPEND_EVENT_NAME                 = "loot_append";
    public static final String LOOT_CONSUME_EVENT_NAME                = "loot_consume";
    public static final String APP_START_EVENT_NAME                   = "app_start";
    public static final String APP_INSTALL_EVENT_NAME                  = "app_install";
    public static final String GAME_OVER_EVENT_NAME                   = "game_over";
    public static final String CUSTOM_EVENT 						    = "custom";

    /**
     * Each construction overwrites these, and all instances share the latest values; for session
     * id s1, cookieString becomes sid=s1; uid= followed by the Android id and a semicolon.
     */
    public static String URL;
    public static String innerId = "";
    public static String cookieString;

    private DeviceInfo  deviceInfo;
    private GeoInfo     geoInfo;
    private AppInfo     appInfo;

    /**
     * eventsPath and backupsPath are subdirectories of the storage root, named by HashHelper.MD5
     * of fixed words; currentBackupFile is named by the session id, so each session appends to a
     * file of its own.
     */
    private final File 		eventsPath;
    private final File      backupsPath;
    private final File      currentBackupFile;
    private static Context 	context;

    /**
     * Bound to a dedicated HandlerThread, so scan passes run there one at a time.
     */
    private Handler handler;
    /**
     * Maps a file name to the count of its lines already consumed; readLines skips that many and
     * run adds the complete lines it takes. Entries are never removed, and a new instance starts
     * empty, so it reads the files it finds from their first line.
     */
    private Map<String, Integer> mainMap;
    /**
     * Delay in ms before the next pass; the callbacks move it in steps of standardDelay and keep
     * it between minInterval and maxInterval.
     */
    private int lastInterval;
    private static final int standardDelay = 5000;
    private static final int minInterval = 5000;
    private static final int maxInterval = 60000;
    /**
     * Cap on the failed events held in cacheBackup and in the session backup file.
     */
    private static final int maxBackupSize = 500;
    /**
     * Events from failed sends; run appends them to every later batch until a send succeeds.
     */
    private final ArrayList<String> cacheBackup = new ArrayList<>();

    /**
     * Both are rebuilt on each pass; events holds only what that pass read, plus any install
     * event, and onError uses it to know which events the failed batch added.
     */
    private ArrayList<String> allData;
    private ArrayList<String> events;

    private final BackupSender backupSender;
    /**
     * Volatile so the false written by onStop is seen by the scan pass and by the Requester
     * callbacks on whatever thread they run.
     */
    private volatile boolean isCurrentAnalyticsObjectIsStarted;

    /**
     * Counters that onStop logs: NUMBER sums the new events read from files, and NUMBER_REQ counts
     * passes.
     */
    public volatile long NUMBER = 0;
    public volatile long NUMBER_REQ = 0;

    /**
     * Storage root; each pass scans it recursively, not only eventsPath.
     */
    private final String path;

    public Analytics(Context context,
                     String defPath,
                     String localInnerId,
                     String URL,
                     String sessionId) {
        Log.d(BuildConfig.TAG, "init");

        isCurrentAnalyticsObjectIsStarted = true;

        // context is static, so getContext returns the Context of the most recent instance.
        this.context = context;
        this.path = defPath;

        new File(defPath).mkdirs();

        this.eventsPath = new File(defPath + "/" + HashHelper.MD5("events"));
        this.eventsPath.mkdirs();

        // The uid part is read from DeviceInfo.getAndroidId, so it is the same for every session
        // on a device.
        cookieString = "sid=" + sessionId + "; uid=" + DeviceInfo.getAndroidId(context) + ";";

        this.innerId = localInnerId;
        this.URL = URL;

        backupsPath = new File(defPath + "/" + HashHelper.MD5("backups"));

        currentBackupFile = new File(backupsPath + "/" + sessionId);

        File wayToEventsPath = new File(defPath);
        wayToEventsPath.mkdirs();

        // The thread is started before its Looper is read; getLooper waits until that looper is
        // ready.
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        mainMap = new HashMap<>();

        // Requests device, geo and app info; each result is wrapped by wrapDataObject, raised
        // through EventGenerator and written through EventWriter once it reaches
        // analyticsListener.
        deviceInfo = new DeviceInfo(context);
        geoInfo    = GeoInfo.getGeoInfo(context);
        appInfo = new AppInfo(context);
        // Set before the getAppInfo call below, so appInfoOnCompleteCallback is in place whenever
        // AppInfo completes.
        appInfo.setCallback(appInfoOnCompleteCallback);

        getDeviceInfo();
        getGeoInfo();
        getAppInfo();

        // Starts from the shortest interval; the first pass is posted at once, so this value only
        // sets the delay before the second pass.
        lastInterval = standardDelay;
        handler.post(runnable);

        // BackupSender gets this instance and the backups directory; getAllFiles skips that
        // directory, so backup files are not read again as new events.
        backupSender = new BackupSender(this, context);
        backupSender.start(backupsPath);

        // Registered last; this instance receives events raised through EventGenerator only from
        // here on, until onStop removes the listener.
        EventGenerator.addAnalyticsListener(analyticsListener);
    }

    /**
     * Builds the shared event shape for the listener handlers; it reads the static innerId, so it
     * stamps the id of the latest instance. JSON errors propagate, and the calling handler logs
     * them and drops the event.
     */
    private static synchronized JSONObject createGeneralJson(String eventType) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put(FIELD_EVENT_NAME, eventType);
        jo.put(FIELD_INNER_ID, innerId);
        jo.put(FIELD_TIMESTAMP, DeviceInfo.getSystemTimeInSeconds());
        return jo;
    }

    /**
     * Returns the static context from the latest construction, or null before any instance exists.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * True from construction until onStop runs on this instance.
     */
    public boolean isCurrentAnalyticsObjectStarted() {
        return isCurrentAnalyticsObjectIsStarted;
    }

    /**
     * Same fields as createGeneralJson plus data, but a JSONException is only logged, and the
     * caller gets whatever fields were set before the failure.
     */
    private JSONObject wrapDataObject(JSONObject data, String eventName) {
        JSONObject result = new JSONObject();

        try {
            result.put(FIELD_EVENT_NAME, eventName);
            result.put(FIELD_INNER_ID,   innerId);
            result.put(FIELD_TIMESTAMP,  DeviceInfo.getSystemTimeInSeconds());
            result.put(FIELD_DATA,       data);
        } catch (JSONException e) {
            Log.e(BuildConfig.TAG, "", e);
        }

        return result;
    }

    /**
     * Replaces the file's contents: it deletes any existing file, recreates it and writes the
     * string plus a line separator; errors are only logged.
     */
    private void flushStringToFile(String string, File path) {
        if (path.exists()) {
            path.delete();
        }

        PrintWriter out = null;
        try {
            path.createNewFile();
            out = new PrintWriter(path);
            out.println(string);
        } catch (Exception ignored) {
            Log.e(BuildConfig.TAG, "", ignored);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Appends the data plus a newline, opening and closing the file on each call; a null file does
     * nothing, and a file that cannot be created is skipped after logging.
     */
    private void addDataToFile(String data, File file) {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(BuildConfig.TAG, "", e);
                return;
            }
        }

        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            out.append(data).append("\n");

            out.close();
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        }
    }

    /**
     * The result arrives through deviceInfoJSONListener, not as a return value.
     */
    public void getDeviceInfo() {
        deviceInfo.getJSON(deviceInfoJSONListener);
    }

    public void getGeoInfo() {
        geoInfo.getJSON(geoInfoJSONListener);
    }

    /**
     * The constructor discards the returned string; the app info event is raised only from
     * appInfoOnCompleteCallback.
     */
    public String getAppInfo() {
        return appInfo.getJSONInfo().toString();
    }

    /**
     * Depth-first list of the regular files under f; a directory equal to backupsPath is skipped
     * with everything below it. listFiles gives null for a non-directory or an I/O error, which
     * yields an empty list.
     */
    public ArrayList<File> getAllFiles(File f) {
        ArrayList<File> result = new ArrayList<>();
        File[] files = f.listFiles();
        if (files != null) {
            for (File g : files) {
                if (g.isDirectory()) {
                    if (!g.equals(backupsPath)) {
                        result.addAll(getAllFiles(g));
                    }
                } else {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /**
     * Joins the non-empty entries, each followed by a comma and newline, then cuts the last two
     * characters. Example: entries A, empty, B build A, comma, newline, B, comma, newline, and the
     * cut leaves A, comma, newline, B; an empty list builds nothing and nothing is cut.
     */
    public static String createStringFromArray(List<String> strings) {
        StringBuilder data = new StringBuilder();
        for (String s : strings) {
            if (!s.equals("\n") && !s.equals("")) {
                s.trim();
                data.append(s).append(",\n");
            }
        }

        int cut = 2;
        if (data.length() < 2) {
            cut = 0;
        }
        return data.toString().substring(0, data.length() - cut);
    }

    /**
     * Wraps the joined string in brackets; empty input gives [], which run treats as nothing to
     * send.
     */
    public static String createJsonArray(String data) {
        StringBuilder result = new StringBuilder(data);
        result.insert(0, "[").append("]");
        return result.toString();
    }

    /**
     * Reads every line of f without looking at mainMap; on a read error the lines read so far are
     * returned.
     */
    public static List<String> readAllLines(File f) {
        List<String> result = new ArrayList<>();
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(f);
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null) {
                line.trim();
                result.add(line);
            }
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(BuildConfig.TAG, "", e);
                }
            }
        }
        return result;
    }

    /**
     * Returns only the lines after the count kept in mainMap for this file name, and leaves
     * mainMap unchanged, because run updates it after checking the last line. If the file holds
     * fewer lines than the count, the skip reaches end of file and the result is empty.
     */
    public List<String> readLines(File f) {
        List<String> result = new ArrayList<>();
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(f);
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            // Keyed by the bare file name, not the full path.
            Integer numberOfReadedStrings = mainMap.get(f.getName());
            if (numberOfReadedStrings == null) {
                numberOfReadedStrings = 0;
            }

            // Skip the lines already read on previous passes
            for (int i = 0; i < numberOfReadedStrings; i++) {
                br.readLine();
            }

            while ((line = br.readLine()) != null) {
                result.add(line);
            }

        } catch (Exception e) {
            // A missing or unreadable file gives an empty or partial list and is logged only at
            // debug level.
            Log.d(BuildConfig.TAG, "", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.d(BuildConfig.TAG, "", e);
                }
            }
        }
        return result;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            File wayToEventsPath = new File(path);

            // Scans the whole storage root, so a file in any subdirectory other than backupsPath
            // is read.
            ArrayList<File> files = getAllFiles(wayToEventsPath);
            // New lists are assigned, not cleared, so onError still sees this pass's events even
            // if a later pass begins.
            allData = new ArrayList<>();
            events = new ArrayList<>();

            for (File file : files) {
                List<String> list = readLines(file);
                if (list.size() > 0) {
                    // Drop a trailing line that is still being written
                    try {
                        // Only the last line is parsed; earlier lines are taken as complete JSON.
                        new JSONObject(list.get(list.size() - 1));
                    } catch (JSONException ignored) {
                        Log.d(BuildConfig.TAG, "String is not completed");
                        list.remove(list.size() - 1);
                    }
                }

                Integer wasRead = mainMap.get(file.getName());
                if (wasRead == null) {
                    wasRead = 0;
                }
                mainMap.put(file.getName(), wasRead + list.size());
                events.addAll(list);
            }

            // A first-launch app_install event is built by hand and added only to this batch, not
            // written to any file, so after a failed send it survives only in cacheBackup and the
            // session backup file.
            boolean isFirstTime = Install.isFirstLaunch(context);
            if (isFirstTime) {
                String appInstallJsonString = "{\"data\":{},\"timestamp\":" +
                        DeviceInfo.getSystemTimeInSeconds() + ",\"inner_id\":\"" + innerId +
                        "\",\"event\":\"app_install\"}";
                events.add(appInstallJsonString);
            }

            // The batch holds the new events first, then the cached failures.
            allData.addAll(events);
            allData.addAll(cacheBackup);
            String data = createStringFromArray(allData);
            data = createJsonArray(data);
            // Counted on every pass, including passes that find nothing to send.
            NUMBER_REQ++;
            Log.d(BuildConfig.TAG, "DATA CacheBackup = " + cacheBackup.size());
            Log.d(BuildConfig.TAG, "DATA Events = " + events.size());
            Log.d(BuildConfig.TAG, "DATA All data = " + allData.size());

            // Counts only newly read events, not resent cached ones.
            NUMBER += events.size();

            // This pass reschedules itself only when there is nothing to send and analytics is not
            // stopped. Otherwise the next pass is posted by the Requester callback, so if no
            // callback ever arrives, polling stops.
            if (!data.equals("[]")) {
                new Requester(context, data, callback).request();
            } else if (isCurrentAnalyticsObjectIsStarted) {
                handler.postDelayed(runnable, lastInterval);
            }
            Log.d(BuildConfig.TAG, "next request after " + lastInterval);
        }
    };

    /**
     * After each Requester attempt, adjusts the polling interval and the failure cache, then
     * schedules the next pass.
     */
    private Requester.Callback callback = new Requester.Callback() {
        @Override
        public void onSuccess() {
            Log.i(BuildConfig.TAG, "Data successfully sended");

            // Each success cuts the wait by 5000 ms, down to minInterval; for example 20000
            // becomes 15000, and 5000 stays 5000.
            if (lastInterval > minInterval) {
                lastInterval -= standardDelay;
            }

            // The cached events went out in this batch, so their copy in the session file is
            // deleted.
            if (currentBackupFile.exists()) {
                currentBackupFile.delete();
            }

            // The in-memory cache and the session backup file are cleared together, so a later
            // failure starts both from empty. This holds after onStop too, as the data was
            // delivered; only the next pass is not scheduled then.
            cacheBackup.clear();
            if (!isCurrentAnalyticsObjectIsStarted) {
                Log.w(BuildConfig.TAG, "OnSuccess after application closed");
                return;
            }
            handler.postDelayed(runnable, lastInterval);
        }

        @Override
        public void onError(String ignored) {
            Log.i(BuildConfig.TAG, "Data not sent");

            // Each failure adds 5000 ms up to maxInterval; from 5000, three failures in a row
            // reach 20000, and eleven reach 60000.
            if (lastInterval < maxInterval) {
                lastInterval += standardDelay;
            }

            // Caches this pass's events in memory and in the session file, up to maxBackupSize in
            // total. Example: 480 cached and 50 new makes 530, over 500, so only the first 20 new
            // events are kept; the others already count as consumed in mainMap, so this instance
            // does not read them again. Events cached earlier stay as they are.
            if (cacheBackup.size() + events.size() > maxBackupSize) {
                int numberToBackup = maxBackupSize - cacheBackup.size();
                for (int i = 0; i < numberToBackup; i++) {
                    String s = events.get(i);
                    cacheBackup.add(s);
                    addDataToFile(s, currentBackupFile);
                }
            } else {
                for (String s : events) {
                    cacheBackup.add(s);
                    addDataToFile(s, currentBackupFile);
                }
            }

            // After onStop the cache is still filled, but no pass is scheduled.
            if (!isCurrentAnalyticsObjectIsStarted) {
                Log.w(BuildConfig.TAG, "OnError after application closed");
            } else {
                handler.postDelayed(runnable, lastInterval);
            }
        }
    };

    /**
     * Wraps the app info as an app_info event and raises it through EventGenerator, so it reaches
     * EventWriter through analyticsListener like the device and geo info.
     */
    AppInfo.OnCompleteCallback appInfoOnCompleteCallback = new AppInfo.OnCompleteCallback() {
        @Override
        public void onComplete(JSONObject result) {
            JSONObject json = wrapDataObject(result, APP_INFO_EVENT_NAME);
            EventGenerator.generateAppInfoEvent(json.toString());
        }
    };

    /**
     * Wraps device info as a device_info event and raises it through EventGenerator.
     */
    DeviceInfo.JSONListener deviceInfoJSONListener = new DeviceInfo.JSONListener() {
        @Override
        public void onGotJSON(JSONObject json) {
            JSONObject jsonObject = wrapDataObject(json, DEVICE_INFO_EVENT_NAME);
            EventGenerator.generateDeviceInfoEvent(jsonObject.toString());
        }
    };

    /**
     * Wraps geo info as a geo_info event and raises it through EventGenerator.
     */
    GeoInfo.JSONListener geoInfoJSONListener = new GeoInfo.JSONListener() {
        @Override
        public void onGotJSON(JSONObject json) {
            JSONObject jsonObject = wrapDataObject(json, GEO_INFO_EVENT_NAME);
            EventGenerator.generateGeoInfoEvent(jsonObject.toString());
        }
    };

    /**
     * The three info handlers pass the wrapped JSON straight to EventWriter; the other handlers
     * build the shared fields with createGeneralJson, put their arguments in a data object and
     * write it under their event name. An exception is logged and that event is dropped.
     */
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onGenerateDeviceInfoEvent(String json) {
            Log.d(BuildConfig.TAG, json);

            EventWriter.writeEvent(json, DEVICE_INFO_EVENT_NAME);
        }

        @Override
        public void onGenerateGeoInfoEvent(String json) {
            Log.d(BuildConfig.TAG, json);

            EventWriter.writeEvent(json, GEO_INFO_EVENT_NAME);
        }

        @Override
        public void onGenerateAppInfoEvent(String json) {
            Log.d(BuildConfig.TAG, json);

            EventWriter.writeEvent(json, APP_INFO_EVENT_NAME);
        }

        @Override
        public void onGenerateButtonClickEvent(String buttonName) {
            try {
                JSONObject json = createGeneralJson(BUTTON_CLICK_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", buttonName);
                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), BUTTON_CLICK_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateStartSceneEvent(int id, String sceneName) {
            try {
                JSONObject json = createGeneralJson(START_SCENE_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", sceneName);
                data.put("id", id);
                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), START_SCENE_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateStartLevelEvent(String levelName, String levelMode) {
            try {
                JSONObject json = createGeneralJson(LEVEL_START_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", levelName);
                data.put("mode", levelMode);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), LEVEL_START_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateWinLevelEvent(String levelName, String levelMode) {
            try {
                JSONObject json = createGeneralJson(LEVEL_WIN_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", levelName);
                data.put("mode", levelMode);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), LEVEL_WIN_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateInAppShopButtonClickEvent() {
            try {
                JSONObject json = createGeneralJson(IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);
                JSONObject data = new JSONObject();

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        // Puts both the button name and the item id in data, under name and inapp_item_id.
        @Override
        public void onGenerateInAppItemButtonClickEvent(String buttonName, String inAppId) {
            try {
                JSONObject json = createGeneralJson(IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", buttonName);
                data.put("inapp_item_id", inAppId);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateInAppPurchaseCompletedEvent(String inAppId) {
            try {
                JSONObject json = createGeneralJson(IN_APP_PURCHASE_COMPLETED_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("inapp_item_id", inAppId);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_PURCHASE_COMPLETED_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateInAppPurchaseFailedEvent(String inAppId) {
            try {
                JSONObject json = createGeneralJson(IN_APP_PURCHASE_FAILED_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("inapp_item_id", inAppId);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_PURCHASE_FAILED_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateInAppPurchaseCanceledEvent(String inAppId) {
            try {
                JSONObject json = createGeneralJson(IN_APP_PURCHASE_CANCELED_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("inapp_item_id", inAppId);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_PURCHASE_CANCELED_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateLootAppendEvent(String lootName, int volume) {
            try {
                JSONObject json = createGeneralJson(LOOT_APPEND_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", lootName);
                data.put("volume", volume);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), LOOT_APPEND_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateLootConsumeEvent(String lootName, String target, int volume) {
            try {
                JSONObject json = createGeneralJson(LOOT_CONSUME_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("name", lootName);
                data.put("target", target);
                data.put("volume", volume);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), LOOT_CONSUME_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
		public void onGenerateLevelLoseEvent(String levelName, String levelMode) {
			try {
				JSONObject json = createGeneralJson(LEVEL_LOSE_EVENT_NAME);
				JSONObject data = new JSONObject();
				data.put("name", levelName);
				data.put("mode", levelMode);

				json.put(FIELD_DATA, data);

				Log.d(BuildConfig.TAG, json.toString());

				EventWriter.writeEvent(json.toString(), LEVEL_LOSE_EVENT_NAME);
			} catch (Exception e) {
				Log.e(BuildConfig.TAG, "Error while creating JsonObject");
			}
		}

        @Override
        public void onGenerateAppStartEvent(String pluginVersion) {
            try {
                JSONObject json = createGeneralJson(APP_START_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("plugin_version", pluginVersion);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), APP_START_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateAppInstallEvent() {
            try {
                JSONObject json = createGeneralJson(APP_INSTALL_EVENT_NAME);
                JSONObject data = new JSONObject();

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), APP_INSTALL_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateGameOverEvent(String gameMode) {
            try {
                JSONObject json = createGeneralJson(GAME_OVER_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("mode", gameMode);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), GAME_OVER_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        // Puts the id under inapp_id, where the other purchase events use inapp_item_id.
        @Override
        public void onGenerateInAppPurchaseRefundedEvent(String inAppId) {
            try {
                JSONObject json = createGeneralJson(IN_APP_PURCHASE_REFUNDED_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("inapp_id", inAppId);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_PURCHASE_REFUNDED_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        // Records only the boolean result, under result.
        @Override
        public void onGenerateInAppPurchaseRestoredEvent(boolean result) {
            try {
                JSONObject json = createGeneralJson(IN_APP_PURCHASE_RESTORED_EVENT_NAME);
                JSONObject data = new JSONObject();
                data.put("result", result);

                json.put(FIELD_DATA, data);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), IN_APP_PURCHASE_RESTORED_EVENT_NAME);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateCustomEvent(String params) {
            try {
                JSONObject json = createGeneralJson(CUSTOM_EVENT);

                JSONObject customData = new JSONObject();
                // params must be a JSON object string; anything else throws, is logged, and the
                // event is dropped. Example: params {"k":"v"} ends up as data.custom_data.k.
                customData.put(FIELD_CUSTOM_DATA, new JSONObject(params));

                json.put(FIELD_DATA, customData);

                Log.d(BuildConfig.TAG, json.toString());

                EventWriter.writeEvent(json.toString(), CUSTOM_EVENT);
            } catch (Exception e) {
                Log.e(BuildConfig.TAG, "Error while creating JsonObject");
            }
        }

        @Override
        public void onGenerateCustomEvent(Map<String, String> params) {
            if (params == null) {
                Log.e(BuildConfig.TAG, "Can't generate custom event, map = null");
            } else {
                // Turns the map into a JSON string and passes it to the string overload, which
                // parses it again.
                JSONObject json = new JSONObject(params);
                onGenerateCustomEvent(json.toString());
            }
        }
    };

    @Override
    public void onStop() {
        // A request already in flight still calls back. The flag keeps onSuccess and onError from
        // rescheduling.
        isCurrentAnalyticsObjectIsStarted = false;
        // Removes only a pending pass. A pass that is already running is not interrupted; the
        // handler thread ends once it is done.
        handler.removeCallbacks(runnable);
        handler.getLooper().quitSafely();
        // Stops BackupSender and unregisters the listener, so this instance no longer writes new
        // events.
        backupSender.onStop();
        EventGenerator.removeAnalyticsListener(analyticsListener);
        // Logs the totals from the NUMBER and NUMBER_REQ counters for this instance's lifetime.
        Log.d(BuildConfig.TAG, "NUMBER_EVENTS_android = " + NUMBER);
        Log.d(BuildConfig.TAG, "NUMBER_REQ_android = " + NUMBER_REQ);
        Log.d(BuildConfig.TAG, "Analytics is stopped");
    }

}
