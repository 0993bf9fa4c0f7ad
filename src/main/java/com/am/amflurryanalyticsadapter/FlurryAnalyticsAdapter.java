/*
 * Bridges an app's analytics events to FlurryAgent. A static init checks the API key and inner id,
 * starts FlurryAgent and registers a private listener with EventGenerator; from then on each
 * generated event reaches one of the listener's callbacks, which builds a string map tagged with
 * the inner id and passes it to FlurryAgent.logEvent under a fixed event name. The static isInit
 * flag is set only at the end of a successful init and guards the session start and stop calls, so
 * those do nothing until such an init has run. Most JSON-carrying callbacks read a nested "data"
 * object, and a missing key drops only the event being built.
 */
package com.am.amflurryanalyticsadapter;

import android.app.Activity;

import com.am.amutils.Logger;
import com.am.amutils.Strings;
import com.am.analytics.AnalyticsListener;
import com.am.analytics.EventGenerator;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsAdapter {

    /**
     * Exact length a key must have; it is the only check made on the key, so a 19- or 21-character
     * key is dropped as not set while any 20-character string passes.
     */
    private static final int FLURRY_API_KEY_LENGTH = 20;

    /**
     * Becomes true only at the end of a successful init and is never reset here; onStartSession
     * and onStopSession test it, so calls made before any successful init do nothing.
     */
    public static boolean isInit = false;

    public static final String TAG = BuildConfig.TAG;

    /**
     * The listener that the latest successful init registered.
     */
    private static AnalyticsListener listener;

    /**
     * Order matters: the key is checked before innerId, so a bad key returns quietly even when
     * innerId is empty, while a good key with an empty or null innerId logs and throws a
     * RuntimeException. Either early exit leaves isInit, the listener and FlurryAgent as an
     * earlier call left them.
     */
    public static void init(Activity activity, String innerId, String flurryApiKey) {
        Logger.i(TAG, "=========AM-FLURRY-ANALYTICS-ADAPTER===========");
        Logger.i(TAG, "Flavor = " + BuildConfig.FLAVOR);
        Logger.i(TAG, "ApplicationId = " + BuildConfig.APPLICATION_ID);
        Logger.i(TAG, "Version code =  " + BuildConfig.VERSION_CODE);
        Logger.i(TAG, "Version name =  " + BuildConfig.VERSION_NAME);
        Logger.i(TAG, "Build type = " + BuildConfig.BUILD_TYPE);
        Logger.i(TAG, "================================================");

        // A key of the wrong length is treated as not set
        flurryApiKey = (validateValue(flurryApiKey, FLURRY_API_KEY_LENGTH)) ? flurryApiKey : null;

        if (null == flurryApiKey) {
            Logger.d(TAG, "Valid flurry_api_key doesn't set in am_analytics_config.txt");
            return;
        }

        if (Strings.isStringEmptyOrNull(innerId)) {
            RuntimeException ex = new RuntimeException("Invalid innerId");
            Logger.e(TAG, ex);
            throw ex;
        }

        // Only a prefix of the key is logged
        Logger.i(TAG, "Flurry api key  = " + flurryApiKey.substring(0, 4) + "...");
        Logger.i(TAG, "Inner id = " + innerId);

        // FlurryAgent is started with the checked key before the listener is registered, so no
        // event is forwarded before FlurryAgent.init has been called.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(activity, flurryApiKey);

        // Each successful init replaces the listener of an earlier one, so every event reaches
        // Flurry once.
        EventGenerator.removeAnalyticsListener(listener);
        // The new listener captures this call's innerId, so a later init with another id changes
        // the inner_id of all events logged after it.
        listener = new FlurryAnalyticsAdapterListener(innerId);
        EventGenerator.addAnalyticsListener(listener);

        // Set last, so isInit becomes true only when every earlier step has run without an
        // exception.
        isInit = true;
    }

    /**
     * Does nothing until isInit is true; after that it forwards the activity straight to
     * FlurryAgent.
     */
    public static void onStartSession(Activity activity) {
        if (isInit) {
            FlurryAgent.onStartSession(activity);
        }
    }

    /**
     * Counterpart to onStartSession, mapped onto FlurryAgent.onEndSession under the same isInit
     * guard.
     */
    public static void onStopSession(Activity activity) {
        if (isInit) {
            FlurryAgent.onEndSession(activity);
        }
    }

    /**
     * True only for a non-empty string of exactly the given length; with length 20 a 20-character
     * key passes, while null, "" or a 12-character key fail. The characters themselves are not
     * checked.
     */
    private static boolean validateValue(String value, int requiredValueLength) {
         return (!Strings.isStringEmptyOrNull(value) && value.length() == requiredValueLength);
    }

    /**
     * Turns each EventGenerator callback into FlurryAgent events, two for device info and at most
     * one for the others, and every event it logs carries inner_id.
     */
    private static class FlurryAnalyticsAdapterListener implements AnalyticsListener {

        /**
         * Names of the two events that device info is split into.
         */
        private static final String DEVICE_INFO_1 = "device_info_1";
        private static final String DEVICE_INFO_2 = "device_info_2";

        /**
         * Fixed at construction and added as inner_id to every event this listener logs.
         */
        private String innerId = "";

        FlurryAnalyticsAdapterListener(String innerId) {
            this.innerId = innerId;
        }

        @Override
        public void onGenerateDeviceInfoEvent(String json) {
            Logger.d(TAG, "device_info");

            Map<String, String> articleParams = new HashMap<String, String>();
            // Starts as an empty object so that, if parsing fails, each get below throws
            // JSONException and the event is skipped instead of failing with a
            // NullPointerException.
            JSONObject jsonObject = new JSONObject();
            try {
                // The payload must sit under a top-level "data" key, e.g.
                // {"data":{"os":"Android",...}}; a missing or non-object "data" is caught like
                // malformed text.
                jsonObject = new JSONObject(json).getJSONObject("data");
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
            // All seven keys must be present: get throws JSONException on the first missing one,
            // and the catch then skips device_info_1 while the second block still runs.
            try {
                Logger.d(TAG, DEVICE_INFO_1);
                articleParams.put("uniq_id", jsonObject.get("uniq_id").toString());
                articleParams.put("user_agent", jsonObject.get("user_agent").toString());
                articleParams.put("model", jsonObject.get("model").toString());
                articleParams.put("manufacture", jsonObject.get("manufacture").toString());
                articleParams.put("os", jsonObject.get("os").toString());
                articleParams.put("os_version", jsonObject.get("os_version").toString());
                articleParams.put("locale", jsonObject.get("locale").toString());
                articleParams.put("inner_id", innerId);
                FlurryAgent.logEvent(DEVICE_INFO_1, articleParams);
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }

            // The map is reused, so clearing it keeps device_info_1's keys out of device_info_2.
            articleParams.clear();
            try {
                Logger.d(TAG, DEVICE_INFO_2);
                articleParams.put("inner_id", innerId);
                // This block needs its own seven keys; a missing one skips only device_info_2, so
                // device_info_1 may be sent without it.
                articleParams.put("timezone_offset", jsonObject.get("timezone_offset").toString());
                articleParams.put("timezone_id", jsonObject.get("timezone_id").toString());
                articleParams.put("system_time", jsonObject.get("system_time").toString());
                articleParams.put("carrier_name", jsonObject.get("carrier_name").toString());
                articleParams.put("connection_type", jsonObject.get("connection_type").toString());
                articleParams.put("orientation", jsonObject.get("orientation").toString());
                articleParams.put("type", jsonObject.get("type").toString());
                FlurryAgent.logEvent(DEVICE_INFO_2, articleParams);
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
        }

        @Override
        public void onGenerateGeoInfoEvent(String json) {
            Logger.d(TAG, "geo_info");

            Map<String, String> articleParams = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(json).getJSONObject("data");
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
            // Any of the five location keys missing skips geo_info entirely; values are sent in
            // their toString form, so a numeric latitude 55.75 becomes "55.75".
            try {
                articleParams.put("inner_id", innerId);
                articleParams.put("latitude", jsonObject.get("latitude").toString());
                articleParams.put("longitude", jsonObject.get("longitude").toString());
                articleParams.put("accuracy", jsonObject.get("accuracy").toString());
                articleParams.put("country_code", jsonObject.get("country_code").toString());
                articleParams.put("country_name", jsonObject.get("country_name").toString());
                FlurryAgent.logEvent("geo_info", articleParams);
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
        }

        @Override
        public void onGenerateAppInfoEvent(String json) {
            Logger.d(TAG, "app_info");

            Map<String, String> articleParams = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(json).getJSONObject("data");
            } catch (JSONException ex) {
                // Only the message is logged here, unlike the other parse failures; the empty
                // object left behind then makes the next block skip app_info.
                Logger.d(TAG, ex.getMessage());
            }
            try {
                articleParams.put("inner_id", innerId);
                articleParams.put("app_name", jsonObject.get("app_name").toString());
                articleParams.put("package", jsonObject.get("package").toString());
                articleParams.put("version", jsonObject.get("version").toString());
                FlurryAgent.logEvent("app_info", articleParams);
            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
        }

        @Override
        public void onGenerateButtonClickEvent(String name) {
            Logger.d(TAG, "button_click");

            Map<String, String> articleParams = new HashMap<String, String>();
            // Events built from plain arguments need no parsing, so nothing here can skip them; a
            // null argument goes into the HashMap as a null value.
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            FlurryAgent.logEvent("button_click", articleParams);
        }

        @Override
        public void onGenerateStartSceneEvent(int sceneId, String name) {
            Logger.d(TAG, "scene_start");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            // The scene id is sent as its decimal text, e.g. 7 becomes "7".
            articleParams.put("id", Integer.toString(sceneId));
            articleParams.put("name", name);
            FlurryAgent.logEvent("scene_start", articleParams);
        }

        @Override
        public void onGenerateStartLevelEvent(String name, String mode) {
            Logger.d(TAG, "level_start");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            articleParams.put("mode", mode);
            FlurryAgent.logEvent("level_start", articleParams);
        }

        @Override
        public void onGenerateWinLevelEvent(String name, String mode) {
            Logger.d(TAG, "level_win");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            articleParams.put("mode", mode);
            FlurryAgent.logEvent("level_win", articleParams);
        }

        @Override
        public void onGenerateInAppShopButtonClickEvent() {
            Logger.d(TAG, "inapp_shop_button_click");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            FlurryAgent.logEvent("inapp_shop_button_click", articleParams);
        }

        @Override
        public void onGenerateInAppItemButtonClickEvent(String name, String itemId) {
            Logger.d(TAG, "inapp_item_button_click");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            articleParams.put("inapp_item_id", itemId);
            FlurryAgent.logEvent("inapp_item_button_click", articleParams);
        }

        @Override
        public void onGenerateInAppPurchaseCompletedEvent(String itemId) {
            Logger.d(TAG, "inapp_purchase_completed");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("inapp_item_id", itemId);
            FlurryAgent.logEvent("inapp_purchase_completed", articleParams);
        }

        @Override
        public void onGenerateInAppPurchaseFailedEvent(String itemId) {
            Logger.d(TAG, "inapp_purchase_failed");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("inapp_item_id", itemId);
            FlurryAgent.logEvent("inapp_purchase_failed", articleParams);
        }

        @Override
        public void onGenerateInAppPurchaseCanceledEvent(String itemId) {
            Logger.d(TAG, "inapp_purchase_cancelled");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("inapp_item_id", itemId);
            FlurryAgent.logEvent("inapp_purchase_cancelled", articleParams);
        }

        @Override
        public void onGenerateLootAppendEvent(String name, int volume) {
            Logger.d(TAG, "loot_append");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            // volume is sent as decimal text, e.g. -3 becomes "-3".
            articleParams.put("volume", Integer.toString(volume));
            FlurryAgent.logEvent("loot_append", articleParams);
        }

        @Override
        public void onGenerateLootConsumeEvent(String name, String target, int volume) {
            Logger.d(TAG, "loot_consume");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            articleParams.put("volume", Integer.toString(volume));
            // Same encoding as loot_append, with the target string added as a further parameter.
            articleParams.put("target", target);
            FlurryAgent.logEvent("loot_consume", articleParams);
        }

        @Override
        public void onGenerateLevelLoseEvent(String name, String mode) {
            Logger.d(TAG, "level_lose");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("name", name);
            articleParams.put("mode", mode);
            FlurryAgent.logEvent("level_lose", articleParams);
        }

        @Override
        public void onGenerateAppStartEvent(String json) {
            Logger.d(TAG, "app_start");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            // plugin_version comes from BuildConfig.VERSION_NAME, "1.1.0" in this build.
            articleParams.put("plugin_version", BuildConfig.VERSION_NAME);
            FlurryAgent.logEvent("app_start", articleParams);

        }

        @Override
        public void onGenerateAppInstallEvent() {
            Logger.d(TAG, "app_install");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            FlurryAgent.logEvent("app_install", articleParams);
        }

        @Override
        public void onGenerateGameOverEvent(String mode) {
            Logger.d(TAG, "game_over");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("mode", mode);
            FlurryAgent.logEvent("game_over", articleParams);

        }

        @Override
        public void onGenerateInAppPurchaseRefundedEvent(String itemId) {
            Logger.d(TAG, "inapp_purchase_refunded");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            articleParams.put("inapp_item_id", itemId);
            FlurryAgent.logEvent("inapp_purchase_refunded", articleParams);

        }

        @Override
        public void onGenerateInAppPurchaseRestoredEvent(boolean restored) {
            Logger.d(TAG, "inapp_purchase_restored");

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("inner_id", innerId);
            // restored is sent as the text "true" or "false".
            articleParams.put("inapp_item_id", Boolean.toString(restored));
            FlurryAgent.logEvent("inapp_purchase_restored", articleParams);

        }

        @Override
        public void onGenerateCustomEvent(String json) {
            Logger.d(TAG, "custom");

            Map<String, String> articleParams = new HashMap<>();
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {
                // Unlike the other JSON callbacks, custom events are read from the top-level
                // object, with no "data" wrapper.
                jsonObject = new JSONObject(json);
                jsonArray = jsonObject.names();

                // names() is null for an object without keys
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    // getString turns a non-string value into its text, e.g.
                    // {"score":5,"mode":"hard"} yields score mapped to "5" and mode mapped to
                    // "hard".
                    articleParams.put(jsonArray.getString(i), jsonObject.getString(jsonArray.getString(i)));
                }

            } catch (JSONException jsEx) {
                Logger.d(TAG, jsEx);
            }
            // Runs even after a JSONException, so malformed text still logs a custom event holding
            // whatever pairs were read before the failure, plus inner_id.
            onGenerateCustomEvent(articleParams);
        }

        @Override
        public void onGenerateCustomEvent(Map<String, String> params) {
            Logger.d(TAG, "custom");
            // Writes into the caller's map, so params must be non-null and modifiable; the caller
            // sees inner_id added afterwards, and any inner_id key it supplied is overwritten by
            // this listener's value.
            params.put("inner_id", innerId);
            FlurryAgent.logEvent("custom", params);
        }


    }
}
