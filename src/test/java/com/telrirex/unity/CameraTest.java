/*
 * Robolectric tests that drive the camera path as Unity does: launch, answer the permission
 * request, call UnityHelper and read the JSON status messages recorded by UnityPlayer. Cameras are
 * registered with the shadow CameraManager, and the SurfaceTexture callback is fired by hand. The
 * camera thread runs for real, so waitFor polls while idling the main looper. The last two tests
 * push one frame and check where its single white pixel lands after mapping.
 */
package com.telrirex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CameraTest {

    @Before
    public void clearMessages() {
        UnityPlayer.sentMessages.clear();
    }

    static void addCamera(String id, int width, int height) {
        // A single output size forces choosePreviewSize to pick it. Front facing with sensor 270
        // makes the preview mirrored, rotated by (270 + rotation * 90) % 360.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(width, height)).build());
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera(id, characteristics);
    }

    /** Launches the activity as Unity does, lets it lay out and answers its camera request. */
    static ZeeUnityActivity launchWithCamera(boolean granted) {
        return launchWithCamera(granted, Robolectric.buildActivity(LicensedZeeUnityActivity.class, LaunchTest.unityIntent()));
    }

    static ZeeUnityActivity launchWithCamera(boolean granted, ActivityController<? extends ZeeUnityActivity> controller) {
        ZeeUnityActivity activity = controller.setup().get();
        // Idling lets layout and the posted permission request run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered directly, with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return activity;
    }

    /** Waits for the camera thread, running the main looper, up to five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 tries of 10 ms give the five seconds. On timeout it returns without failing, and the
        // caller's next lookup fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int waitForCameraStatus(int count) throws Exception {
        waitFor(() -> UnityPlayer.sentMessages.size() >= count);
        // count is one-based: message n sits at index n - 1, and its third field carries the JSON.
        String[] sent = UnityPlayer.sentMessages.get(count - 1);
        JSONObject message = new JSONObject(sent[2]);
        // 203 marks a camera status message. Statuses seen here are 0 after the grant, 1 when
        // opened and -1 when closed or failed.
        assertEquals(203, message.getInt("cmd"));
        return message.getJSONObject("body").getInt("openCameraStatus");
    }

    @Test
    public void grantedPermissionBuildsTheCameraAndRefusalFinishes() throws Exception {
        ZeeUnityActivity activity = launchWithCamera(true);
        TextureView textureView = activity.findViewById(R.id.textureView);
        assertEquals(960, textureView.getLayoutParams().width);
        assertEquals(540, textureView.getLayoutParams().height);
        // With no camera opened yet, the first message reports status 0 and the view fills the
        // 960x540 screen.
        assertEquals(0, waitForCameraStatus(1));

        activity = launchWithCamera(false);
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unityOpensAndClosesTheCamera() throws Exception {
        addCamera("1", 640, 480);
        ZeeUnityActivity activity = launchWithCamera(true);
        TextureView textureView = activity.findViewById(R.id.textureView);
        UnityHelper.openCamera("1");
        // openCamera came first, so the open waits in openRequested until this texture callback
        // runs.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 540);
        assertEquals(1, waitForCameraStatus(2));
        // After opening, the view takes the 640x480 preview size.
        assertEquals(640, textureView.getLayoutParams().width);
        assertEquals(480, textureView.getLayoutParams().height);

        UnityHelper.closeCamera();
        assertEquals(-1, waitForCameraStatus(3));
    }

    @Test
    public void cameraFailureAndDestroyReportClosedToUnity() throws Exception {
        addCamera("1", 640, 480);
        ActivityController<LicensedZeeUnityActivity> controller = Robolectric.buildActivity(LicensedZeeUnityActivity.class, LaunchTest.unityIntent());
        ZeeUnityActivity activity = launchWithCamera(true, controller);
        TextureView textureView = activity.findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 540);
        // Id 9 was never registered, so the open fails with status -1.
        UnityHelper.openCamera("9");
        assertEquals(-1, waitForCameraStatus(2));
        // The toast can show after the status message, so it gets its own wait.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("相机异常，请重新开启相机！", ShadowToast.getTextOfLatestToast());

        UnityHelper.openCamera("1");
        assertEquals(1, waitForCameraStatus(3));
        // Destroying the activity closes the open camera and sends -1 again.
        controller.destroy();
        assertEquals(-1, waitForCameraStatus(4));
    }

    /** Opens the camera with the given preview and sends one frame with a white pixel at (x, y). */
    static ZeeUnityActivity openAndDetect(int previewWidth, int previewHeight, int x, int y) throws Exception {
        addCamera("1", previewWidth, previewHeight);
        ZeeUnityActivity activity = launchWithCamera(true);
        ((TextureView) activity.findViewById(R.id.textureView)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 540);
        UnityHelper.openCamera("1");
        assertEquals(1, waitForCameraStatus(2));
        // Single-pose detection is started before the frame and must return 0.
        assertEquals(0, activity.initSinglePose(0, 1, 1));
        // Width and height are swapped relative to the preview, as after a quarter turn; every
        // other pixel stays 0.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(previewHeight, previewWidth, android.graphics.Bitmap.Config.ARGB_8888);
        frame.setPixel(x, y, android.graphics.Color.WHITE);
        activity.onPreviewFrame(frame);
        return activity;
    }

    @Test
    public void previewLargerThanTheScreenTakesItsHeightAndOffsets() throws Exception {
        // The 1440x2560 frame has its white pixel at the top-right corner, (1439, 0).
        ZeeUnityActivity activity = openAndDetect(2560, 1440, 1440 - 1, 0);
        TextureView textureView = activity.findViewById(R.id.textureView);
        // A preview larger than the screen leaves the view and overlay at the screen's 960x540.
        assertEquals(960, textureView.getLayoutParams().width);
        assertEquals(540, textureView.getLayoutParams().height);
        assertEquals(960, activity.findViewById(R.id.overlay).getLayoutParams().width);
        // scalew 2560 / 1440; x: 1439 * scalew - xOffset 800 - 480 = 1278.2; y: 270 - (0 - yOffset 450) = 720
        assertEquals(1278, activity.getPoseInfoArray()[0].landmarks[0].x, 0);
        assertEquals(720, activity.getPoseInfoArray()[0].landmarks[0].y, 0);
    }

    @Test
    public void amlogicFramesAreScaledByTheImageWidth() throws Exception {
        // The hardware text now contains amlogic, which is what HardwareInfo.init looks for.
        ShadowBuild.setHardware("amlogic");
        // Here the frame is 480 wide and 640 tall, with the pixel at (100, 60).
        ZeeUnityActivity activity = openAndDetect(640, 480, 100, 60);
        // scalew 640 / 640; x: 100 - 320; y: 240 - 60
        assertEquals(-220, activity.getPoseInfoArray()[0].landmarks[0].x, 0);
        assertEquals(180, activity.getPoseInfoArray()[0].landmarks[0].y, 0);
    }
}
