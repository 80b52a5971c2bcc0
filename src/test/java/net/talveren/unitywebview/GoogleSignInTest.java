/*
 * Tests the game's Google sign-in. The classic path starts a sign-in screen for a result, and the
 * test answers it with receiveResult and data built by GoogleSignInService. Each result is
 * recorded as "token|error", so the tests can check the token's claims, the error texts for a
 * failure and a cancel, and IsSignedIn. The one-tap path is switched on by the static
 * ONE_TAP_INTERFACE flag, which the test always resets afterwards.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.ixledor.Game;
import com.ixledor.googlesignin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.GoogleSignInService;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @Rule
    public final Game game = new Game();
    private final List<String> results = new ArrayList<>();

    /**
     * Starts the sign-in and returns the intent of the screen it opened, so the caller can answer
     * it.
     */
    private Intent triggerSignIn(CUnityPlayerActivity activity) {
        GoogleSignIn.TriggerGoogleSignIn((token, error) -> results.add(token + "|" + error), "web-client-1");
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signsIn() throws Exception {
        CUnityPlayerActivity activity = game.start(null).get();
        assertFalse(GoogleSignIn.IsSignedIn());

        Intent screen = triggerSignIn(activity);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                GoogleSignInService.signIn(activity, screen, "player@example.com"));

        // The -1 limit keeps an empty error after the bar; the token's middle part is URL-safe
        // Base64 JSON holding the claims.
        String[] tokenAndError = results.get(0).split("\\|", -1);
        JSONObject claims = new JSONObject(new String(Base64.decode(tokenAndError[0].split("\\.")[1], Base64.URL_SAFE)));
        assertEquals("web-client-1", claims.getString("aud"));
        assertEquals("player@example.com", claims.getString("email"));
        assertEquals("", tokenAndError[1]);
        assertTrue(GoogleSignIn.IsSignedIn());
    }

    @Test
    public void reportsAFailureAndACancel() {
        CUnityPlayerActivity activity = game.start(null).get();

        // A failure reports an empty token with "status code: message" (NETWORK_ERROR is 7); a
        // cancel reports both parts empty.
        shadowOf(activity).receiveResult(triggerSignIn(activity), Activity.RESULT_OK,
                GoogleSignInService.fail(CommonStatusCodes.NETWORK_ERROR, "offline"));
        shadowOf(activity).receiveResult(triggerSignIn(activity), Activity.RESULT_CANCELED, null);

        assertEquals(List.of("|7: offline", "|"), results);
    }

    @Test
    public void oneTapReportsItsErrors() throws Exception {
        CUnityPlayerActivity activity = game.start(null).get();
        // The flag is static, so the finally block resets it and later tests get the classic path
        // again.
        CUnityPlayerActivity.ONE_TAP_INTERFACE = true;
        try {
            // With the flag on, the classic trigger starts no screen and its callback never fires,
            // so it adds nothing to the results.
            activity.triggerGoogleSignIn((token, error) -> results.add("classic"), "web-client-1");
            assertNull(shadowOf(activity).getNextStartedActivityForResult());

            activity.triggerOneTapGoogleSignIn((token, error) -> results.add(token + "|" + error), "web-client-1");
            game.awaitLog("is not available on this device");
            // Answering request code 2 with an empty intent yields a second result, with an empty
            // token and a non-empty error.
            activity.onActivityResult(2, Activity.RESULT_OK, new Intent());

            assertEquals(2, results.size());
            assertTrue(results.get(0), results.get(0).matches("\\|.*is not available on this device.*"));
            assertTrue(results.get(1), results.get(1).startsWith("|") && results.get(1).length() > 1);
        } finally {
            CUnityPlayerActivity.ONE_TAP_INTERFACE = false;
        }
    }
}
