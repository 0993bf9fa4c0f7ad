package testsupport;

import com.am.analytics.LifecycleListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import statsserver.StatsServer;

/** The stats stand-in running on the port the asset configs name; analytics stopped after each test. */
public abstract class StatsRun {
    protected static StatsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StatsServer(StatsServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopAnalytics() {
        LifecycleListener.onApplicationStop();
        TestSupport.ConfigActivity.assets = null;
        server.received.clear();
    }
}
