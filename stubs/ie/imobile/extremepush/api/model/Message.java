/*
 * Stand-in for XtremePush's SDK, which no registry here serves: an opened push message.
 */
package ie.imobile.extremepush.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Message {
    /** The message's custom data, as it was sent. */
    public final HashMap<String, String> data;
    private final HashMap<String, String> actions;

    public Message(HashMap<String, String> data, HashMap<String, String> actions) {
        this.data = data;
        this.actions = actions;
    }

    public String getActionsString() {
        return new JSONObject(actions).toString();
    }

    public String toJson() {
        try {
            return new JSONObject().put("data", new JSONObject(data)).put("actions", new JSONObject(actions)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
