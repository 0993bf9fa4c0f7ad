/*
 * Exercises the analytics library under Robolectric against the `server` inherited from StatsRun.
 * Each test starts tracking with LifecycleListener.onApplicationStart, drives EventGenerator, then
 * checks what reached the server, what was written under the files directory, what was logged or
 * which dialog appeared. Order matters: events are generated only after a start. The backup test
 * stops the refused run before starting again, so the stored batch is resent on the second start.
 * The recorder helper builds listener proxies, so registration, lookup and removal can be checked
 * without a real AnalyticsListener implementation.
 */
package com.am.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.awaitEvents;
import static testsupport.TestSupport.configActivity;
import static testsupport.TestSupport.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.am.analytics.utils.HashHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import statsserver.StatsServer;
import testsupport.StatsRun;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StatsRun {
    Activity activity;

    /**
     * Builds a fresh Activity for each test and fixes ANDROID_ID, which the library uses as the
     * uid: the session cookie is expected to end with "uid=device-1;".
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Fires one event of every generator kind after a single start, then waits until each named
     * event type, including the five the start itself sends, has reached the server.
     */
    @Test
    public void everyEventReachesTheStatsServerWithTheSessionCookie() throws Exception {
        LifecycleListener.onApplicationStart(activity);
        EventGenerator.generateButtonClickEvent("ok");
        EventGenerator.generateStartSceneEvent(3, "menu");
        EventGenerator.generateStartLevelEvent("l1", "easy");
        EventGenerator.generateWinLevelEvent("l1", "easy");
        EventGenerator.generateLevelLoseEvent("l2", "hard");
        EventGenerator.generateInAppShopButtonClickEvent();
        EventGenerator.generateInAppItemButtonClickEvent("buy", "gems");
        EventGenerator.generateInAppPurchaseCompletedEvent("gems");
        EventGenerator.generateInAppPurchaseFailedEvent("gems");
        EventGenerator.generateInAppPurchaseCanceledEvent("gems");
        EventGenerator.generateInAppPurchaseRefundedEvent("gems");
        EventGenerator.generateInAppPurchaseRestoredEvent(true);
        EventGenerator.generateLootAppendEvent("coin", 5);
        EventGenerator.generateLootConsumeEvent("coin", "door", 2);
        EventGenerator.generateGameOverEvent("easy");
        EventGenerator.generateCustomEvent("{\"k\":\"v\"}");

        // awaitEvents fills this map with the Cookie header seen for each event type, so cookies
        // from different requests can be compared.
        Map<String, String> cookies = new HashMap<>();
        List<JSONObject> events = awaitEvents(server, cookies, "app_start", "app_install", "device_info",
                "geo_info", "app_info", "button_click", "scene_start", "level_start", "level_win", "level_lose",
                "inapp_shop_button_click", "inapp_item_button_click", "inapp_purchase_completed",
                "inapp_purchase_failed", "inapp_purchase_cancelled", "inapp_purchase_refunded",
                "inapp_purchase_restored", "loot_append", "loot_consume", "game_over", "custom");

        // The cookie must be exactly "sid=" plus 36 hex digits or dashes, then the ANDROID_ID set
        // in setUp; the first and last events must carry the same cookie, so one session id spans
        // the whole run.
        assertTrue(cookies.get("app_start"), cookies.get("app_start").matches("sid=[0-9a-f-]{36}; uid=device-1;"));
        assertEquals(cookies.get("app_start"), cookies.get("custom"));
        assertEquals("web_diary_1", find(events, "button_click").getString("inner_id"));
        assertEquals("ok", find(events, "button_click").getJSONObject("data").getString("name"));
        assertEquals("v", find(events, "custom").getJSONObject("data").getJSONObject("custom_data").getString("k"));
        assertEquals(activity.getPackageName(), find(events, "app_info").getJSONObject("data").getString("package"));
        assertEquals("android", find(events, "device_info").getJSONObject("data").getString("os"));
        // Without a known location the geo event still arrives, with latitude sent as JSON null.
        assertTrue(find(events, "geo_info").getJSONObject("data").isNull("latitude"));

        // After a stop, isStarted is false and a new click is not written to the button_click file
        // under EventWriter.FOLDER_NAME.
        LifecycleListener.onApplicationStop();
        assertFalse(LifecycleListener.isStarted);
        EventGenerator.generateButtonClickEvent("late");
        File clicks = new File(activity.getFilesDir(), EventWriter.FOLDER_NAME + "/button_click");
        assertFalse(new String(java.nio.file.Files.readAllBytes(clicks.toPath())).contains("late"));
    }

    @Test
    public void aRefusedBatchBacksOffIsBackedUpAndSentAtTheNextStart() throws Exception {
        // The test expects the server to refuse requests to this stat_url, so the first batch
        // fails and goes to the backups folder.
        Activity offline = configActivity("am_analytics_config.txt",
                "{\"stat_url\":\"http://localhost:8766/stats\",\"flurry_api_key\":\"ABVP0565PSPA5546TWXV\"}");
        LifecycleListener.onApplicationStart(offline);
        EventGenerator.generateButtonClickEvent("offline");
        // Backups live under the files directory in a folder named MD5("statistics"), with a
        // subfolder named MD5("backups").
        File backups = new File(activity.getFilesDir(), HashHelper.MD5("statistics") + "/" + HashHelper.MD5("backups"));
        // Polls for up to 30 seconds until exactly one backup file holds the offline click,
        // handing control to TestSupport.pass between checks.
        long end = System.currentTimeMillis() + 30000;
        while (!backupHolds(backups, "offline") && System.currentTimeMillis() < end) {
            TestSupport.pass(500);
            Thread.sleep(100);
        }
        assertTrue(backupHolds(backups, "offline"));
        // A refused batch must log the back-off line "next request after 10000" under the
        // AMLOG-am-analytics tag.
        assertTrue(ShadowLog.getLogsForTag("AMLOG-am-analytics").stream()
                .anyMatch(log -> log.msg.equals("next request after 10000")));
        LifecycleListener.onApplicationStop();

        // Restarting with the working config must resend the stored click, and the backup folder
        // must then empty within five seconds.
        LifecycleListener.onApplicationStart(activity);
        StatsServer.Request resent = TestSupport.await(server, r -> r.body.contains("offline"));
        assertNotNull(resent);
        end = System.currentTimeMillis() + 5000;
        while (backups.list().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, backups.list().length);
    }

    /**
     * True only when the folder lists exactly one file whose lines contain the text; a missing
     * folder (null listing) or several files count as false.
     */
    private static boolean backupHolds(File backups, String text) {
        File[] files = backups.listFiles();
        return files != null && files.length == 1 && Analytics.readAllLines(files[0]).toString().contains(text);
    }

    @Test
    public void aBadConfigShowsTheErrorDialogAndItsButtonFinishes() throws Exception {
        // An empty innerID in am_builds.txt makes the start show an error dialog instead of
        // starting, with the exact message checked below.
        Activity bad = configActivity("am_builds.txt", "{\"build_params\":[{\"innerID\":\"\",\"build_type\":\"production\"}]}");
        LifecycleListener.onApplicationStart(bad);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("am_builds.txt is not valid, innerId field is empty or null",
                shadowOf(dialog).getMessage().toString());
        // Pressing the positive button finishes the activity and lets a RuntimeException escape
        // the main looper; fail() is reached only if no exception is thrown.
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail();
        } catch (RuntimeException expected) {
            assertTrue(bad.isFinishing());
        }
    }

    @Test
    public void testAndScreenshotBuildsKeepAnalyticsOff() throws Exception {
        // Both build types leave isStarted false and show no dialog, so the start quietly does
        // nothing.
        for (String type : new String[]{"test", "Screenshot"}) {
            Activity build = configActivity("am_builds.txt",
                    "{\"build_params\":[{\"innerID\":\"id\",\"build_type\":\"" + type + "\"}]}");
            LifecycleListener.onApplicationStart(build);
            assertFalse(LifecycleListener.isStarted);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        LifecycleListener.parseConfigs(activity);
    }

    /**
     * Builds an AnalyticsListener proxy that appends each called method name to calls and returns
     * null. With removesItself it unregisters itself from inside its own callback, which checks
     * that removal during dispatch is allowed.
     */
    private static AnalyticsListener recorder(List<String> calls, boolean removesItself) {
        return (AnalyticsListener) Proxy.newProxyInstance(AnalyticsTest.class.getClassLoader(),
                new Class<?>[]{AnalyticsListener.class}, (proxy, method, args) -> {
                    // equals and hashCode are answered by identity before recording; returning
                    // null for them would fail when unboxed to boolean or int, and would put
                    // "equals" into the call list.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    } else if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    calls.add(method.getName());
                    if (removesItself) {
                        EventGenerator.removeAnalyticsListener((AnalyticsListener) proxy);
                    }
                    return null;
                });
    }

    @Test
    public void listenersAreAddedOnceRemovedAndLookedUp() {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        List<String> leavingCalls = Collections.synchronizedList(new ArrayList<>());
        AnalyticsListener listener = recorder(calls, false);
        AnalyticsListener leaving = recorder(leavingCalls, true);
        LifecycleListener.onApplicationStart(activity);
        // Adding null is ignored, and adding the same listener twice registers it once: each list
        // below holds exactly one call.
        EventGenerator.addAnalyticsListener(null);
        EventGenerator.addAnalyticsListener(leaving);
        EventGenerator.addAnalyticsListener(listener);
        EventGenerator.addAnalyticsListener(listener);
        assertTrue(EventGenerator.isContainstAnalyticsListener(listener));
        assertFalse(EventGenerator.isContainstAnalyticsListener(null));
        EventGenerator.generateGameOverEvent("easy");
        assertEquals(List.of("onGenerateGameOverEvent"), calls);
        // The self-removing listener was called once during that event and is no longer registered
        // afterwards.
        assertEquals(List.of("onGenerateGameOverEvent"), leavingCalls);
        assertFalse(EventGenerator.isContainstAnalyticsListener(leaving));

        // remove reports true only the first time; a second remove and a null remove both report
        // false.
        assertTrue(EventGenerator.removeAnalyticsListener(listener));
        assertFalse(EventGenerator.removeAnalyticsListener(listener));
        assertFalse(EventGenerator.removeAnalyticsListener(null));
        assertFalse(EventGenerator.isContainstAnalyticsListener(listener));
        // A later event no longer reaches the removed listener, so calls keeps its single entry.
        EventGenerator.generateGameOverEvent("easy");
        assertEquals(1, calls.size());
    }
}
