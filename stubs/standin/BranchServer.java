/*
 * Stand-in for Branch's service, which cannot be had here: it answers the session requests
 * (install, open) that Branch's SDK posts, from what they carry. A link's data is its query
 * parameters, as a long link carries them. Install it with
 * Branch.getInstance().setBranchRemoteInterface(new BranchServer()).
 */
package standin;

import android.net.Uri;

import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BranchServer extends BranchRemoteInterface {
    private final String deviceToken = UUID.randomUUID().toString();

    @Override
    public BranchResponse doRestfulGet(String url) {
        return notServed(url);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject payload) {
        if (!url.endsWith("v1/install") && !url.endsWith("v1/open")) return notServed(url);
        try {
            String link = payload.optString("android_app_link_url");
            JSONObject data = new JSONObject().put("+clicked_branch_link", !link.isEmpty());
            if (!link.isEmpty()) {
                data.put("~referring_link", link);
                String query = Uri.parse(link).getEncodedQuery();
                // Parsed here, as Uri.getQueryParameter misses names with a literal '$'.
                for (String parameter : query == null ? new String[0] : query.split("&")) {
                    String[] nameAndValue = parameter.split("=", 2);
                    data.put(Uri.decode(nameAndValue[0]), nameAndValue.length > 1 ? Uri.decode(nameAndValue[1]) : "");
                }
            }
            JSONObject session = new JSONObject()
                    .put("session_id", UUID.randomUUID().toString())
                    .put("randomized_bundle_token", deviceToken)
                    .put("randomized_device_token", deviceToken)
                    .put("link", link)
                    .put("data", data.toString());
            return new BranchResponse(session.toString(), 200);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BranchResponse notServed(String url) {
        return new BranchResponse("{\"error\":{\"message\":\"not served here: " + url + "\"}}", 404);
    }
}
