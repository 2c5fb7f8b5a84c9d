package com.telrirex.unity;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: plays Unity's part and no more. It starts ZeeUnityActivity with the extras Unity
 * passes, sends OnUnityMsg commands 101 and 104 as Unity's scripts do, and prints each toast and
 * each message Unity receives. The pose SDK stand-in refuses the online licence, so the activity
 * shows its licence toast and finishes; the Unity messages are still answered.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZeeUnityActivity.class)
                .putExtra("HostPkg", "com.example.game")
                .putExtra("AuthAkCode", "demo-ak")
                .putExtra("AuthSkCode", "demo-sk")
                .putExtra("AuthUri", "http://localhost/auth")
                .putExtra("AuthToken", "demo-token");
        ZeeUnityActivity activity = Robolectric.buildActivity(ZeeUnityActivity.class, intent).create().get();
        printToast("launch");

        activity.OnUnityMsg(0, "{\"cmd\":101,\"seq\":1,\"body\":{\"msg\":\"Hello from Unity\"}}");
        printToast("cmd 101");
        activity.OnUnityMsg(0, "{\"cmd\":104,\"seq\":2}");
        // sentMessages is static and never cleared here, so messages recorded earlier print too.
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("Unity receives " + message[0] + "." + message[1] + ": " + message[2]);
        }
        // Expected to print true, as the refused licence finishes the activity.
        System.out.println("activity finishing: " + activity.isFinishing());
    }

    private static void printToast(String after) {
        System.out.println("toast after " + after + ": " + ShadowToast.getTextOfLatestToast());
    }
}
