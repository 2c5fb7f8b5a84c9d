package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's player activity, which is not rebuilt here: it only creates the
 * Unity view that the subclass adds to its layout.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, this stub neither sets the view as content nor requests focus.
        mUnityPlayer = new UnityPlayer(this);
    }
}
