/*
 * Fans analytics events out to every registered AnalyticsListener. Each generate method first
 * checks LifecycleListener.isStarted, then checks that at least one listener is registered, and
 * only then calls the matching listener method on each listener. If either check fails, the event
 * is logged and dropped, not queued. All generate methods are static synchronized, so they share
 * the class monitor and only one dispatch runs at a time. Registration locks the set rather than
 * the class, so it does not wait on a dispatch in progress.
 */
package com.am.analytics;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventGenerator {

    /**
     * CopyOnWriteArraySet delivers in registration order and keeps one entry per equal listener.
     * Each delivery walks a snapshot, so a listener added or removed meanwhile, by another thread
     * or by a listener itself, takes effect from the next event on. The add, remove and contains
     * helpers hold the set's own monitor around each call.
     */
    private static Set<AnalyticsListener> analyticsListeners = new CopyOnWriteArraySet<AnalyticsListener>();

    /**
     * Registers a listener for all later events. A null argument is ignored. Adding an equal
     * listener twice keeps one entry, so it is still called once per event. The logged size is
     * read outside the lock and may already include other threads' changes.
     */
    public static void addAnalyticsListener(AnalyticsListener listener){
        if(listener!=null)
            synchronized(analyticsListeners) {
                analyticsListeners.add(listener);
            }
        Log.d(BuildConfig.TAG, "Add listener, number of listeners = " + analyticsListeners.size());
    }

    /**
     * Unregisters a listener and reports whether it was present. Matching uses equals, so any
     * equal instance removes the entry. A null or absent listener gives false.
     */
    public static boolean removeAnalyticsListener(AnalyticsListener listener){
        boolean ret = false;
        if(listener!=null)
            synchronized(analyticsListeners) {
                ret = analyticsListeners.remove(listener);
            }
        return ret;
    }

    /**
     * Reports membership by equals. Null yields false without touching the set.
     */
    public static boolean isContainstAnalyticsListener(AnalyticsListener listener){
        boolean ret = false;
        if(listener!=null)
            synchronized(analyticsListeners) {
                ret = analyticsListeners.contains(listener);
            }
        return ret;
    }

    /**
     * Passes the device info JSON string to each listener unchanged, with no parsing here. Every
     * generate method runs under the class monitor, so a listener that blocks here delays all
     * other events on all threads. A listener may raise another event from its callback without
     * deadlock because the monitor is reentrant. The nested event then reaches all listeners
     * before the outer loop moves on.
     */
    public static synchronized void generateDeviceInfoEvent(String jsonDeviceInfoEvent) {
        // Checked first. While analytics is stopped, the event is dropped even with listeners
        // registered, and nothing is buffered for a later start.
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate device_info event, am-analytics is in stopped state");
            return;
        }
        // An empty set loses the event, so listeners must be added before it fires. This matters
        // for app_start, which LifecycleListener raises right at start.
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        // Calls listeners in registration order on the caller's thread. An exception from one
        // listener propagates to the caller, and the remaining listeners miss this event.
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateDeviceInfoEvent(jsonDeviceInfoEvent);
        }
    }

    /**
     * Same gate-then-dispatch sequence as the device info event, forwarding the geo info JSON
     * string as given.
     */
    public static synchronized void generateGeoInfoEvent(String jsonGeoInfoEvent) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate geo_info event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateGeoInfoEvent(jsonGeoInfoEvent);
        }
    }

    /**
     * Same sequence again, forwarding the app info JSON string without inspecting it.
     */
    public static synchronized void generateAppInfoEvent(String jsonAppInfoEvent) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate app_info event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateAppInfoEvent(jsonAppInfoEvent);
        }
    }

    /**
     * Example: with listeners A then B registered and analytics started,
     * generateButtonClickEvent("play") calls A.onGenerateButtonClickEvent("play") and then B's.
     * While stopped, it logs the button_click error and calls neither.
     */
    public static synchronized void generateButtonClickEvent(String buttonName) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate button_click event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateButtonClickEvent(buttonName);
        }
    }

    /**
     * sceneId is forwarded without a range check, so zero or negative ids reach listeners
     * unchanged.
     */
    public static synchronized void generateStartSceneEvent(int sceneId, String sceneName) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate scene_start event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateStartSceneEvent(sceneId, sceneName);
        }
    }

    /**
     * levelName and gameMode may be null. They pass through unchecked, as every reference argument
     * in this class does.
     */
    public static synchronized void generateStartLevelEvent(String levelName, String gameMode) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate level_start event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateStartLevelEvent(levelName, gameMode);
        }
    }

    /**
     * Takes the same argument pair as the level start event and forwards it in the same order.
     */
    public static synchronized void generateWinLevelEvent(String levelName, String gameMode) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate level_win event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateWinLevelEvent(levelName, gameMode);
        }
    }

    /**
     * Carries no arguments; the call itself is the whole event.
     */
    public static synchronized void generateInAppShopButtonClickEvent() {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_shop_button_click event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppShopButtonClickEvent();
        }
    }

    /**
     * Forwards both the button label and the item id; neither is validated here.
     */
    public static synchronized void generateInAppItemButtonClickEvent(String buttonName, String inAppItemId) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_item_button_click event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppItemButtonClickEvent(buttonName, inAppItemId);
        }
    }

    /**
     * The completed, failed, canceled and refunded purchase methods each pass only the item id.
     * The caller chooses which outcome to report; nothing here derives it.
     */
    public static synchronized void generateInAppPurchaseCompletedEvent(String inAppItemId) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_purchase_completed event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppPurchaseCompletedEvent(inAppItemId);
        }
    }

    public static synchronized void generateInAppPurchaseFailedEvent(String inAppItemId) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_purchase_failed event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppPurchaseFailedEvent(inAppItemId);
        }
    }

    public static synchronized void generateInAppPurchaseCanceledEvent(String inAppItemId) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_purchase_cancelled event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppPurchaseCanceledEvent(inAppItemId);
        }
    }

    /**
     * volume is an int passed unchanged, with no sign or bounds check, so a negative count reaches
     * listeners as is.
     */
    public static synchronized void generateLootAppendEvent(String lootName, int volume) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate loot_append event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateLootAppendEvent(lootName, volume);
        }
    }

    /**
     * Like loot append, but with a target string between the name and the volume, in the same
     * order on the listener call.
     */
    public static synchronized void generateLootConsumeEvent(String lootName, String target, int volume) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate loot_consume event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateLootConsumeEvent(lootName, target, volume);
        }
    }

    /**
     * The second argument is named levelMode here but fills the same position as gameMode in the
     * other level events.
     */
    public static synchronized void generateLevelLoseEvent(String levelName, String levelMode) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate level_lose event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateLevelLoseEvent(levelName, levelMode);
        }
    }

    /**
     * LifecycleListener calls this with BuildConfig.VERSION_NAME right after setting isStarted, so
     * the first check passes.
     */
    public static synchronized void generateAppStartEvent(String version) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate app_start event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateAppStartEvent(version);
        }
    }

    /**
     * Argument-free, like the shop button event.
     */
    public static synchronized void generateAppInstallEvent() {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate app_install event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateAppInstallEvent();
        }
    }

    /**
     * Only the game mode is sent, with no level name.
     */
    public static synchronized void generateGameOverEvent(String gameMode) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate game_over event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateGameOverEvent(gameMode);
        }
    }

    public static synchronized void generateInAppPurchaseRefundedEvent(String inAppItemId) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_purchase_refunded event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppPurchaseRefundedEvent(inAppItemId);
        }
    }

    /**
     * result is passed through as is. False still dispatches an event rather than suppressing it.
     */
    public static synchronized void generateInAppPurchaseRestoredEvent(boolean result) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate inapp_purchase_restored event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateInAppPurchaseRestoredEvent(result);
        }
    }

    /**
     * The JSON string is not parsed or validated, so a malformed string reaches listeners
     * unchanged.
     */
    public static synchronized void generateCustomEvent(String json) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate custom event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateCustomEvent(json);
        }
    }

    /**
     * The map is handed over by reference. A listener sees later changes the caller makes to it,
     * and a listener that modifies it affects the listeners after it in the loop.
     */
    public static synchronized void generateCustomEvent(Map<String, String> map) {
        if (!LifecycleListener.isStarted) {
            Log.e(BuildConfig.TAG, "Can't generate custom event, am-analytics is in stopped state");
            return;
        }
        if (analyticsListeners.isEmpty()) {
            Log.e(BuildConfig.TAG, "Listener is not set!");
            return;
        }
        for(final AnalyticsListener analyticsListener : analyticsListeners) {
            analyticsListener.onGenerateCustomEvent(map);
        }
    }
}
