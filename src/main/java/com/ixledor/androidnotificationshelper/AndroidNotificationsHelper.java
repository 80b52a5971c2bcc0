/*
 * Reports whether the user currently allows notifications for this app, using Unity's current
 * activity as the context.
 */
package com.ixledor.androidnotificationshelper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.ixledor.Logger;
import com.unity3d.player.UnityPlayer;

public class AndroidNotificationsHelper {
    public static boolean areNotificationsEnabled() {
        Context context = UnityPlayer.currentActivity;
        // From API 26 the platform NotificationManager is asked directly. Older versions fall
        // through to NotificationManagerCompat, which supplies the answer on those API levels.
        // Both paths log the result with the branch taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean enabled = manager.areNotificationsEnabled();
            Logger.log("NOTIFICATIONS areNotificationsEnabled => android O: " + enabled);
            return enabled;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        boolean enabled = notificationManager.areNotificationsEnabled();
        Logger.log("NOTIFICATIONS areNotificationsEnabled < android O: " + enabled);
        return enabled;
    }

}
