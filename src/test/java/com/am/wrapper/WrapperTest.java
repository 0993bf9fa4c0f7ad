/*
 * Exercises the Wrapper singleton, which starts AnalyticsLite and the Flurry adapter, under
 * Robolectric with the local StatsServer from StatsRun. Each test starts from cleared singletons
 * and a fixed ANDROID_ID, so the uid the server receives is known. Robolectric only queues the
 * services the app starts. runStartedServices then runs them, and await advances the main looper
 * clock until a matching request arrives. The other tests check that a disabled flag, bad
 * registration parameters or a broken manifest or config entry produce no requests and leave
 * Flurry uninitialised.
 */
package com.am.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.configActivity;
import static testsupport.TestSupport.flurryLog;
import static testsupport.TestSupport.runStartedServices;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;

import com.am.amconfigsparser.BuildsParser;
import com.am.amflurryanalyticsadapter.FlurryAnalyticsAdapter;
import com.am.analytics.EventGenerator;
import com.am.analytics.ManageDataActivity;
import com.am.analytics.LifecycleListener;
import com.am.analytics.lite.AnalyticsLite;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import statsserver.StatsServer;
import testsupport.StatsRun;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest extends StatsRun {
    /**
     * Built fresh in setUp for every test and used as the context for both Wrapper and
     * AnalyticsLite.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static singletons by reflection makes getInstance run its checks
        // and start-up again in each test; a kept instance would skip the install request and the
        // Flurry init that the tests expect.
        TestSupport.setStatic(Wrapper.class, "instance", null);
        TestSupport.setStatic(BuildsParser.class, "instance", null);
        // isInit is static and stays true once set, so it is cleared before the tests that assert
        // it changes.
        FlurryAnalyticsAdapter.isInit = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This ANDROID_ID is the value the first test expects to see as uid in the install
        // request.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
    }

    @Test
    public void startsAnalyticsLiteAndFlurryAndForwardsTheSession() throws Exception {
        // Flurry is initialised by the time getInstance returns, but the install request only goes
        // out once the queued service is run.
        Wrapper wrapper = Wrapper.getInstance(activity);
        assertTrue(FlurryAnalyticsAdapter.isInit);
        runStartedServices();
        // The install body is JSON: inner_id comes from the asset config, and uid comes from the
        // ANDROID_ID set in setUp.
        StatsServer.Request install = TestSupport.await(server, r -> r.path.equals("/inst"));
        assertEquals("web_diary_1", new JSONObject(install.body).getString("inner_id"));
        assertEquals("device-2", new JSONObject(install.body).getString("uid"));

        // One start and stop pair forms one session; its usage report must carry a start and a
        // length of at least zero.
        wrapper.onStart(activity);
        wrapper.onStop(activity);
        runStartedServices();
        StatsServer.Request usage = TestSupport.await(server, r -> r.path.equals("/usage"));
        JSONObject report = new JSONObject(usage.body);
        assertEquals("web_diary_1", report.getString("inner_id"));
        assertTrue(report.has("start") && report.getLong("length") >= 0);
        // The Flurry log is passed as the assertion message, so a failure shows what was actually
        // logged.
        assertTrue(flurryLog(), flurryLog().contains("onStartSession") && flurryLog().contains("onEndSession"));

        // Clearing only the Wrapper singleton and calling getInstance again must queue no service
        // at all, so a second start-up sends no second install.
        TestSupport.setStatic(Wrapper.class, "instance", null);
        Wrapper.getInstance(activity);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void aDisabledAnalyticsLiteSendsNothing() throws Exception {
        // The disable flag is written to the analytics_lite_inst preferences before getInstance;
        // after that, even a full start and stop cycle queues no service.
        activity.getSharedPreferences("analytics_lite_inst", 0).edit().putBoolean("analytics_lite_key_disable", true).commit();
        Wrapper wrapper = Wrapper.getInstance(activity);
        wrapper.onStart(activity);
        wrapper.onStop(activity);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void analyticsLiteRefusesBadRegistrations() {
        String url = "http://localhost:8765/usage";
        // There are three bad parameter sets: an empty first argument, a null third argument, and
        // a bare word instead of a URL. The multi-catch lets the assertion check that each one
        // throws the params exception and not the manifest exception.
        for (String[] params : new String[][]{{"", url, "id"}, {url, url, null}, {"usage", url, "id"}}) {
            try {
                AnalyticsLite.registration(activity, params[0], params[1], params[2]);
                fail();
            } catch (InvalidParamsException | InvalidManifestException expected) {
                assertTrue(expected instanceof InvalidParamsException);
            }
        }
        // Removing every requested permission makes an otherwise valid registration fail with
        // InvalidManifestException instead.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[0];
        try {
            AnalyticsLite.registration(activity, url, url, "id");
            fail();
        } catch (InvalidParamsException | InvalidManifestException expected) {
            assertTrue(expected instanceof InvalidManifestException);
        }
    }

    /**
     * Passes only if getInstance throws ProjectValidationException with the given text in its
     * message; fail() catches the case where nothing is thrown.
     */
    private void assertRefused(Activity activity, String message) {
        try {
            Wrapper.getInstance(activity);
            fail();
        } catch (ProjectValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /**
     * Each manifest or config part is broken and then restored before the next one, so each
     * refusal message can only come from the part just broken.
     */
    @Test
    public void checksEndInProjectValidationException() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = pm.getInternalMutablePackageInfo(activity.getPackageName());
        String[] permissions = info.requestedPermissions;
        // Keeping only INTERNET leaves ACCESS_NETWORK_STATE missing, which is the permission the
        // message must name.
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        assertRefused(activity, "Don't have permission: android.permission.ACCESS_NETWORK_STATE");
        info.requestedPermissions = permissions;

        ServiceInfo service = pm.removeService(new ComponentName(activity, AnalyticsLite.class));
        assertRefused(activity, "No com.am.analytics.lite.AnalyticsLite service");
        // A service of another class does not satisfy the check; the AnalyticsLite component
        // itself must be declared.
        pm.addServiceIfNotPresent(new ComponentName(activity, "other.Service"));
        assertRefused(activity, "No com.am.analytics.lite.AnalyticsLite service");
        // The removed ServiceInfo is put back so the later checks see that service declared again.
        pm.addOrUpdateService(service);

        info.applicationInfo.manageSpaceActivityName = null;
        assertRefused(activity, "No android:manageSpaceActivity");
        info.applicationInfo.manageSpaceActivityName = ManageDataActivity.class.getName();

        ActivityInfo manage = pm.removeActivity(new ComponentName(activity, ManageDataActivity.class));
        assertRefused(activity, "No com.am.analytics.ManageDataActivity activity");
        pm.addOrUpdateActivity(manage);

        // The BuildsParser singleton is cleared before each config case so that the swapped asset
        // file is parsed instead of a cached result.
        TestSupport.setStatic(BuildsParser.class, "instance", null);
        // configActivity serves the app's assets with one file replaced; an empty innerID, and
        // then an empty stat_url, must each be refused.
        assertRefused(configActivity("am_builds.txt", "{\"build_params\":[{\"innerID\":\"\"}]}"), "innerID is incorrect");
        TestSupport.setStatic(BuildsParser.class, "instance", null);
        assertRefused(configActivity("am_analytics_config.txt", "{\"stat_url\":\"\"}"), "stat_url incorrect");
        // None of the refused getInstance calls may have initialised Flurry.
        assertFalse(FlurryAnalyticsAdapter.isInit);
    }

    @Test
    public void theFlurryAdapterPassesEachEventToFlurryAgent() {
        // With a key like "short key" the adapter stays uninitialised, and a later session call
        // logs nothing to FlurryAgent.
        FlurryAnalyticsAdapter.init(activity, "web_diary_1", "short key");
        assertFalse(FlurryAnalyticsAdapter.isInit);
        FlurryAnalyticsAdapter.onStartSession(activity);
        assertEquals("", flurryLog());

        // init is called twice with the same key; the level_start count below must still be one,
        // so the second call must not double the events.
        FlurryAnalyticsAdapter.init(activity, "web_diary_1", "ABCD1234EFGH5678IJKL");
        FlurryAnalyticsAdapter.init(activity, "web_diary_1", "ABCD1234EFGH5678IJKL");
        // pass lets the main looper run the posted work; after that, app_start and the device, geo
        // and app info events must all be in the log.
        LifecycleListener.onApplicationStart(activity);
        EventGenerator.generateStartLevelEvent("l1", "easy");
        TestSupport.pass(100);
        String log = flurryLog();
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the exact number of matches; one match gives two pieces.
        assertEquals(log, 1, log.split("logEvent level_start \\{mode=easy, inner_id=web_diary_1, name=l1}", -1).length - 1);
        assertTrue(log, log.contains("logEvent app_start {plugin_version=1.1.0, inner_id=web_diary_1}"));
        assertTrue(log, log.contains("logEvent device_info_1 {"));
        assertTrue(log, log.contains("logEvent device_info_2 {"));
        assertTrue(log, log.contains("logEvent geo_info {"));
        assertTrue(log, log.contains("logEvent app_info {"));
    }
}
