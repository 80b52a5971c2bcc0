/*
 * Static entry points that pass Google sign-in requests to Unity's current activity. That activity
 * must be a CUnityPlayerActivity, or the cast throws ClassCastException.
 */
package com.ixledor.googlesignin;

import com.unity3d.player.UnityPlayer;

import net.talveren.unitywebview.CUnityPlayerActivity;

public class GoogleSignIn {
    public static void TriggerGoogleSignIn(GoogleSignInCallback cb, String clientId) {
        ((CUnityPlayerActivity)UnityPlayer.currentActivity).triggerGoogleSignIn(cb, clientId);
    }

    public static boolean IsSignedIn() {
        return ((CUnityPlayerActivity)UnityPlayer.currentActivity).IsSignedInWithGoogle();
    }
}
