package com.unity3d.player;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view, which is not rebuilt here: an empty view, and
 * UnitySendMessage records each message that Unity's scripts would receive, as
 * {gameObject, methodName, message}.
 */
public class UnityPlayer extends View {
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
    }
}
