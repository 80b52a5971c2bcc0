/*
 * Receives push actions, which PluginApplication builds as "target:value" strings.
 */
package com.ixledor.notifications;

public interface PushMessageResponseCallback {
    public void onPushMessageReceived(String action);
}
