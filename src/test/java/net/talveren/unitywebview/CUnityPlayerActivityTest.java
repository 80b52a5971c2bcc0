/*
 * Tests the game's activity itself. The first test checks what starting it sets up: the tagged
 * player view holds focus, UnityPlayer.currentActivity points at the activity, and the static
 * PushConnector carries the app key, project number and icon. The second test puts a recording
 * connector in place before the start and checks that the activity forwards each lifecycle step to
 * it in order.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixledor.Game;
import com.unity3d.player.UnityPlayer;

import ie.imobile.extremepush.PushConnector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CUnityPlayerActivityTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void startsAsTheLauncherDoes() {
        CUnityPlayerActivity activity = game.start(null).get();

        // The player view is found by its UNITY_PLAYER_VIEW tag on the window's decor view.
        CUnityPlayer player = (CUnityPlayer) activity.getWindow().getDecorView()
                .findViewWithTag(CUnityPlayerActivity.UNITY_PLAYER_VIEW);
        assertTrue(player.hasFocus());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("xp-app-key", PushConnector.mPushConnector.appKey);
        assertEquals("100200300", PushConnector.mPushConnector.projectNumber);
        assertEquals("icon_small", PushConnector.mPushConnector.icon);
    }

    @Test
    public void handsItsLifecycleToThePushConnector() {
        List<String> calls = new ArrayList<>();
        // The recording connector is installed before the start, and the activity is expected to
        // use it rather than replace it.
        PushConnector.mPushConnector = new PushConnector(new PushConnector.Builder("key", "1"),
                RuntimeEnvironment.getApplication()) {
            @Override public void onStart(Activity activity) { calls.add("start"); }
            @Override public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            @Override public void onResume(Activity activity) { calls.add("resume"); }
            @Override public void onPause(Activity activity) { calls.add("pause"); }
            @Override public void onStop(Activity activity) { calls.add("stop"); }
            @Override public void onDestroy(Activity activity) { calls.add("destroy"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode);
            }
        };

        ActivityController<CUnityPlayerActivity> controller = game.start(null);
        controller.newIntent(new Intent());
        // onActivityResult is called directly, as no activity was started for a result; the
        // connector should receive the request code 7.
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        // start comes before resume because setup() drives create, start and resume in that order;
        // newIntent and the result follow.
        assertEquals(List.of("start", "resume", "newIntent", "result 7", "pause", "stop", "destroy"), calls);
    }
}
