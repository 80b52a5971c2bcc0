/*
 * Receives a Google sign-in result as an ID token and an error string.
 */
package com.ixledor.googlesignin;

public interface GoogleSignInCallback {
    public void onSignInResult(String idToken, String error);
}
