/*
 * Static bridge from Unity scripts to the one activity stored by init. Every other method reads
 * that field, so init must run first.
 */
package com.telrirex.unity;

/**
 * Unity脚本调用的静态入口，转交给init传入的ZeeUnityActivity
 */
public class UnityHelper {
    private static ZeeUnityActivity activity;

    public static void init(ZeeUnityActivity zeeUnityActivity) {
        activity = zeeUnityActivity;
    }

    /**
     * 打开指定id的相机，需先获得相机权限
     */
    public static void openCamera(String cameraId) {
        // The camera calls do nothing while the activity has no camera helper. Otherwise they
        // return at once, since the helper only posts the work to its own thread.
        if (activity.camera2Helper != null) {
            activity.camera2Helper.openCamera(cameraId);
        }
    }

    public static void closeCamera() {
        if (activity.camera2Helper != null) {
            activity.camera2Helper.closeCamera();
        }
    }

    public static int initFace(int modelType, int deviceType, int threadNum) {
        return activity.initFace(modelType, deviceType, threadNum);
    }

    public static int initHand(int modelType, int deviceType, int threadNum) {
        return activity.initHand(modelType, deviceType, threadNum);
    }

    public static int initPersonPose(int modelType, int deviceType, int threadNum, boolean useBestPose) {
        return activity.initPersonPose(modelType, deviceType, threadNum, useBestPose);
    }

    public static void releaseZeePose() {
        activity.releaseZee();
    }

    public static void setTextureViewAlpha(float alpha) {
        activity.setTextureViewAlpha(alpha);
    }
}
