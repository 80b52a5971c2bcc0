package net.talveren.unitywebview;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity player view that CUnityPlayerActivity shows.
 */
public class CUnityPlayer extends UnityPlayer {
    public CUnityPlayer(Context context) {
        super(context);
    }
}
