/*
 * Robolectric tests that start ZeeUnityActivity with chosen intent extras and check what it does
 * at launch and how it answers messages from Unity. Each test builds the activity through create()
 * and then checks its files folder, the latest toast, whether it is finishing, and the messages
 * recorded in UnityPlayer.sentMessages. LicensedZeeUnityActivity overrides authZeeWainPose to
 * return true, so tests that use it get past the licence check that the plain activity fails.
 */
package com.telrirex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Extras are read as alternating key and value, so the array must have an even length, or the
     * last key reads past its end.
     */
    static Intent unityIntent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZeeUnityActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * The values reappear in the assertions on the cmd 104 answer, so changing one here means
     * changing it there too.
     */
    static final String[] AUTH = {"AuthAkCode", "ak1", "AuthSkCode", "sk1", "AuthUri", "https://auth.example/uri", "AuthToken", "token1"};

    @Before
    public void clearMessages() {
        // sentMessages is static and lives across tests, so without this, a later test could see
        // an earlier test's messages.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void launchCopiesModelsThenLicenceRefusalShowsToastAndFinishes() {
        ZeeUnityActivity activity = Robolectric.buildActivity(ZeeUnityActivity.class, unityIntent(AUTH)).create().get();

        // Each listed model must be a non-empty file in the files folder, even though the licence
        // was refused.
        for (String name : activity.zeewainPose.getModelNameLists()) {
            assertTrue(name, new File(activity.getFilesDir(), name).length() > 0);
        }
        // The licence-failure toast, compared by its exact text.
        assertEquals("在线授权失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modelsAreNotCopiedWhenUnityGivesTheirFolder() {
        // Given a models folder by Unity, the activity must copy nothing, and the licensed
        // subclass must keep running.
        ZeeUnityActivity activity = Robolectric.buildActivity(LicensedZeeUnityActivity.class,
                unityIntent("ModelsDirPath", "/elsewhere/")).create().get();

        assertEquals(0, activity.getFilesDir().list().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unityMessagesShowToastsAndAnswerAuthRequest() throws Exception {
        ZeeUnityActivity activity = Robolectric.buildActivity(LicensedZeeUnityActivity.class, unityIntent(AUTH)).create().get();

        activity.OnUnityMsg(0, "{\"cmd\":101,\"body\":{\"msg\":\"hello\"}}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.OnUnityMsg(0, "{\"cmd\":101,\"body\":{\"msg\":\"\"}}");
        // A total of one toast shows both that the licensed launch showed none and that the empty
        // msg was skipped.
        assertEquals(1, ShadowToast.shownToastCount());

        // Command 104 asks for the auth data, and the answer must echo its cmd and seq.
        activity.OnUnityMsg(0, "{\"cmd\":104,\"seq\":7}");
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("receiveObj", sent[0]);
        assertEquals("OnAndroidMsg", sent[1]);
        JSONObject answer = new JSONObject(sent[2]);
        assertEquals(104, answer.getInt("cmd"));
        assertEquals(7, answer.getInt("seq"));
        JSONObject body = answer.getJSONObject("body");
        assertEquals("ak1", body.getString("ak"));
        assertEquals("sk1", body.getString("sk"));
        // No HostPkg extra was given, so this app's own package is expected.
        assertEquals("com.telrirex.unity", body.getString("hostPkg"));
        assertEquals("https://auth.example/uri", body.getString("authUri"));
        assertEquals("token1", body.getString("token"));
    }

    @Test
    public void authRequestIsNotAnsweredWithoutAuthExtras() {
        // Only one of the four auth extras is given, and that is enough for the request to go
        // unanswered.
        ZeeUnityActivity activity = Robolectric.buildActivity(LicensedZeeUnityActivity.class,
                unityIntent("HostPkg", "com.game", "AuthAkCode", "ak1")).create().get();

        activity.OnUnityMsg(0, "{\"cmd\":104,\"seq\":7}");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
