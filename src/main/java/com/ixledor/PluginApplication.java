/*
 * At application start, before any activity runs, this class sets up the XtremePush push SDK and
 * then Branch. Push setup reads a manifest meta-data string of the form "appKey,projectNumber" and
 * builds a PushConnector with tag batching and a small icon. It forwards each received message
 * whose data has both "target" and "value" keys to Notifications as one "target:value" string.
 * When the meta-data is missing or malformed, push setup only logs and returns, and Branch is
 * still initialized afterwards.
 */
package com.ixledor;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixledor.notifications.Notifications;

import ie.imobile.extremepush.MessageResponseListener;
import ie.imobile.extremepush.PushConnector;
import ie.imobile.extremepush.api.model.Message;

import io.branch.referral.Branch;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PluginApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initXtremePush();
        initBranchIO();
    }

    private void initXtremePush() {
        // Returns null when there is no meta-data bundle, the key is absent, or the package lookup
        // fails, so each of those cases skips push setup.
        String appKeyAndProjectNumber = readXtremePushManifestValue("XtremePushAppKey");
        if (appKeyAndProjectNumber == null) {
            Logger.log("[PUSH] - manifest value is null");
            return;
        }

        // For example, "abc,123" splits into two parts. A value with no comma, or with more than
        // one, gives a different count and push setup is skipped.
        String[] appKeyAndProjectNumberArray = appKeyAndProjectNumber.split(",");
        if (appKeyAndProjectNumberArray.length != 2) {
            Logger.log("[PUSH] - xtremepush manifest values are missing, ok for MAs");
            return;
        }

        String appKey = appKeyAndProjectNumberArray[0];
        String projectNumber = appKeyAndProjectNumberArray[1];
        if (appKey != null && projectNumber != null) {
            Logger.log("[PUSH] Init android xtremepush with key: " + appKey + " projectNumber: " + projectNumber);

            new PushConnector.Builder(appKey, projectNumber)
                .setTagsBatchingEnabled(true)
                .setMessageResponseListener(new MessageResponseListener() {
                    @Override
                    public void messageResponseReceived(Message payload,
                                                        HashMap<String, String> action,
                                                        WeakReference<Context> applicationContext) {
                        if (payload != null) {
                            Logger.log("[PUSH] android received message with payload: "
                                    + payload.data + " message clicked: "
                                    + payload.getActionsString() + "payload json: "
                                    + payload.toJson());

                            // A message with data {target=shop, value=5} reaches Notifications as
                            // "shop:5". If either key is missing, the message is only logged.
                            if (payload.data.containsKey("target") && payload.data.containsKey("value"))
                                Notifications.onPushMessageReceived(payload.data.get("target") + ":" + payload.data.get("value"));
                            else
                                Logger.log("[PUSH] android payload does not include target or value");
                        }
                    }
                })
                    .setIcon(getResources().getResourceEntryName(R.drawable.icon_small))
                    .create(this);
        } else
            Logger.log("[PUSH] - manifest values are null");
    }

    private void initBranchIO() {
        // The plugin registration and the deep-link setting are applied before getAutoInstance
        // creates the Branch instance from the application context.
        Branch.registerPlugin("Unity", "1.0.0");
        Branch.disableInstantDeepLinking(true);
        Branch.getAutoInstance(this.getApplicationContext());
    }

    /**
     * Looks up this package's own manifest meta-data and returns the string stored under key, or
     * null.
     */
    private String readXtremePushManifestValue(String key) {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                String value = metaData.getString(key);
                Logger.log("[PUSH] Meta-Data key: " + key + " value: " + value);
                return value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
