package com.telrirex.unity;

/**
 * Tests begin behind the online licence check, which the pose SDK stand-in always refuses.
 */
public class LicensedZeeUnityActivity extends ZeeUnityActivity {
    @Override
    public boolean authZeeWainPose(String ak, String sk, String url) {
        // Reporting success keeps the activity from finishing after launch.
        return true;
    }
}
