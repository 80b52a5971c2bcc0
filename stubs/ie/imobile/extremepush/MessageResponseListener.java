/*
 * Stand-in for XtremePush's SDK, which no registry here serves: what the app hears when a push
 * message is opened.
 */
package ie.imobile.extremepush;

import android.content.Context;

import ie.imobile.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public interface MessageResponseListener {
    void messageResponseReceived(Message payload, HashMap<String, String> action,
                                 WeakReference<Context> applicationContext);
}
