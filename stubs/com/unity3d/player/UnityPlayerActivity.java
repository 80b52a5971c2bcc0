/*
 * Stand-in for Unity's player activity (Unity is an engine and is not rebuilt here): the field
 * that holds the player view, and a new intent made the activity's own, as Unity's does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
