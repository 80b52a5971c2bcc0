/*
 * Tests the notification side of the plugin against a started game activity. Push messages reach
 * it as launch or new intents carrying an EXTRA_MESSAGE bundle, and the tests check that the
 * registered callback gets one "target:value" action per complete message. The settings tests read
 * the intents the plugin starts from the activity's shadow, and the switch test sets
 * NotificationManager's app-wide flag.
 */
package com.ixledor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.ixledor.Game;
import com.ixledor.androidnotificationshelper.AndroidNotificationsHelper;

import ie.imobile.extremepush.PushConnector;

import net.talveren.unitywebview.CUnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public final Game game = new Game();
    private final List<String> actions = new ArrayList<>();

    @Before
    public void dropTheCallbackOfAnEarlierTest() {
        // The callback lives in static state that outlives a test, so each test starts by
        // replacing it and then setting null.
        Notifications.SetPushMessageCallback(action -> { });
        Notifications.SetPushMessageCallback(null);
    }

    private static Intent pushMessage(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new Intent(Intent.ACTION_MAIN).putExtra(PushConnector.EXTRA_MESSAGE, data);
    }

    @Test
    public void pushActionsReachTheGame() {
        // The callback is registered only after the launch, and the launch's action is still
        // expected to arrive.
        ActivityController<CUnityPlayerActivity> controller = game.start(pushMessage("target", "shop", "value", "7"));
        Notifications.SetPushMessageCallback(actions::add);
        // Registering a second time adds nothing: the list still holds one "shop:7", so a
        // delivered action is not handed over again.
        Notifications.SetPushMessageCallback(actions::add);
        assertEquals(List.of("shop:7"), actions);

        controller.newIntent(pushMessage("target", "bonus", "value", "5"));
        // A message without a value yields no action, so only "bonus:5" is added.
        controller.newIntent(pushMessage("target", "bonus"));
        assertEquals(List.of("shop:7", "bonus:5"), actions);
    }

    @Test
    public void opensTheChannelsOrTheAppsSettings() {
        CUnityPlayerActivity activity = game.start(null).get();

        // With a channel id the channel's settings screen opens, carrying the channel and the
        // package; with null the app-wide settings screen opens, without a channel extra.
        Notifications.showNotificationSettings("offers");
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("offers", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(activity.getPackageName(), channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        Notifications.showNotificationSettings(null);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.getAction());
        assertFalse(app.hasExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void answersTheAppWideSwitch() {
        CUnityPlayerActivity activity = game.start(null).get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        // areNotificationsEnabled follows NotificationManager's app-wide switch in both
        // directions.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(AndroidNotificationsHelper.areNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(AndroidNotificationsHelper.areNotificationsEnabled());
    }
}
