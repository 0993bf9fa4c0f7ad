package testsupport;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import mobi.quararix.DiaryForGirl2CATEdition_blank.MainActivity;
import mobi.quararix.DiaryForGirl2CATEdition_blank.R;

/** The app's WebView, keeping every URL the app hands the page, in order. */
@Implements(WebView.class)
public class Page extends ShadowWebView {
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        received.add(url);
        super.loadUrl(url);
    }

    public static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webViewLayout)).getChildAt(0);
    }

    public static Page of(MainActivity activity) {
        return Shadow.extract(webView(activity));
    }

    /** What the WebView tells the app when the page it was given has loaded. */
    public void loaded() {
        getWebViewClient().onPageStarted(webView(), getLastLoadedUrl(), null);
        getWebViewClient().onPageFinished(webView(), getLastLoadedUrl());
    }

    private WebView webView() {
        return (WebView) realView;
    }

    /** The events dispatched to the page, each after the bufferEventVar it was given (if any). */
    public String events() {
        return String.join("\n", received).replace("javascript:", "");
    }
}
