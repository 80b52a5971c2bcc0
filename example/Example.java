/*
 * Runs the plugin end to end under Robolectric and prints each result. It launches the game's
 * activity with a deep link and a push message attached, then calls the notification, sign-in,
 * overlay and click-area entry points in turn. Every screen the plugin opens is read back from the
 * game activity's shadow, so each step depends on the activity built first. Branch's session
 * finishes asynchronously, so awaitBranch pumps the main looper until the session holds the
 * expected link, after the launch and again after a second link arrives.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.ixledor.R;
import com.ixledor.androidnotificationshelper.AndroidNotificationsHelper;
import com.ixledor.googlesignin.GoogleSignIn;
import com.ixledor.notifications.Notifications;
import com.ixledor.webviewoverlay.WebViewOverlay;
import com.ixledor.webviewoverlay.WebViewOverlayActivity;
import com.ixledor.webviewplugin.ClickRects;

import ie.imobile.extremepush.PushConnector;

import io.branch.referral.Branch;

import net.talveren.unitywebview.CUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BranchServer;
import standin.GoogleSignInService;

/**
 * The host's part, under Robolectric: Android starts the app from its manifest as the launcher
 * does, then the game's scripts call the plugin and print what comes back. Branch is pointed at
 * its stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Branch's requests go to BranchServer instead of the network; this has to be set before
        // the activity starts, because starting it opens a Branch session.
        Branch.getInstance().setBranchRemoteInterface(new BranchServer());
        // Push data travels as a string Bundle under PushConnector.EXTRA_MESSAGE, as a tapped
        // notification brings it; the connector removes the extra after handing it over, so each
        // message is delivered once.
        Bundle push = new Bundle();
        push.putString("target", "shop");
        push.putString("value", "7");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://boom.app.link/a?$og_title=Shop&~channel=mail"))
                .putExtra(PushConnector.EXTRA_MESSAGE, push);
        // setup() drives create, start and resume, and PushConnector reads the launch intent
        // during start.
        ActivityController<CUnityPlayerActivity> controller = Robolectric.buildActivity(CUnityPlayerActivity.class, launch).setup();
        CUnityPlayerActivity game = controller.get();
        System.out.println("started " + game.getApplication().getClass().getName() + " showing "
                + game.getWindow().getDecorView().findViewWithTag(CUnityPlayerActivity.UNITY_PLAYER_VIEW));
        // Returns once Branch's latest referring link equals this URI, or after about five seconds
        // without failing.
        awaitBranch(launch.getData());

        // The callback is set after launch, yet NotificationsTest expects it to still receive the
        // launch's action, here "shop:7".
        Notifications.SetPushMessageCallback(action -> System.out.println("push action: " + action));
        System.out.println("notifications enabled: " + AndroidNotificationsHelper.areNotificationsEnabled());
        Notifications.showNotificationSettings("offers");
        // Robolectric records started activities instead of showing them, so the settings intent
        // is read back from the game's shadow.
        System.out.println("settings screen: " + shadowOf(game).getNextStartedActivity());

        // The callback gets a token and an error text; on success GoogleSignInTest expects the
        // error to be empty.
        GoogleSignIn.TriggerGoogleSignIn((token, error) ->
                System.out.println("sign-in token: " + token + " error: '" + error + "'"), "web-client-1");
        Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
        // receiveResult answers the sign-in screen's request as if the user had finished it;
        // GoogleSignInService builds the result data.
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, GoogleSignInService.signIn(game, screen, "player@example.com"));
        System.out.println("signed in: " + GoogleSignIn.IsSignedIn());

        WebViewOverlay.OpenPage("https://cdn.example/container.html?u=https://games.example/promo",
                message -> System.out.println("overlay message: " + message));
        // Robolectric does not launch the intent OpenPage started, so the overlay activity is
        // built from it here.
        WebViewOverlayActivity overlay = Robolectric.buildActivity(WebViewOverlayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = overlay.findViewById(R.id.main_overlay_webview);
        // A unity: address is taken by the overlay: it finishes and passes the text after "unity:"
        // ("buy:7") to the callback.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "unity:buy:7");

        // Areas are given in Unity coordinates, whose y axis points up, while the checked points
        // use screen y, which points down; ClickRects flips y with the screen height, so these
        // answers depend on the activity's height.
        ClickRects.registerUnityClickArea("shop", 0, 0, 200, 100);
        ClickRects.registerUnityClickArea("menu", 200, 300, 320, 400);
        for (int[] point : new int[][] {{50, 420}, {250, 120}, {250, 250}})
            System.out.println("(" + point[0] + ", " + point[1] + ") in an area: " + ClickRects.pointInsideAnyRect(point[0], point[1]));

        // branch_force_new_session makes Branch open a fresh session for a link that reaches an
        // already running activity.
        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("https://boom.app.link/b?$og_title=Bonus&~channel=sms"))
                .putExtra("branch_force_new_session", true);
        // The stub UnityPlayerActivity makes a new intent the activity's own, so the plugin reads
        // the second link from getIntent().
        controller.newIntent(second);
        awaitBranch(second.getData());
    }

    /** Runs the main looper until Branch's session holds the link, or five seconds have passed. */
    private static void awaitBranch(Uri link) throws InterruptedException {
        // 50 rounds of 100 ms give the five seconds; each idle() runs queued main-looper tasks,
        // which is where Branch's callbacks arrive.
        for (int i = 0; i < 50 && !link.toString().equals(Branch.getInstance().getLatestReferringParams().optString("~referring_link")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
