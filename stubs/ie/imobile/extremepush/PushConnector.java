/*
 * Stand-in for XtremePush's SDK, which no registry here serves; its push service is not rebuilt.
 * A push message reaches the app as a tapped notification does: as the intent that starts the
 * game's activity or brings it forward, carrying EXTRA_MESSAGE. The connector hands it to the
 * app's listener once.
 */
package ie.imobile.extremepush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ie.imobile.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PushConnector {
    /** A Bundle of the message's data, string to string. */
    public static final String EXTRA_MESSAGE = "ie.imobile.extremepush.MESSAGE";
    /** The id of the notification's button that was tapped; absent for the notification itself. */
    public static final String EXTRA_ACTION = "ie.imobile.extremepush.ACTION";

    public static PushConnector mPushConnector;

    public final String appKey;
    public final String projectNumber;
    public final String icon;
    private final MessageResponseListener listener;
    private final Context context;

    protected PushConnector(Builder builder, Context context) {
        appKey = builder.appKey;
        projectNumber = builder.projectNumber;
        icon = builder.icon;
        listener = builder.listener;
        this.context = context;
    }

    public void onStart(Activity activity) {
        deliver(activity.getIntent());
    }

    public void onNewIntent(Intent intent) {
        deliver(intent);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void deliver(Intent intent) {
        Bundle extras = intent == null ? null : intent.getBundleExtra(EXTRA_MESSAGE);
        if (extras == null || listener == null) return;
        intent.removeExtra(EXTRA_MESSAGE);

        HashMap<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) data.put(key, extras.getString(key));
        HashMap<String, String> action = new HashMap<>();
        if (intent.hasExtra(EXTRA_ACTION)) action.put("id", intent.getStringExtra(EXTRA_ACTION));
        listener.messageResponseReceived(new Message(data, action), action, new WeakReference<>(context));
    }

    public static class Builder {
        private final String appKey;
        private final String projectNumber;
        private String icon;
        private MessageResponseListener listener;

        public Builder(String appKey, String projectNumber) {
            this.appKey = appKey;
            this.projectNumber = projectNumber;
        }

        /** Tags are sent to the push service, which is not rebuilt, so batching changes nothing here. */
        public Builder setTagsBatchingEnabled(boolean enabled) {
            return this;
        }

        public Builder setMessageResponseListener(MessageResponseListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public void create(Application application) {
            mPushConnector = new PushConnector(this, application);
        }
    }
}
