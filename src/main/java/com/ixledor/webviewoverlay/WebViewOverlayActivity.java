/*
 * Shows a full-screen activity that holds two WebViews. The intent's URL is split into a container
 * page and a content URL. The container page is loaded in the main view, and the content URL is
 * put into the container's iframe each time a page in that view finishes loading. Windows opened
 * from the main view appear in the hidden popup view, while new-window links from the popup open
 * in an external app. A navigation to a 'unity:' URL sends the rest of the URL to
 * WebViewOverlay.triggerEvent and closes the activity, and Back does the same with 'closePage:'.
 */
package com.ixledor.webviewoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixledor.Logger;
import com.ixledor.R;

import org.json.JSONObject;

public class WebViewOverlayActivity extends AppCompatActivity {

    /** The overlay on screen, for WebViewOverlay.ClosePage; null once it is destroyed. */
    static WebViewOverlayActivity sShownActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that ClosePage can finish this instance while it is being built.
        sShownActivity = this;
        setContentView(R.layout.activity_popup);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle extras = getIntent().getExtras();
        String urlToLoad = extras.getString("URL");
        // For 'host/c.html?u=page', contentUrl is 'page' (all after the first '=') and
        // containerUrl is 'host/c.html' (all before the first '?'). The URL must contain a '?',
        // since substring(0, -1) throws. Without an '=', contentUrl is the whole URL.
        String contentUrl = urlToLoad.substring(urlToLoad.indexOf('=') + 1);
        String containerUrl = urlToLoad.substring(0, urlToLoad.indexOf('?'));
        Logger.log("urlToLoad is " + urlToLoad);
        Logger.log("contentUrl is " + contentUrl);
        Logger.log("containerUrl is " + containerUrl);

        final WebView popupWebView = findViewById(R.id.popup_overlay_webview);
        // With no child, the popup view gets the external-app window handler and never injects a
        // URL. It stays hidden until the main view opens a window into it.
        configureWebView(popupWebView, null, null);
        popupWebView.setVisibility(View.GONE);

        final WebView mainWebView = findViewById(R.id.main_overlay_webview);
        // Giving the main view the popup as its child turns on both the iframe injection and the
        // routing of new windows into the popup.
        configureWebView(mainWebView, popupWebView, contentUrl);

        mainWebView.loadUrl(containerUrl);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView(final WebView webView, final WebView childPopupWebView, final String urlToLoad) {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVisibility(View.VISIBLE);
        // Remote debugging is turned on only for debuggable builds, and it applies to every
        // WebView in the app. If the package info cannot be read, it stays off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return HandleShouldOverrideUrlLoading(WebViewOverlayActivity.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page in the container, not only the first, so each
                // load sets the iframe source again.
                if (childPopupWebView != null) {
                    LoadUrlInContainer(view, urlToLoad);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Only with multiple windows supported are new-window requests passed to the chrome
        // client's onCreateWindow rather than loaded in place.
        settings.setSupportMultipleWindows(true);
        if (childPopupWebView != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                // A field rather than the captured parameter, because onCreateWindow may swap in a
                // replacement view that later calls must use.
                private WebView popupWebView = childPopupWebView;

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // The new window is routed into the prepared child view instead of a new one.
                    // A view that has loaded a page cannot take another window, so a fresh one,
                    // set up the same way, first takes its place. Sending the message completes
                    // the handoff.
                    if (popupWebView.copyBackForwardList().getSize() > 0) {
                        WebView usedWebView = popupWebView;
                        popupWebView = new WebView(WebViewOverlayActivity.this);
                        configureWebView(popupWebView, null, null);
                        ViewGroup parent = (ViewGroup) usedWebView.getParent();
                        // The same index and layout params put the replacement where the used view
                        // was.
                        parent.addView(popupWebView, parent.indexOfChild(usedWebView), usedWebView.getLayoutParams());
                        parent.removeView(usedWebView);
                        usedWebView.destroy();
                    }
                    popupWebView.setVisibility(View.VISIBLE);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(popupWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // The link comes from the last hit test and opens in an external app. A window
                    // opened by script has no hit test link and is not opened. Returning false tells
                    // WebView that no window was created.
                    String url = view.getHitTestResult().getExtra();
                    if (url == null) {
                        return false;
                    }
                    Context context = view.getContext();
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(browser);
                    return false;
                }
            });
        }
    }

    /**
     * Sets the src of the element with id webViewOverlayIFrame. JSONObject.quote turns the URL
     * into a quoted, escaped JavaScript string. Null or empty URLs change nothing.
     */
    private static void LoadUrlInContainer(WebView view, String url) {
        if (url != null && !url.isEmpty()) {
            String js = "document.getElementById(\"webViewOverlayIFrame\").setAttribute(\"src\", " + JSONObject.quote(url) + ")";
            // evaluateJavascript only exists from KitKat on, so older versions run the script as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null);
            } else {
                view.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself. Both views share this handler.
     * For 'unity:close' the message is 'close', since 'unity:' is six characters.
     */
    private static boolean HandleShouldOverrideUrlLoading(AppCompatActivity activity, String url) {
        Logger.log(url);
        if (url.startsWith("unity:")) {
            String message = url.substring(6);
            WebViewOverlay.triggerEvent(message);
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, because a newer overlay may already have replaced
        // it.
        if (sShownActivity == this) {
            sShownActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // If a 'unity:' message was already delivered, the callback is null and this sends
        // nothing.
        WebViewOverlay.triggerEvent("closePage:");
        finish();
    }
}
