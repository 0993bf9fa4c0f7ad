/*
 * Contract through which EventGenerator hands each analytics event to registered listeners. An
 * implementation receives every event type as a call with that event's arguments. The call runs on
 * the thread that raised the event, while EventGenerator holds its class monitor.
 */
package com.am.analytics;

import java.util.Map;

public interface AnalyticsListener{
    void onGenerateButtonClickEvent(String buttonName);
    void onGenerateStartSceneEvent(int sceneId, String sceneName);
    void onGenerateStartLevelEvent(String levelName, String gameMode);
    void onGenerateWinLevelEvent(String levelName, String gameMode);
    void onGenerateInAppShopButtonClickEvent();
    void onGenerateInAppItemButtonClickEvent(String buttonName, String inAppItemId);
    void onGenerateInAppPurchaseCompletedEvent(String inAppItemId);
    void onGenerateInAppPurchaseFailedEvent(String inAppItemId);
    void onGenerateInAppPurchaseCanceledEvent(String inAppItemId);
    void onGenerateLootAppendEvent(String lootName, int volume);
    void onGenerateLootConsumeEvent(String lootName, String target, int volume);
    void onGenerateLevelLoseEvent(String levelName, String levelMode);
    void onGenerateAppStartEvent(String version);
    void onGenerateAppInstallEvent();
    void onGenerateGameOverEvent(String gameMode);
    void onGenerateInAppPurchaseRefundedEvent(String inAppItemId);
    void onGenerateInAppPurchaseRestoredEvent(boolean result);
    /**
     * The custom event has two overloads. EventGenerator forwards either a JSON string or a string
     * map, unchanged, to the overload that matches the generate call.
     */
    void onGenerateCustomEvent(String json);
    void onGenerateCustomEvent(Map<String, String> map);
    void onGenerateDeviceInfoEvent(String jsonDeviceInfoEvent);
    void onGenerateGeoInfoEvent(String jsonGeoInfoEvent);
    void onGenerateAppInfoEvent(String jsonAppInfoEvent);
}
