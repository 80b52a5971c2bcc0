/*
 * Stand-in for Unity's player view (Unity is an engine and is not rebuilt here): a plain view
 * that takes input focus and remembers the activity it was created for, which the plugin classes
 * read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The game's activity; every plugin class reaches Android through it. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        // The player takes the game's key and touch input.
        setFocusableInTouchMode(true);
    }
}
