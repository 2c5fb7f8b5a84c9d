/*
 * Runs one Camera2 device on a private handler thread, shows its preview on a TextureView and
 * turns each YUV frame into an ARGB Bitmap for the listener. openCamera and closeCamera only post
 * work to that thread, so the device, session, reader and flags are changed there, apart from the
 * texture-destroyed callback. An open requested before the preview texture exists is remembered in
 * openRequested and carried out when the texture arrives. openCameraNow picks the size and
 * rotation and opens the device, and onOpened starts a repeating request that feeds both the
 * preview surface and the ImageReader. closeNow releases all of these.
 */
package com.telrirex.unity.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.telrirex.unity.HardwareInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2相机：预览显示在TextureView上，每一帧经ImageReader转成Bitmap交给Camera2Listener.onPreviewFrame
 */
public class Camera2Helper {
    private static final String TAG = "Camera2Helper";

    private final Camera2Listener cameraListener;
    private final Context context;
    private final TextureView textureView;
    /**
     * Size of the view that shows the preview; choosePreviewSize compares sensor sizes against its
     * area.
     */
    private final Point previewViewSize;
    /**
     * Used as a count of quarter turns, since openCameraNow multiplies it by 90.
     */
    private final int rotation;
    private String specificCameraId;

    // 所有相机操作和回调都在这个线程上
    private final HandlerThread cameraThread = new HandlerThread(TAG);
    private final Handler cameraHandler;

    private SurfaceTexture surfaceTexture;
    /**
     * Set by openCamera and cleared by closeCamera, so that a texture arriving later can start a
     * pending open.
     */
    private boolean openRequested = false;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;
    private Size previewSize;
    /**
     * Degrees by which frames are turned before onPreviewFrame. It is computed on each open from
     * the lens facing and the sensor orientation.
     */
    private int rotAngle;

