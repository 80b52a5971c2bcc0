/*
 * Opens the system notification settings for the app or for one channel, and passes push actions
 * on to the callback Unity registers. Until that callback exists, one action is kept and delivered
 * when it is set.
 */
package com.ixledor.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ixledor.Logger;
import com.unity3d.player.UnityPlayer;

public class Notifications {
    public static void showNotificationSettings(String channel) {
        Logger.log("NOTIFICATIONS showNotificationSettings channel: " + channel);

        // Both settings screens used below need API 26, so on older versions this returns without
        // opening anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Context context = UnityPlayer.currentActivity;
        Intent settingsIntent = (channel != null)
                ? new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                : new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package extra selects this app's settings; the channel extra narrows them to that
        // channel's screen.
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (channel != null) settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
        UnityPlayer.currentActivity.startActivity(settingsIntent);
    }

    /**
     * Holds one push action that arrived before Unity set its callback. A later action overwrites
     * an earlier one. Unity's thread and the UI thread both reach them, so both methods below
     * hold the class's lock.
     */
    private static PushMessageResponseCallback unityCallback;
    private static String pushAction;

    public static synchronized void SetPushMessageCallback(PushMessageResponseCallback callback) {
        Logger.log("[PUSH] android SetPushMessageCallback");
        unityCallback = callback;
        if (pushAction != null) {
            // The pending action is delivered once and then cleared, so a later
            // SetPushMessageCallback call does not replay it.
            callback.onPushMessageReceived(pushAction);
            pushAction = null;
        }
    }

    public static synchronized void onPushMessageReceived(String action) {
        Logger.log("[PUSH] android onPushMessageReceived - action: " + action);
        // Once a callback is set, each action goes straight to it and nothing is stored.
        if (unityCallback != null)
            unityCallback.onPushMessageReceived(action);
        else {
            Logger.log("[PUSH] android onPushMessageReceived - callback is null");
            pushAction = action;
        }
    }
}
