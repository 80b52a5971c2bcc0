/*
 * Receives the message an overlay page sends back to Unity.
 */
package com.ixledor.webviewoverlay;

public interface WebViewOverlayCallback {

    void onWebviewMessage(String message);
}