    private Camera2Helper(Builder builder) {
        cameraListener = builder.cameraListener;
        context = builder.context;
        textureView = builder.textureView;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        specificCameraId = builder.specificCameraId;
        // The thread must start before its looper is read; every later post and every camera
        // callback runs on it.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        // May be null while the view has no texture yet; the listener below fills it in.
        surfaceTexture = textureView.getSurfaceTexture();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Runs on the UI thread, before the handoff to the camera thread.
                cameraListener.textureAvailable();
                cameraHandler.post(() -> {
                    // Opens only for the first texture after having none, so an open that already
                    // ran with an existing texture is not repeated.
                    boolean waiting = surfaceTexture == null;
                    surfaceTexture = surface;
                    if (openRequested && waiting) {
                        openCameraNow();
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the texture, and a later open then waits
                // for the next available callback.
                surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * 帧的宽度（旋转前）
     */
    public int getImgWidth() {
        // Returns 0 before the first open; after a close it still reports the last chosen size.
        return previewSize == null ? 0 : previewSize.getWidth();
    }

    /**
     * 帧的高度（旋转前）
     */
    public int getImgHeight() {
        return previewSize == null ? 0 : previewSize.getHeight();
    }

    /**
     * 打开指定id的相机，预览的SurfaceTexture就绪后才真正打开
     */
    public void openCamera(String cameraId) {
        // Any open device is closed first without calling onCameraClosed, so switching ids reports
        // only the new open.
        cameraHandler.post(() -> {
            closeNow();
            specificCameraId = cameraId;
            openRequested = true;
            if (surfaceTexture != null) {
                openCameraNow();
            }
        });
    }

    public void closeCamera() {
        // onCameraClosed fires only if a device was actually open, so closing twice reports once.
        cameraHandler.post(() -> {
            openRequested = false;
            if (closeNow()) {
                cameraListener.onCameraClosed();
            }
        });
    }

    public void release() {
        // quitSafely still runs the close that was just posted; posts made after it are dropped.
        closeCamera();
        cameraThread.quitSafely();
    }

    @SuppressLint("MissingPermission")
    private void openCameraNow() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // An unknown id throws IllegalArgumentException here. The RuntimeException branch
            // below turns it into a close plus onCameraError.
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(specificCameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A null map or an empty size array also throws and lands in the same catch.
            previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class));
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            boolean isMirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int sensor = sensorOrientation == null ? 0 : sensorOrientation;
            // Example: a front lens with sensor 270 and rotation 1 gives (270 + 90) % 360 = 0. A
            // back lens with sensor 90 and rotation 3 gives (90 - 270 + 360) % 360 = 180; adding
            // 360 keeps the result non-negative.
            rotAngle = isMirror ? (sensor + rotation * 90) % 360 : (sensor - rotation * 90 + 360) % 360;
            // Reported before the device opens, so the listener has the angle before the first
            // frame.
            cameraListener.setRotAngle(rotAngle);

            // Frames use the preview size. With at most two buffers, each image must be closed
            // soon after it is acquired.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(this::onImageAvailable, cameraHandler);
            // Held in a local so the callbacks report the id this open used, even if
            // specificCameraId changes later.
            String cameraId = specificCameraId;
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    // The session request is issued before onCameraOpened is called, and its
                    // configuration completes later on the camera thread.
                    startPreview(camera);
                    cameraListener.onCameraOpened(camera, cameraId, previewSize, rotAngle, isMirror);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // A disconnect is reported as a close, but only if the device was still
                    // recorded as open.
                    if (closeNow()) {
                        cameraListener.onCameraClosed();
                    }
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    closeNow();
                    cameraListener.onCameraError(new IllegalStateException("camera " + cameraId + " error " + error));
                }
            }, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "openCamera " + specificCameraId + " failed: " + e);
            closeNow();
            cameraListener.onCameraError(e);
        }
    }

    /**
     * 与预览区域面积最接近的预览尺寸
     */
    private Size choosePreviewSize(Size[] sizes) {
        // Example: a 960x540 view has area 518400, so 640x480 (307200, off by 211200) beats
        // 1280x720 (921600, off by 403200). The strict < keeps the earlier size on a tie.
        long viewArea = (long) previewViewSize.x * previewViewSize.y;
        Size best = sizes[0];
        for (Size size : sizes) {
            if (Math.abs((long) size.getWidth() * size.getHeight() - viewArea)
                    < Math.abs((long) best.getWidth() * best.getHeight() - viewArea)) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview(CameraDevice camera) {
        try {
            // Makes the texture buffers match previewSize, the same size the reader uses.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(surfaceTexture);
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(previewSurface);
            // Both targets are also listed in the session outputs below; a request may only target
            // configured outputs.
            request.addTarget(imageReader.getSurface());
            camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        // The repeating request keeps filling both surfaces until the session or
                        // device closes, with no per-capture callback.
                        session.setRepeatingRequest(request.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        cameraListener.onCameraError(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    cameraListener.onCameraError(new IllegalStateException("camera session configure failed"));
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            cameraListener.onCameraError(e);
        }
    }

    /**
     * 关闭相机，原来打开着时返回true
     */
    private boolean closeNow() {
        // Only the device decides the return value; a leftover session or reader is freed but does
        // not count as open.
        boolean wasOpen = cameraDevice != null;
        if (captureSession != null) {
            // The session goes before the device, and the reader and surface are freed only after
            // capture has stopped.
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        return wasOpen;
    }

    private void onImageAvailable(ImageReader reader) {
        // Takes the newest frame and discards older queued ones; null means nothing new is ready.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Bitmap bitmap = toBitmap(image);
        // Closed right after conversion so the reader's two buffers are free for the next frames.
        image.close();
        // AMLOGIC板子上的帧不旋转，直接使用
        if (!HardwareInfo.AMLOGIC && rotAngle != 0) {
            // Example: rotAngle 90 turns a 640x480 frame into a 480x640 Bitmap, with filtering on.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        cameraListener.onPreviewFrame(bitmap);
    }

    /**
     * YUV_420_888转ARGB
     */
    private static Bitmap toBitmap(Image image) {
        // Uses absolute get(index), so buffer positions are untouched. Plane 0 is Y, and planes 1
        // and 2 are U and V, which share plane 1's row and pixel strides.
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = yBuffer.get(row * yRowStride + col) & 0xFF;
                // Each chroma sample covers a 2x2 pixel block, so row and column are halved: row
                // 5, column 3 reads chroma row 2, column 1.
                int uvIndex = (row / 2) * uvRowStride + (col / 2) * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xFF) - 128;
                int v = (vBuffer.get(uvIndex) & 0xFF) - 128;
                // Full-range BT.601 coefficients. Example: y 128 with u and v 128, centred to 0,
                // gives grey 128, 128, 128.
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344f * u - 0.714f * v);
                int b = clamp(y + 1.772f * u);
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Truncates toward zero before clamping: 300.7 gives 255, 127.9 gives 127 and -3.2 gives
        // 0.
        return Math.max(0, Math.min(255, (int) value));
    }

    /**
     * The setters only store values and nothing is checked. build starts the camera thread and
     * needs a TextureView.
     */
    public static class Builder {
        private Camera2Listener cameraListener;
        private String specificCameraId;
        private Context context;
        private TextureView textureView;
        private Point previewViewSize;
        private int rotation;

        public Builder cameraListener(Camera2Listener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(String specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder previewOn(TextureView textureView) {
            this.textureView = textureView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Camera2Helper build() {
            return new Camera2Helper(this);
        }
    }
}
