/*
 * Stand-in for Google's sign-in service (the Play services app and its server), which is not
 * rebuilt here. It answers the sign-in screen that play-services-auth starts, as the service
 * would: it signs an account in for the request that the screen's intent carries, keeps it where
 * the library keeps a signed-in account, and returns the screen's result. The ID token is an
 * unsigned JWT built from the account and the request's server client id.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignInService {
    private static final String ACCOUNT = "googleSignInAccount";
    private static final String STATUS = "googleSignInStatus";

    private GoogleSignInService() {
    }

    /** The result of the sign-in screen started with signInIntent, for the account email. */
    public static Intent signIn(Context context, Intent signInIntent, String email) throws JSONException {
        SignInConfiguration config = signInIntent.getBundleExtra("config").getParcelable("config");
        GoogleSignInOptions options = config.zba();
        String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        JSONObject claims = new JSONObject().put("aud", options.getServerClientId()).put("sub", id)
                .put("email", email).put("exp", expiry);
        String idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";

        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, idToken, email, email, null, null, null,
                expiry, id, new HashSet<>(options.getScopes()));
        // The library's own store of the signed-in account, its memory and Storage.
        zbn.zbc(context).zbe(options, account);
        return new Intent().putExtra(ACCOUNT, account).putExtra(STATUS, Status.RESULT_SUCCESS);
    }

    /** The result of a sign-in screen on which the service failed with statusCode. */
    public static Intent fail(int statusCode, String message) {
        return new Intent().putExtra(STATUS, new Status(statusCode, message));
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
