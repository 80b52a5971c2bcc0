/*
 * Checks that the Application's onCreate leaves PushConnector.mPushConnector null, both with the
 * XtremePushAppKey metadata set and with it cleared.
 */
package com.ixledor;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import ie.imobile.extremepush.PushConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginApplicationTest {
    @Test
    public void setsUpNoPushWithoutKeyAndNumber() {
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is edited in Robolectric's stored package info, which is what the package
        // manager hands back for this app.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String value : new String[] {"xp-app-key", null}) {
            metaData.putString("XtremePushAppKey", value);
            // Clearing the static connector first means a non-null value after onCreate can only
            // come from this round; the value also serves as the assertion's message, naming the
            // failing round.
            PushConnector.mPushConnector = null;
            app.onCreate();
            assertNull(value, PushConnector.mPushConnector);
        }
    }
}
