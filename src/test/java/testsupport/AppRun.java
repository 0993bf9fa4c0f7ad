package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.am.js.jsapi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mobi.quararix.DiaryForGirl2CATEdition_blank.MainActivity;

/** The app started as a launcher would, its page loaded, and the jsapi the page calls. */
@Config(shadows = Page.class)
public abstract class AppRun extends StatsRun {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Page page;
    protected jsapi api;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = Page.of(activity);
        page.loaded();
        api = (jsapi) page.getJavascriptInterface("jsapi");
        page.received.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the page has got that text, or 5 s have passed. */
    protected boolean pageGets(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (page.events().contains(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
