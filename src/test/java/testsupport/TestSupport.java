/*
 * Static helpers shared by the Robolectric tests: replacing the app's config assets, resetting
 * private statics, running the services the app queued, advancing the main looper clock, and
 * waiting for requests at the local StatsServer. await is the main wait loop: each pass moves the
 * looper clock 500 ms, then waits up to 100 ms for a request. awaitEvents repeats await until
 * every named event has arrived in a /stats batch. flurryLog reads what was logged under the
 * FlurryAgent tag through ShadowLog.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.am.amutils.AssetsUtils;
import com.am.analytics.lite.AnalyticsLite;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import statsserver.StatsServer;

public class TestSupport {
    /**
     * The only files configs() rebuilds; a replacement naming a file outside this list has no
     * effect.
     */
    static final String[] CONFIGS = {"am_builds.txt", "am_analytics_config.txt", "am_analytics_lite_config.txt"};

    /** An activity whose assets a test may replace, as another build's configs would. */
    public static class ConfigActivity extends Activity {
        public static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // While assets is null, the activity reads the app's normal assets; StatsRun's @After
            // resets it after each test.
            return assets != null ? assets : super.getAssets();
        }

        @Override
        public Context getApplicationContext() {
            // Code that reads assets through the application context sees the same replaced files;
            // each call returns a new wrapper.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public AssetManager getAssets() {
                    return ConfigActivity.this.getAssets();
                }
            };
        }
    }

    /** The app's asset configs, with the named ones replaced (name, content, name, content...). */
    public static AssetManager configs(String... replaced) throws Exception {
        // Each call writes a new temporary zip; entries go under assets/ so the zip can be added
        // as an asset path.
        File zip = File.createTempFile("assets", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : CONFIGS) {
                String content = AssetsUtils.getAllFileData(RuntimeEnvironment.getApplication(), name);
                // Reads name and content in pairs; a name given twice takes the last content, and
                // an odd-length argument list throws when i + 1 is read.
                for (int i = 0; i < replaced.length; i += 2) {
                    if (replaced[i].equals(name)) {
                        content = replaced[i + 1];
                    }
                }
                out.putNextEntry(new ZipEntry("assets/" + name));
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The no-argument constructor and addAssetPath are reached by reflection because the
        // public API does not offer them.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        return assets;
    }

    public static ConfigActivity configActivity(String... replaced) throws Exception {
        // The static is set before the activity is built, so getAssets already returns the
        // replaced files during onCreate.
        ConfigActivity.assets = configs(replaced);
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /**
     * Passes null as the target, so only static fields can be set.
     */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the services the app started, as the system would. */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Start ids count from 1 on each call; every queued intent gets a newly created
        // AnalyticsLite service, and the loop also runs services queued while it runs, until the
        // queue is empty.
        int startId = 1;
        while ((intent = app.getNextStartedService()) != null) {
            Robolectric.buildService(AnalyticsLite.class, intent).create().startCommand(0, startId++);
        }
    }

    /** Lets the app's clock run on, so that posted and delayed work is done. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock run until a request the predicate takes arrives; null after 30 s. */
    public static StatsServer.Request await(StatsServer server, Predicate<StatsServer.Request> wanted) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            pass(500);
            // A request the predicate rejects is taken off the queue and dropped, so a later await
            // cannot see it.
            StatsServer.Request request = server.received.poll(100, TimeUnit.MILLISECONDS);
            if (request != null && wanted.test(request)) {
                return request;
            }
        }
        return null;
    }

    /** Collects the events of the batches that arrive, and each one's cookie, until all the named ones were seen. */
    public static List<JSONObject> awaitEvents(StatsServer server, Map<String, String> cookies, String... names) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        List<String> missing = new ArrayList<>(List.of(names));
        while (!missing.isEmpty()) {
            // Only /stats bodies are read, each parsed as a JSON array of events carrying an
            // "event" name; a timeout from await becomes an AssertionError listing the names still
            // missing.
            StatsServer.Request request = await(server, r -> r.path.equals("/stats"));
            if (request == null) {
                throw new AssertionError("events not received: " + missing);
            }
            JSONArray batch = new JSONArray(request.body);
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
                // Events beyond the named ones are collected too, and the cookie map keeps the
                // latest cookie seen for each event name.
                cookies.put(batch.getJSONObject(i).getString("event"), request.cookie);
                // remove drops one occurrence, so a name listed twice needs two matching events.
                missing.remove(batch.getJSONObject(i).getString("event"));
            }
        }
        return events;
    }

    /** What the Flurry stand-in has logged, a line each. */
    public static String flurryLog() {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Returns the first event with that name, or throws AssertionError if there is none.
     */
    public static JSONObject find(List<JSONObject> events, String name) throws Exception {
        for (JSONObject event : events) {
            if (event.getString("event").equals(name)) {
                return event;
            }
        }
        throw new AssertionError("no event " + name);
    }
}
