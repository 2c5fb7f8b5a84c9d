/*
 * Callbacks from Camera2Helper. For each open, setRotAngle comes before onCameraOpened;
 * textureAvailable fires for each preview texture, and onPreviewFrame fires on the camera thread
 * once per frame.
 */
package com.telrirex.unity.camera2;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * Camera2Helper的回调
 */
public interface Camera2Listener {
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    void onCameraClosed();

    void onCameraError(Exception e);

    /**
     * 帧转正所需的旋转角度
     */
    void setRotAngle(int rotAngle);

    /**
     * 预览的SurfaceTexture已就绪
     */
    void textureAvailable();

    /**
     * 每一帧相机图像
     */
    void onPreviewFrame(Bitmap bitmap);
}
