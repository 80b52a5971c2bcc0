/*
 * Tests the web overlay that the game opens over itself. openPage starts the game, asks
 * WebViewOverlay to open a container address whose u parameter carries the content, and builds the
 * overlay activity from the intent recorded on UnityPlayer.currentActivity. The tests then drive
 * the main view's WebViewClient and WebChromeClient directly to check loading, unity: links,
 * closing, and how requests for new windows are routed.
 */
package com.ixledor.webviewoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixledor.Game;
import com.ixledor.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewOverlayTest {
    @Rule
    public final Game game = new Game();
    private final List<String> messages = new ArrayList<>();

    /**
     * OpenPage starts the overlay from UnityPlayer.currentActivity, so the game must be started
     * first; the callback collects the messages the overlay sends back.
     */
    private WebViewOverlayActivity openPage() {
        game.start(null);
        WebViewOverlay.OpenPage("https://cdn.example/container.html?u=https://games.example/promo?id=7", messages::add);
        Intent overlay = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewOverlayActivity.class, overlay).setup().get();
    }

    @Test
    public void loadsTheContentIntoTheContainerAndSendsAUnityLink() {
        WebViewOverlayActivity overlay = openPage();
        WebView main = overlay.findViewById(R.id.main_overlay_webview);
        // At first the main view loads only the container, without the u parameter.
        assertEquals("https://cdn.example/container.html", shadowOf(main).getLastLoadedUrl());

        WebViewClient client = shadowOf(main).getWebViewClient();
        // Once the container has loaded, the content address is put into the webViewOverlayIFrame
        // element by JavaScript, with its slashes escaped as in a JSON string.
        client.onPageFinished(main, "https://cdn.example/container.html");
        assertEquals("document.getElementById(\"webViewOverlayIFrame\").setAttribute(\"src\", "
                + "\"https:\\/\\/games.example\\/promo?id=7\")", shadowOf(main).getLastEvaluatedJavascript());

        // Ordinary links stay in the view (false); a unity: link is taken (true), finishes the
        // overlay and sends "buy:7".
        assertFalse(client.shouldOverrideUrlLoading(main, "https://games.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(main, "unity:buy:7"));
        assertTrue(overlay.isFinishing());
        // The overlay is already finishing, so a second unity: link adds no message.
        client.shouldOverrideUrlLoading(main, "unity:again");
        assertEquals(List.of("buy:7"), messages);
    }

    @Test
    public void backSendsClosePageUnlessTheGameClosedIt() {
        WebViewOverlayActivity overlay = openPage();
        // Back sends "closePage:", a name with empty text after the colon.
        overlay.onBackPressed();
        assertTrue(overlay.isFinishing());
        assertEquals(List.of("closePage:"), messages);

        overlay = openPage();
        // When the game closes the page itself, a later back press sends no further message.
        WebViewOverlay.ClosePage();
        assertTrue(overlay.isFinishing());
        overlay.onBackPressed();
        assertEquals(List.of("closePage:"), messages);
    }

    @Test
    public void newWindowsGoToTheHiddenViewAndFromThereOutside() {
        WebViewOverlayActivity overlay = openPage();
        WebView main = overlay.findViewById(R.id.main_overlay_webview);
        WebView popup = overlay.findViewById(R.id.popup_overlay_webview);
        assertEquals(View.GONE, popup.getVisibility());

        // A window request from the main view is answered with the hidden popup view, which is
        // then shown.
        WebView.WebViewTransport transport = main.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, window));
        assertSame(popup, transport.getWebView());
        assertEquals(View.VISIBLE, popup.getVisibility());

        // A second request reuses the same popup with its history cleared, so the list size is 0.
        shadowOf(popup).pushEntryToHistory("https://games.example/offer");
        Message second = Message.obtain(new Handler(Looper.getMainLooper()), 0, main.new WebViewTransport());
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, second));
        popup = ((WebView.WebViewTransport) second.obj).getWebView();
        assertEquals(0, popup.copyBackForwardList().getSize());
        assertTrue(popup.isShown());

        // A request from inside the popup opens nothing for an unknown hit result; for an anchor
        // link it starts ACTION_VIEW with that address outside the app, and both calls return
        // false.
        shadowOf(popup).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowOf(popup).getWebChromeClient().onCreateWindow(popup, false, false, Message.obtain()));
        assertNull(shadowOf(overlay).getNextStartedActivity());

        shadowOf(popup).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://partner.example/"));
        assertFalse(shadowOf(popup).getWebChromeClient().onCreateWindow(popup, false, true, Message.obtain()));
        Intent browser = shadowOf(overlay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://partner.example/"), browser.getData());
    }
}
