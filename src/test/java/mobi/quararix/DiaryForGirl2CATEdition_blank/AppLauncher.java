/*
 * Runs MainActivity once from a launcher intent and prints to standard output in three sections:
 * Screen, Running and Back. The page load is simulated by calling the WebView client's start and
 * finish callbacks by hand. The queued analytics services are run between the phases, so the
 * server receives a device_info request while the app runs and a usage request after back closes
 * it.
 */
package mobi.quararix.DiaryForGirl2CATEdition_blank;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import statsserver.StatsServer;
import testsupport.TestSupport;

/**
 * The host's part of a launcher tap, with Robolectric as the host: starts the stats stand-in and
 * the app, shows what the screen shows, lets the app run, then closes it with back.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // This class does not extend StatsRun, so it opens its own server on the same port and
        // stops it at the end.
        StatsServer server = new StatsServer(StatsServer.PORT);
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity activity = app.get();
        // The WebView is taken as the first child of webViewLayout; a layout with another first
        // child breaks this cast.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webViewLayout)).getChildAt(0);
        // Robolectric loads no page, so onPageStarted and then onPageFinished are called in that
        // order with the last loaded URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        System.out.println("== Screen");
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("JavaScript interface jsapi: " + shadowOf(webView).getJavascriptInterface("jsapi"));
        printVisible(activity.getWindow().getDecorView(), "");
        // A PopupMenu supplies an empty Menu to fill; prepare runs after create so the enabled
        // flags reflect the WebView's state.
        Menu menu = new PopupMenu(activity, webView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isEnabled() ? "" : " (disabled)"));
        }

        System.out.println("== Running");
        TestSupport.runStartedServices();
        // Waits up to 30 s for a body containing "device_info"; a null result is not checked, so
        // the run continues either way.
        TestSupport.await(server, request -> request.body.contains("\"device_info\""));

        System.out.println("== Back");
        // Back and the full lifecycle end the session; running the services again lets the usage
        // report be sent and awaited.
        activity.onBackPressed();
        app.pause().stop().destroy();
        TestSupport.runStartedServices();
        TestSupport.await(server, request -> request.path.equals("/usage"));
        server.stop();
    }

    /**
     * Prints visible views depth first, indenting two spaces per level; a hidden view skips its
     * whole subtree, and a WebView's children are not walked.
     */
    private static void printVisible(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are printed with a
        // name; for example 0x7f0a0012 >>> 24 is 0x7f, while framework ids and unset ids (-1) get
        // no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println("view: " + indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
