/*
 * Connects Unity to an overlay activity. OpenPage stores the caller's callback and starts
 * WebViewOverlayActivity on the UI thread, with the URL as an extra. triggerEvent delivers one
 * message to that callback and then clears it. ClosePage finishes the shown overlay and drops the
 * callback without sending it anything.
 */
package com.ixledor.webviewoverlay;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings("unused")
public class WebViewOverlay {

    private static WebViewOverlayCallback sUnityCallback;

    @SuppressWarnings("unused")
    public static void OpenPage(String url, WebViewOverlayCallback unityCallback) {
        sUnityCallback = unityCallback;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebViewOverlayActivity.class);
                intent.putExtra("URL", url);
                activity.startActivity(intent);
            }
        });
    }

    @SuppressWarnings("unused")
    public static void ClosePage()
    {
        // Unity's current activity stays the game's own, so the overlay on screen is taken from its class.
        WebViewOverlayActivity shownActivity = WebViewOverlayActivity.sShownActivity;
        if (shownActivity != null) {
            shownActivity.finish();
        }
        
        sUnityCallback = null;
    }

    /**
     * Called from the activity. A null message is dropped and leaves the callback set for a later
     * message.
     */
    public static void triggerEvent(String message) {
        if (sUnityCallback != null && message != null) {
            sUnityCallback.onWebviewMessage(message);
            sUnityCallback = null;
        }
    }
}
