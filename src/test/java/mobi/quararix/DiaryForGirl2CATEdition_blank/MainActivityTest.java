/*
 * Checks MainActivity's WebView setup, options menu, error screen, full-screen video and back key
 * against Robolectric shadows. Before each test, AppRun builds the activity, marks the page loaded
 * and clears the URLs that Page records from loadUrl, so only later loads are seen. Icons are
 * compared by the resource id each drawable was created from. The menu is rebuilt for every check,
 * so it always reflects the WebView's current history and loading state.
 */
package mobi.quararix.DiaryForGirl2CATEdition_blank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.am.analytics.EventGenerator;
import com.am.analytics.LifecycleListener;
import com.am.js.jsapi;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppRun;
import testsupport.Page;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {
    WebView webView;

    @Before
    public void findWebView() {
        webView = Page.webView(activity);
    }

    /**
     * The Robolectric shadow records which resource a drawable came from, so icons can be compared
     * as ids rather than as images.
     */
    private int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Builds and prepares a new menu on every call; a menu kept from an earlier call would still
     * show the icons and enabled flags of that moment.
     */
    private Menu menu() {
        Menu menu = new PopupMenu(activity, webView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theStartLoadsTheAppUrlWithJsapiAndStartsTheAnalytics() throws Exception {
        assertEquals("file:///android_asset/res/index.html", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("jsapi") instanceof jsapi);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(LifecycleListener.isStarted);
        // await returns null after 30 s without an app_start request, so the not-null check is
        // what fails on a timeout.
        assertTrue(TestSupport.await(server, r -> r.body.contains("\"app_start\"")) != null);
    }

    @Test
    public void theSettingsStringsTakeEffect() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getActionBar().isShowing());
        assertFalse(webView.getSettings().supportZoom());
        assertTrue(webView.getSettings().getUseWideViewPort());
        // The progress image is expected as the second child of the WebView's parent, so this
        // depends on the layout's child order.
        ImageView progress = (ImageView) ((ViewGroup) webView.getParent()).getChildAt(1);
        assertEquals(R.drawable.progress_bar, resId(progress.getDrawable()));
        WebViewClient client = page.getWebViewClient();
        // While a page loads, the progress image shows and refresh uses update_n; after
        // onPageFinished the image is gone and refresh uses update.
        client.onPageStarted(webView, "file:///android_asset/res/index.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(R.drawable.update_n, resId(menu().findItem(R.id.refresh).getIcon()));
        client.onPageFinished(webView, "file:///android_asset/res/index.html");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.update, resId(menu().findItem(R.id.refresh).getIcon()));
    }

    @Test
    public void theMenuGoesBackForwardRefreshesAndExits() {
        Menu menu = menu();
        // With an empty history, back is disabled and both arrows use their _n icons; pushing two
        // entries makes back available.
        assertFalse(menu.findItem(R.id.back).isEnabled());
        assertEquals(R.drawable.back_n, resId(menu.findItem(R.id.back).getIcon()));
        assertEquals(R.drawable.forward_n, resId(menu.findItem(R.id.forward).getIcon()));
        page.pushEntryToHistory("file:///android_asset/res/index.html");
        page.pushEntryToHistory("file:///android_asset/res/next.html");
        assertEquals(R.drawable.back, resId(menu().findItem(R.id.back).getIcon()));

        // Going back makes forward available; the shadow counts one goBack, one goForward and one
        // reload from the three selections.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.back));
        assertEquals(R.drawable.forward, resId(menu().findItem(R.id.forward).getIcon()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.forward));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());
        // Exit only finishes the activity; analytics stop only once the controller has driven it
        // through pause, stop and destroy.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(LifecycleListener.isStarted);
    }

    @Test
    public void afterTheAppStopsAMapCustomEventReachesNoListener() {
        Map<String, String> params = new HashMap<>();
        params.put("k", "v");
        // While the app runs, a custom event built from a map reaches the Flurry log; ShadowLog is
        // then reset so only later logging is checked.
        EventGenerator.generateCustomEvent(params);
        assertTrue(TestSupport.flurryLog(), TestSupport.flurryLog().contains("logEvent custom"));
        ShadowLog.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        controller.pause().stop().destroy();
        EventGenerator.generateCustomEvent(params);
        assertFalse(TestSupport.flurryLog(), TestSupport.flurryLog().contains("logEvent custom"));
    }

    @Test
    public void aFailedLoadShowsTheErrorScreenAndRefreshLeavesIt() {
        View errorLayout = activity.findViewById(R.id.errorLayout);
        ImageView errorImage = (ImageView) activity.findViewById(R.id.errorImage);
        WebViewClient client = page.getWebViewClient();
        // A host lookup error shows error_connection with its own background colour, while a
        // file-not-found error shows error_oops and error_screen; a refresh hides the error
        // layout, shows the WebView again and reloads once.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://x");
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(R.drawable.error_connection, resId(errorImage.getDrawable()));
        assertEquals(activity.getColor(R.color.error_connection_screen), ((ColorDrawable) errorLayout.getBackground()).getColor());

        client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", "file:///x");
        assertEquals(R.drawable.error_oops, resId(errorImage.getDrawable()));
        assertEquals(activity.getColor(R.color.error_screen), ((ColorDrawable) errorLayout.getBackground()).getColor());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void fullScreenVideoGoesInAndOut() {
        ViewGroup fullScreen = (ViewGroup) activity.findViewById(R.id.fullScreenVideoLayout);
        WebChromeClient chrome = page.getWebChromeClient();
        // The chrome client supplies a ProgressBar to show while a video loads.
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback only records that it ran; onHideCustomView must call it, remove the video
        // and show the WebView again.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, fullScreen.getChildAt(0));
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, fullScreen.getChildCount());
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void aPageOwnedBackKeyReachesThePageElseBackGoesThroughHistory() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history available, back is consumed and goes back through the WebView.
        page.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());

        ((jsapi) page.getJavascriptInterface("jsapi")).setButtonHandler("backbutton");
        // Once the page registers a backbutton handler through jsapi, back dispatches a JavaScript
        // event instead, and the goBack count stays at one.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:window.dispatchEvent(backButtonEvent)", page.getLastLoadedUrl());
        assertEquals(1, page.getGoBackInvocations());
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
