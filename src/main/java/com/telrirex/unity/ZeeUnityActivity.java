/*
 * Hosts the Unity player over a camera preview, runs pose, face, hand or holistic detection on
 * each preview frame, and converts the results into Unity coordinates. onCreate reads intent
 * settings, copies models if needed and authorizes the SDK. A one-shot layout callback sizes the
 * views to the real screen and asks for camera permission, after which the camera helper is built
 * and its callbacks feed the frame pipeline. Whichever init method Unity calls stores a mode in
 * locationEnum, which onPreviewFrame and releaseZee both switch on. Results are kept as raw,
 * Unity-space and overlay arrays that Unity reads back through getters.
 */
package com.telrirex.unity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.telrirex.unity.camera2.Camera2Helper;
import com.telrirex.unity.camera2.Camera2Listener;
import com.telrirex.unity.config.Config;
import com.telrirex.unity.model.ZeePoseWrapper;
import com.telrirex.unity.utils.CommonUtils;
import com.zeewain.zeepose.FaceInfo;
import com.zeewain.zeepose.HandInfo;
import com.zeewain.zeepose.HolisticInfo;
import com.zeewain.zeepose.PoseInfo;
import com.zeewain.zeepose.ZeewainPose;
import com.zeewain.zeepose.ZwnConfig;
import com.zeewain.zeepose.base.Rect;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * unity第三方对接api
 */
public class ZeeUnityActivity extends UnityPlayerActivity implements ViewTreeObserver.OnGlobalLayoutListener, Camera2Listener {
    private static final String TAG = "ZeeUnity";
    /**
     * Root container; onCreate adds the Unity player view to it, and in debug mode the button bar
     * is added as its last child.
     */
    private FrameLayout frameLayout;
    /**
     * Null unless the intent carried both an ak code and a token; when null, onCreate authorizes
     * with the Config defaults and cmd 104 requests from Unity get no reply.
     */
    private AuthInfo unityAuthInfo = null;

    // 账户信息
    private String hostPkg;

    /**
     * One SDK instance shared by every init, detect and release call in this activity.
     */
    public final ZeewainPose zeewainPose = new ZeewainPose();

    /**
     * Taken from the intent, or, when absent, set to the app's internal files directory after the
     * models are copied there from assets.
     */
    private String modelsDirPath;

    private TextureView textureView;
    private Overlay overlay;

    /**
     * Stays null until camera permission is granted and initCamera runs, which is why onDestroy
     * checks it.
     */
    public Camera2Helper camera2Helper;

    private final int REQUEST_CODE_PERMISSIONS = 1;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Factor from detector image pixels to preview pixels, set on the first camera open; it is 1
     * until then.
     */
    private float scalew = 1;
    /**
     * Makes the view resizing in onCameraOpened run only on the first open, so reopening the
     * camera keeps the earlier sizes, offsets and scalew.
     */
    private boolean isFirstCameraOpen = true;
    /**
     * Captured once in onCreate and handed to the camera helper.
     */
    private int rotation = 0;
    /**
     * Replaced in onCreate by the display's real metrics, which include the areas under system
     * bars.
     */
    private int screenWidth = 1920, screenHeight = 1080;
    /**
     * Half the overflow on each axis when the preview is bigger than the screen; subtracted from
     * every scaled coordinate.
     */
    private float xOffset = 0, yOffset = 0;

    /**
     * Return code of the last init, where 0 means ready; onPreviewFrame and releaseZee do nothing
     * unless it is 0, and releaseZee puts it back to -1.
     */
    private int initZeeResult = -1;

    /**
     * Detection mode recorded by the last init call; null after release.
     */
    private LocationEnum locationEnum = null;

    /**
     * Options read on every frame in PERSONPOSE mode: useBestPose takes priority over
     * trackIdArray, which takes priority over roiPersonTrackRect.
     */
    public boolean useBestPose = false;
    public int[] trackIdArray = null;
    public Rect roiPersonTrackRect = null;

    /**
     * 在线授权
     */
    public boolean authZeeWainPose(String ak, String sk, String url) {
        // The license is kept as zeewain.json in the app-specific external files directory; the
        // SDK reports success as 0.
        String licensePath = getExternalFilesDir("").getAbsolutePath() + File.separator + "zeewain.json";
        return zeewainPose.setAuthOnline(ak, sk, url, licensePath) == 0;
    }

    /**
     * 全身关键点+跟踪初始化
     */
    public int initPersonPose(int modelType, int deviceType, int threadNum, boolean useBestPose) {
        // Stored so onPreviewFrame can pick the best-person tracker over the other PERSONPOSE
        // options.
        this.useBestPose = useBestPose;
        ZwnConfig zwnConfig = new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType);
        // Each init records its result and mode; releaseZee frees only the mode recorded by the
        // last init, so the current mode has to be released before another init replaces it.
        initZeeResult = zeewainPose.initPose(zwnConfig);
        locationEnum = LocationEnum.PERSONPOSE;

        return initZeeResult;
    }


    /**
     * 单人检测关键点
     */
    public int initSinglePose(int modelType, int deviceType, int threadNum) {
        initZeeResult = zeewainPose.initSinglePose(new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType));
        locationEnum = LocationEnum.SINGLEPOSE;
        return initZeeResult;
    }

    /**
     * 单人人脸关键点检测
     */
    public int initFace(int modelType, int deviceType, int threadNum) {
        initZeeResult = zeewainPose.initFace(new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType));
        locationEnum = LocationEnum.FACE;
        return initZeeResult;
    }

    /**
     * 单手关键点检测
     */
    public int initHand(int modelType, int deviceType, int threadNum) {
        initZeeResult = zeewainPose.initHand(new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType));
        locationEnum = LocationEnum.HAND;
        return initZeeResult;
    }


    /**
     * 全息关键点检测（包含单人2d/人脸/手）
     */
    public int initHolistic(int modelType, int deviceType, int threadNum) {
        initZeeResult = zeewainPose.initHolistic(new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType));
        locationEnum = LocationEnum.HOLISTIC;
        return initZeeResult;
    }

    /**
     * 人体分割初始化
     */
    public int initSegment(int modelType, int deviceType, int threadNum) {
        // Segment mode is recorded like the others so that releaseZee can free it.
        initZeeResult = zeewainPose.initSegment(new ZwnConfig(modelsDirPath, deviceType, threadNum, modelType));
        locationEnum = LocationEnum.SEGMENT;
        return initZeeResult;
    }


    /**
     * 清除资源
     */
    public void releaseZee() {
        // Guarded on a successful init, so a second call, or a call after a failed init, does
        // nothing.
        if (initZeeResult == 0) {
            initZeeResult = -1;
            if (LocationEnum.PERSONPOSE == locationEnum) {
                zeewainPose.releasePose();
            } else if (LocationEnum.SINGLEPOSE == locationEnum) {
                zeewainPose.releaseSinglePose();
            } else if (LocationEnum.FACE == locationEnum) {
                zeewainPose.releaseFace();
            } else if (LocationEnum.HAND == locationEnum) {
                zeewainPose.releaseHand();
            } else if (LocationEnum.HOLISTIC == locationEnum) {
                zeewainPose.releaseHolistic();
            } else if (LocationEnum.SEGMENT == locationEnum) {
                zeewainPose.releaseSegment();
            }
            // With both fields reset, later frames are ignored until another init succeeds.
            locationEnum = null;
        }
    }

    /**
     * 设置TextureView透明度
     */
    public void setTextureViewAlpha(float alpha) {
        // Posted to the UI thread because views may only be changed there; the preview starts at
        // alpha 0 in onCreate, so this is how it is made visible.
        runOnUiThread(() -> {
            textureView.setAlpha(alpha);
        });
    }


    /**
     * 从unity基准分辨率往里面给值
     */
    public void initUnityScreenSize(float width, float height, String fitSide) {
        // Sets the texture-pixel to Unity-unit factor used by every transform. Example: a Unity
        // base height of 1080 on a 720-pixel-high texture with fitSide "height" gives 1.5. fitSide
        // must not be null, and any value other than "height" or "width" leaves the factor at 1.
        // It reads the texture's current layout size, so the result depends on whether the first
        // camera open has already resized the texture.
        androidU3dScale = 1.0f;
        if (fitSide.equals("height")) {
            androidU3dScale = height / textureView.getLayoutParams().height;
        }
        if (fitSide.equals("width")) {
            androidU3dScale = width / textureView.getLayoutParams().width;
        }
    }


    private void buildAkSkInfo() {
        // The host package falls back to this app's own package when the intent gives none.
        hostPkg = getIntent().getStringExtra("HostPkg");
        if (hostPkg == null || hostPkg.isEmpty()) {
            hostPkg = getPackageName();
        }
        modelsDirPath = getIntent().getStringExtra("ModelsDirPath");
        String akCode = getIntent().getStringExtra("AuthAkCode");
        String skCode = getIntent().getStringExtra("AuthSkCode");
        String authUri = getIntent().getStringExtra("AuthUri");
        String authToken = getIntent().getStringExtra("AuthToken");

        Log.i(TAG, "onCreate() ** akCode=" + akCode + ", hostPkg=" + hostPkg + ", authUri=" + authUri + ", modelsDirPath=" +modelsDirPath);

        // Auth info is built only when both the ak code and the token are present; sk and uri may
        // still be null inside it.
        if (akCode == null || akCode.isEmpty() || authToken == null || authToken.isEmpty()) {
            unityAuthInfo = null;
        } else {
            unityAuthInfo = new AuthInfo(akCode, skCode, hostPkg, authUri, authToken);
        }
    }

    /**
     * The hardware-acceleration flag is set before super.onCreate so the window has it before the
     * Unity player and the content view are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onCreate(savedInstanceState);
        // Read once here; later rotation changes are not picked up.
        rotation = getWindowManager().getDefaultDisplay().getRotation();

        // 获取ak/sk信息
        buildAkSkInfo();

        setContentView(R.layout.activity_zee_unity);

        // 未指定模型目录时从assets拷贝模型文件
        boolean isDone = false;
        // Model copy is needed only when the intent named no model directory.
        if (modelsDirPath == null || modelsDirPath.isEmpty()) {
            modelsDirPath = getFilesDir() + File.separator;
            // Copies every model name the SDK lists from assets into the internal files directory;
            // if the copy fails, the activity ends before authorization.
            isDone = CommonUtils.copyFilesFromAssetsTo(this, zeewainPose.getModelNameLists(), modelsDirPath);
            if (!isDone) {
                Log.e(TAG, "拷贝模型失败！");
                showToast("拷贝模型失败！");
                finish();
                return;
            }
        }

        // 在线授权
        if (unityAuthInfo != null) {
            // Unity-supplied keys take priority; the Config defaults are used only when the intent
            // lacked them.
            isDone = authZeeWainPose(unityAuthInfo.getAkCode(), unityAuthInfo.getSkCode(), unityAuthInfo.getAuthUri());
        } else {
            Log.e(TAG, "unityAuthInfo is null, use default config info");
            isDone = authZeeWainPose(Config.ak, Config.sk, Config.url);
        }

        // A failed authorization closes the activity before any view setup or camera request
        // happens.
        if (!isDone) {
            Log.e(TAG, "在线授权失败！");
            showToast("在线授权失败！");
            finish();
            return;
        }

        Log.i(TAG, "zeewainPose version " + zeewainPose.getVersionInfo());

        // HardwareInfo is initialized here because its AMLOGIC flag is read later in the camera
        // callback and by the debug buttons.
        HardwareInfo.init();
        UnityHelper.init(this);

        frameLayout = findViewById(R.id.fl_root);
        textureView = findViewById(R.id.textureView);
        // The preview starts invisible; setTextureViewAlpha reveals it.
        textureView.setAlpha(0.0f);

        overlay = findViewById(R.id.overlay);
        // The overlay is set up for pose drawing whatever mode Unity later picks.
        overlay.initOverlay(LocationEnum.PERSONPOSE);

        // Added after the layout's own children, so in the FrameLayout the Unity view is drawn
        // above them.
        frameLayout.addView(mUnityPlayer);

        initScreenSize();

        if (debugAndroid) {
            addDebugBtn();
        }

        mUnityPlayer.requestFocus();
        // Sizing the views and asking for the camera wait for the first global layout pass,
        // handled in onGlobalLayout.
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Builds a translucent horizontal bar whose buttons call the same UnityHelper entry points
     * Unity uses, and appends it as the frame's last child; setDebugAndroid relies on that
     * position to remove it.
     */
    private void addDebugBtn() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout.setBackgroundColor(0x66CCAA00);
        Button button = new Button(this);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(btnParams);
        button.setText("开启相机");
        button.setOnClickListener(view -> {
            // When HardwareInfo.AMLOGIC is set, camera "0" is opened, otherwise camera "1".
            if (HardwareInfo.AMLOGIC) {
                UnityHelper.openCamera("0");
            } else {
                UnityHelper.openCamera("1");
            }
        });
        linearLayout.addView(button);
        Button button2 = new Button(this);
        button2.setText("关闭相机");
        button2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button2.setOnClickListener(view -> UnityHelper.closeCamera());
        linearLayout.addView(button2);

        Button button3 = new Button(this);
        button3.setText("初始化人脸");
        button3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button3.setOnClickListener(view -> {
            UnityHelper.initFace(0, 1, 1);
        });
        linearLayout.addView(button3);

        Button button4 = new Button(this);
        button4.setText("初始化人手");
        button4.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button4.setOnClickListener(view -> {
            UnityHelper.initHand(0, 1, 1);
        });
        linearLayout.addView(button4);

        Button button5 = new Button(this);
        button5.setText("初始化骨骼");
        button5.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button5.setOnClickListener(view -> {
            UnityHelper.initPersonPose(0, 1, 1, true);
        });
        linearLayout.addView(button5);

        Button button6 = new Button(this);
        button6.setText("释放资源");
        button6.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button6.setOnClickListener(view -> {
            UnityHelper.releaseZeePose();
        });
        linearLayout.addView(button6);

        Button button7 = new Button(this);
        button7.setText("Alpha");
        button7.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button7.setOnClickListener(view -> {
            UnityHelper.setTextureViewAlpha(1.0f);
        });
        linearLayout.addView(button7);

        frameLayout.addView(linearLayout);
    }

    /**
     * 初始化屏幕大小
     */
    void initScreenSize() {
        // Real metrics cover the full physical display, including system bar areas, and these
        // become the texture and frame size in onGlobalLayout.
        DisplayMetrics outMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled; a denial, or an empty result from a cancelled
        // dialog, closes the activity.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            Log.i(TAG, "onRequestPermissionsResult() ***  *** ");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            } else {
                showToast("Permissions not granted by the user.");
                finish();
            }
        }
    }

    /**
     * Builds the helper for camera "1", previewing into textureView at its current layout size,
     * which onGlobalLayout has set to the full screen, and registers this activity for the camera
     * and frame callbacks.
     */
    private void initCamera() {
        Log.d(TAG, "textureView w:" + textureView.getLayoutParams().width + " h:" + textureView.getLayoutParams().height);
        camera2Helper = new Camera2Helper.Builder()
                .cameraListener(this)
                .specificCameraId("1")
                .context(getApplicationContext())
                .previewOn(textureView)
                .previewViewSize(new Point(textureView.getLayoutParams().width, textureView.getLayoutParams().height))
                .rotation(rotation)
                .build();

        // Status 0 is sent right after building; the open callback later sends 1, and close or
        // error send -1.
        sendCameraStatus(0);
    }

    @Override
    public void onGlobalLayout() {
        Log.d(TAG, "回调了onGlobalLayout()");
        // Removed at once so the sizing and the permission request run only for the first layout
        // pass.
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

        // The texture and the root frame are both forced to the real screen size; the texture size
        // is later the reference for centering coordinates.
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        textureView.setLayoutParams(layoutParams);

        layoutParams = frameLayout.getLayoutParams();

        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        frameLayout.setLayoutParams(layoutParams);

        // Runtime permission requests exist from API 23; the camera is built only once the result
        // arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation, boolean isMirror) {
        // Posted with runOnUiThread because it changes view sizes, which must happen on the UI
        // thread.
        runOnUiThread(() -> {
            sendCameraStatus(1);

            if (isFirstCameraOpen) {
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

                // If the preview fits the screen, the texture takes its exact size and the offsets
                // stay 0. Otherwise the width is derived from the current height, which is the
                // screen height, at the preview's aspect ratio, and the overflow is split evenly
                // into offsets. Example: screen 1920x1080 and preview 2560x1440 give width
                // 1080*2560/1440 = 1920, xOffset (2560-1920)/2 = 320 and yOffset (1440-1080)/2 =
                // 180.
                if (previewSize.getWidth() <= screenWidth && previewSize.getHeight() <= screenHeight) {
                    layoutParams.width = previewSize.getWidth();
                    layoutParams.height = previewSize.getHeight();
                } else {
                    layoutParams.width = (int) (layoutParams.height * ((float) previewSize.getWidth() / previewSize.getHeight()));
                    xOffset = (previewSize.getWidth() - layoutParams.width) / 2f;
                    yOffset = (previewSize.getHeight() - layoutParams.height) / 2f;
                }
                // Divides by the helper's image width when HardwareInfo.AMLOGIC is set and by its
                // image height otherwise; for example, a preview width of 1280 over an image
                // height of 640 gives 2.
                if (HardwareInfo.AMLOGIC) {
                    scalew = (float) previewSize.getWidth() / camera2Helper.getImgWidth();
                } else {
                    scalew = (float) previewSize.getWidth() / camera2Helper.getImgHeight();
                }
                textureView.setLayoutParams(layoutParams);

                // The overlay gets the texture's size so that overlay pixel coordinates line up
                // with the preview.
                ViewGroup.LayoutParams olayoutParams = overlay.getLayoutParams();
                olayoutParams.width = layoutParams.width;
                olayoutParams.height = layoutParams.height;
                overlay.setLayoutParams(olayoutParams);

                isFirstCameraOpen = false;
            }
        });
    }

    @Override
    public void onCameraClosed() {
        Log.i(TAG, "onCameraClosed() *** Camera Closed *** ");
        // -1 tells Unity the camera is unavailable, both for a normal close and for an error.
        sendCameraStatus(-1);
    }

    @Override
    public void onCameraError(Exception e) {
        Log.i(TAG, "onCameraError() *** Camera Error *** ");
        sendCameraStatus(-1);
        showToast("相机异常，请重新开启相机！");
    }

    @Override
    public void setRotAngle(int result) {
    }

    @Override
    public void textureAvailable() {

    }

    @Override
    protected void onDestroy() {
        // camera2Helper is still null if permission was never granted.
        if (camera2Helper != null) {
            camera2Helper.release();
        }
        releaseZee();
        // overlay is null when onCreate ended early on a copy or authorization failure.
        if (overlay != null) {
            overlay.release();
        }
        super.onDestroy();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 发送消息给Unity
     */
    public void sendMsgToUnity(String msg) {
        Log.i(TAG, "sendMsgToUnity() *** " + msg + " *** ");
        // Delivered to the Unity GameObject "receiveObj" through its OnAndroidMsg method; every
        // outgoing JSON message goes through here.
        UnityPlayer.UnitySendMessage("receiveObj", "OnAndroidMsg", msg);
    }

    /**
     * 接收Unity发过来的消息
     */
    public void OnUnityMsg(int type, String msg) {
        // Called from Unity with a JSON string holding an integer cmd; the type argument is not
        // read. Malformed JSON or a missing cmd is logged and ignored, and any other cmd value
        // does nothing.
        Log.i(TAG, "OnUnityMsg() msg=" + msg);

        try {
            JSONObject baseJson = new JSONObject(msg);
            int cmd = baseJson.getInt("cmd");

            // 101 shows the body's msg as a toast; 104 answers with the stored auth info, or is
            // only logged when none was supplied.
            if (cmd == 101) {
                handleUnityShowToast(baseJson);
            } else if (cmd == 104) {
                if (unityAuthInfo != null) {
                    handleAuthAkSk(baseJson, unityAuthInfo);
                } else {
                    Log.i(TAG, "OnUnityMsg wait for 104");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException() " + e);
        }
    }

    /**
     * Sends the request back with its own fields kept and a body of ak, sk, host package, uri and
     * token put in, replacing any body it had.
     */
    private void handleAuthAkSk(JSONObject baseJson, AuthInfo authInfo) throws JSONException {
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("ak", authInfo.getAkCode());
        bodyJson.put("sk", authInfo.getSkCode());
        bodyJson.put("hostPkg", authInfo.getHostPkg());
        bodyJson.put("authUri", authInfo.getAuthUri());
        bodyJson.put("token", authInfo.getAuthToken());

        baseJson.put("body", bodyJson);
        sendMsgToUnity(baseJson.toString());
    }

    private void handleUnityShowToast(JSONObject baseJson) throws JSONException {
        JSONObject bodyJson = baseJson.getJSONObject("body");
        String toastMsg = bodyJson.getString("msg");
        // An empty msg shows nothing; a missing body or msg throws JSONException, which OnUnityMsg
        // logs.
        if (!toastMsg.isEmpty()) {
            showToast(toastMsg);
        }
    }

    /**
     * Sends cmd 203 with a fixed seq of 1 and state of 0; openCameraStatus is 0 once the helper is
     * built, 1 when opened, and -1 when closed or failed.
     */
    private void sendCameraStatus(int openCameraStatus) {
        JSONObject baseJson = new JSONObject();
        try {
            baseJson.put("cmd", 203);
            baseJson.put("seq", 1);
            baseJson.put("state", 0);


            JSONObject bodyJson = new JSONObject();
            bodyJson.put("openCameraStatus", openCameraStatus);
            baseJson.put("body", bodyJson);

            sendMsgToUnity(baseJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSONException() " + e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back ends the whole process, not just this activity; the check runs for both the
        // key-down and the key-up event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each kind has three arrays: Org holds the SDK output, the plain array holds clones in Unity
     * coordinates, and Overlay holds clones in texture pixels for the debug overlay.
     */
    private PoseInfo[] poseInfoOrgArray;
    private PoseInfo[] poseInfoArray;
    private PoseInfo[] poseInfoOverlayArray;

    private HandInfo[] handInfoOrgArray;
    private HandInfo[] handInfoArray;
    private HandInfo[] handInfoOverlayArray;

    private FaceInfo[] faceInfoOrgArray;
    private FaceInfo[] faceInfoArray;
    private FaceInfo[] faceInfoOverlayArray;

    /**
     * Last holistic result; when it is non-null, the holistic getters have data.
     */
    private HolisticInfo holisticInfo;

    /**
     * Turns on timing logs, overlay drawing and the button bar.
     */
    private boolean debugAndroid = false;
    /**
     * Texture-pixel to Unity-unit factor set by initUnityScreenSize; 1 until then.
     */
    private float androidU3dScale = 1.0f;

    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        // Frames are dropped until an init succeeds. In PERSONPOSE mode the tracker is chosen on
        // each frame: the best person first, then one or two track ids with only the first two
        // used, then the region rectangle, and otherwise every person.
        if (initZeeResult == 0) {
            if (LocationEnum.PERSONPOSE == locationEnum) {
                if (this.useBestPose) {
                    bestPersonPoseMethod(bitmap);
                } else if (trackIdArray != null && trackIdArray.length > 0) {
                    if (trackIdArray.length == 1) {
                        poseTrackIdInfoMethod(bitmap, trackIdArray[0]);
                    } else
                        twoPersonTrackInfoMethod(bitmap, trackIdArray[0], trackIdArray[1]);
                } else if (roiPersonTrackRect != null) {
                    roiPersonTrackInfo(bitmap, roiPersonTrackRect);
                } else {
                    personPoseMethod(bitmap);
                }
            } else if (LocationEnum.SINGLEPOSE == locationEnum) {
                singlePoseMethod(bitmap);
            } else if (LocationEnum.FACE == locationEnum) {
                faceInfoMethod(bitmap);
            } else if (LocationEnum.HAND == locationEnum) {
                handInfoMethod(bitmap);
            } else if (LocationEnum.HOLISTIC == locationEnum) {
                holisticInfoMethod(bitmap);
            }
        }
    }

    /**
     * Timing is measured only for the debug log; the raw result is stored and then transformed,
     * and a null or empty result clears the transformed face arrays.
     */
    private void faceInfoMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        faceInfoOrgArray = zeewainPose.getFaceInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "face costTime:" + costTime + " ms.");
        }
        //转换成unity3d看的数据
        transformFaceInfoToUnity(faceInfoOrgArray);
    }

    /**
     * 单手关键点检测
     */
    private void handInfoMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        handInfoOrgArray = zeewainPose.getHandInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "hand costTime:" + costTime + " ms.");
        }
        //转换成unity看的坐标
        transformHandInfoToUnity(handInfoOrgArray);
    }

    /**
     * 自动选择最好一个人识别并跟踪
     */
    private void bestPersonPoseMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        PoseInfo poseInfo = zeewainPose.getBestPoseTrackInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "bestPersonPoseMethod costTime:" + costTime + " ms.");
        }
        // A single result is wrapped in a one-element array so the shared pose transform can
        // handle it; null becomes a null array, which clears the transformed pose arrays.
        poseInfoOrgArray = poseInfo == null ? null : new PoseInfo[]{poseInfo};
        //转换成unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    private void poseTrackIdInfoMethod(Bitmap bitmap, int trackId) {
        long startTime = System.currentTimeMillis();
        PoseInfo poseInfo = zeewainPose.getIdPoseTrackIdInfo(bitmap, trackId);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "poseTrackIdInfoMethod costTime:" + costTime + " ms.");
        }
        poseInfoOrgArray = poseInfo == null ? null : new PoseInfo[]{poseInfo};
        //转换成unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    private void twoPersonTrackInfoMethod(Bitmap bitmap, int trackLeftId, int trackRightId) {
        long startTime = System.currentTimeMillis();
        // The two ids are passed to the SDK as the left and the right track.
        poseInfoOrgArray = zeewainPose.getTwoPersonTrackInfo(bitmap, trackLeftId, trackRightId);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "twoPersonTrackInfoMethod costTime:" + costTime + " ms.");
        }
        //转换成unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    private void roiPersonTrackInfo(Bitmap bitmap, Rect trackRect) {
        long startTime = System.currentTimeMillis();
        poseInfoOrgArray = zeewainPose.getRoiPersonTrackInfo(bitmap, trackRect);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "roiPersonTrackInfo costTime:" + costTime + " ms.");
        }
        //转换成unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    /**
     * 获取多人的关键点信息
     */
    private void personPoseMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        // Every detected person is transformed, keeping the SDK's order.
        poseInfoOrgArray = zeewainPose.getPoseInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "personPoseMethod costTime:" + costTime + " ms.");
        }
        //转换为unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    /**
     * 单人关键点检测
     */
    private void singlePoseMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        PoseInfo poseInfo = zeewainPose.getSinglePoseInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "person pose costTime:" + costTime + " ms.");
        }
        poseInfoOrgArray = poseInfo == null ? null : new PoseInfo[]{poseInfo};
        //转换为unity看的坐标
        transformPoseToUnity(poseInfoOrgArray);
    }

    private void holisticInfoMethod(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        holisticInfo = zeewainPose.GetHolisticInfo(bitmap);
        if (debugAndroid) {
            long endTime = System.currentTimeMillis();
            long costTime = (endTime - startTime);
            Log.i(TAG, "holistic costTime:" + costTime + " ms.");
        }
        // Each part is split into the single-kind arrays and transformed on its own, so the same
        // getters serve holistic mode; a missing face or pose gives null arrays for that part.
        if (holisticInfo != null) {
            faceInfoOrgArray = holisticInfo.faceInfo == null ? null : new FaceInfo[]{holisticInfo.faceInfo};

            transformFaceInfoToUnity(faceInfoOrgArray);

            // The hand array keeps left at index 0 when both hands are present. With only one hand
            // it sits at index 0 whichever hand it is; the holistic getters tell which from holisticInfo.
            if (holisticInfo.leftHandInfo != null && holisticInfo.rightHandInfo != null) {
                handInfoOrgArray = new HandInfo[]{holisticInfo.leftHandInfo, holisticInfo.rightHandInfo};
                transformHandInfoToUnity(handInfoOrgArray);
            } else if (holisticInfo.leftHandInfo != null) {
                handInfoOrgArray = new HandInfo[]{holisticInfo.leftHandInfo};
                transformHandInfoToUnity(handInfoOrgArray);
            } else if (holisticInfo.rightHandInfo != null) {
                handInfoOrgArray = new HandInfo[]{holisticInfo.rightHandInfo};
                transformHandInfoToUnity(handInfoOrgArray);
            } else {
                // With no hand, all three hand arrays are cleared here because the transform is
                // skipped.
                handInfoOrgArray = null;
                handInfoArray = null;
                handInfoOverlayArray = null;
            }

            poseInfoOrgArray = holisticInfo.poseInfo == null ? null : new PoseInfo[]{holisticInfo.poseInfo};
            transformPoseToUnity(poseInfoOrgArray);
        } else {
            // With no result at all, every array is cleared, so every getter returns null for this
            // frame.
            clearAllData();
        }
    }

    /**
     * Public so the data can also be reset from outside; it resets all three layers of every kind
     * and the holistic result.
     */
    public void clearAllData() {
        faceInfoOrgArray = null;
        faceInfoArray = null;
        faceInfoOverlayArray = null;
        handInfoOrgArray = null;
        handInfoArray = null;
        handInfoOverlayArray = null;
        poseInfoOrgArray = null;
        poseInfoArray = null;
        poseInfoOverlayArray = null;
        holisticInfo = null;
    }

    /**
     * Each point is scaled by scalew and shifted by the offsets to get texture pixels, saved for
     * the overlay, then moved to a centered origin with y pointing up and scaled by
     * androidU3dScale. Example with scalew 2, offsets 0, a 1280x720 texture and a scale of 1:
     * point (100, 50) becomes pixels (200, 100), then Unity (200-640, 360-100) = (-440, 260).
     */
    private void transformFaceInfoToUnity(FaceInfo[] faceInfoOrgArray) {
        if (faceInfoOrgArray != null && faceInfoOrgArray.length > 0) {
            faceInfoArray = new FaceInfo[faceInfoOrgArray.length];
            faceInfoOverlayArray = new FaceInfo[faceInfoOrgArray.length];
            //循环每个对象进行坐标的修改
            for (int j = 0; j < faceInfoOrgArray.length; j++) {
                // Two clones per entry: one is edited into Unity coordinates, the other into
                // overlay pixels.
                faceInfoArray[j] = ZeePoseWrapper.cloneFaceInfo(faceInfoOrgArray[j]);
                faceInfoOverlayArray[j] = ZeePoseWrapper.cloneFaceInfo(faceInfoOrgArray[j]);
                //修改对象里面的landmarks和rect等变量
                if (faceInfoArray[j].landmarks != null) {
                    for (int i = 0; i < faceInfoArray[j].landmarks.length; i++) {
                        faceInfoArray[j].landmarks[i].x = faceInfoArray[j].landmarks[i].x * scalew - xOffset;
                        faceInfoArray[j].landmarks[i].y = faceInfoArray[j].landmarks[i].y * scalew - yOffset;
                        faceInfoOverlayArray[j].landmarks[i].x = faceInfoArray[j].landmarks[i].x;
                        faceInfoOverlayArray[j].landmarks[i].y = faceInfoArray[j].landmarks[i].y;
                        // The int casts drop fractions, so Unity values are whole units stored
                        // back into the landmark fields.
                        faceInfoArray[j].landmarks[i].x = (int) ((faceInfoArray[j].landmarks[i].x - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                        faceInfoArray[j].landmarks[i].y = (int) ((textureView.getLayoutParams().height * 0.5 - faceInfoArray[j].landmarks[i].y) * androidU3dScale);
                    }
                }
                if (faceInfoArray[j].rect != null) {
                    // startX and startY are the box's top-left in texture pixels; the overlay
                    // keeps that corner with a scaled width and height.
                    float startX = faceInfoArray[j].rect.x * scalew - xOffset;
                    float startY = faceInfoArray[j].rect.y * scalew - yOffset;
                    faceInfoOverlayArray[j].rect.x = (int) startX;
                    faceInfoOverlayArray[j].rect.y = (int) startY;
                    faceInfoOverlayArray[j].rect.width = (int) (faceInfoOverlayArray[j].rect.width * scalew);
                    faceInfoOverlayArray[j].rect.height = (int) (faceInfoOverlayArray[j].rect.height * scalew);
                    faceInfoArray[j].rect.width = (int) (faceInfoArray[j].rect.width * androidU3dScale * scalew);
                    faceInfoArray[j].rect.height = (int) (faceInfoArray[j].rect.height * androidU3dScale * scalew);
                    faceInfoArray[j].rect.x = (int) ((startX - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                    faceInfoArray[j].rect.y = (int) ((textureView.getLayoutParams().height * 0.5 - startY) * androidU3dScale);
                    // After conversion, x is the left edge and y the top edge in the centered y-up
                    // space; adding half the width and subtracting half the height moves the point
                    // to the box center. Example: left -440, top 260, width 100 and height 80 give
                    // center (-390, 220).
                    faceInfoArray[j].rect.x = faceInfoArray[j].rect.x + faceInfoArray[j].rect.width / 2;
                    faceInfoArray[j].rect.y = faceInfoArray[j].rect.y - faceInfoArray[j].rect.height / 2;
                }
            }
            if (debugAndroid) {
                // Drawing is posted to the UI thread and happens only in debug mode.
                runOnUiThread(() -> overlay.drawFacePoint(faceInfoOverlayArray));
            }
        } else {
            faceInfoArray = null;
            faceInfoOverlayArray = null;
        }
    }

    /**
     * Same conversion as for faces, applied to every hand; in holistic mode index 0 holds the left
     * hand when both hands are present.
     */
    private void transformHandInfoToUnity(HandInfo[] handInfoOrgArray) {
        if (handInfoOrgArray != null && handInfoOrgArray.length > 0) {
            handInfoArray = new HandInfo[handInfoOrgArray.length];
            handInfoOverlayArray = new HandInfo[handInfoOrgArray.length];
            //循环每个对象进行坐标的修改
            for (int j = 0; j < handInfoOrgArray.length; j++) {
                handInfoArray[j] = ZeePoseWrapper.cloneHandInfo(handInfoOrgArray[j]);
                handInfoOverlayArray[j] = ZeePoseWrapper.cloneHandInfo(handInfoOrgArray[j]);
                //修改对象里面的landmarks和rect等变量
                if (handInfoArray[j].landmarks != null) {
                    for (int i = 0; i < handInfoArray[j].landmarks.length; i++) {
                        handInfoArray[j].landmarks[i].x = handInfoArray[j].landmarks[i].x * scalew - xOffset;
                        handInfoArray[j].landmarks[i].y = handInfoArray[j].landmarks[i].y * scalew - yOffset;
                        handInfoOverlayArray[j].landmarks[i].x = handInfoArray[j].landmarks[i].x;
                        handInfoOverlayArray[j].landmarks[i].y = handInfoArray[j].landmarks[i].y;
                        handInfoArray[j].landmarks[i].x = (int) ((handInfoArray[j].landmarks[i].x - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                        handInfoArray[j].landmarks[i].y = (int) ((textureView.getLayoutParams().height * 0.5 - handInfoArray[j].landmarks[i].y) * androidU3dScale);
                    }
                }
                if (handInfoArray[j].rect != null) {
                    float startX = handInfoArray[j].rect.x * scalew - xOffset;
                    float startY = handInfoArray[j].rect.y * scalew - yOffset;
                    handInfoOverlayArray[j].rect.x = (int) startX;
                    handInfoOverlayArray[j].rect.y = (int) startY;
                    handInfoOverlayArray[j].rect.width = (int) (handInfoOverlayArray[j].rect.width * scalew);
                    handInfoOverlayArray[j].rect.height = (int) (handInfoOverlayArray[j].rect.height * scalew);

                    handInfoArray[j].rect.x = (int) ((startX - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                    handInfoArray[j].rect.y = (int) ((textureView.getLayoutParams().height * 0.5 - startY) * androidU3dScale);
                    handInfoArray[j].rect.width = (int) (handInfoArray[j].rect.width * androidU3dScale * scalew);
                    handInfoArray[j].rect.height = (int) (handInfoArray[j].rect.height * androidU3dScale * scalew);
                    // Same move to the box center as for faces; x and y are computed before the
                    // width and height here, but they use startX and startY, so the result is the
                    // same.
                    handInfoArray[j].rect.x = handInfoArray[j].rect.x + handInfoArray[j].rect.width / 2;
                    handInfoArray[j].rect.y = handInfoArray[j].rect.y - handInfoArray[j].rect.height / 2;
                }
            }
            if (debugAndroid) {
                runOnUiThread(() -> overlay.drawHandPoint(handInfoOverlayArray));
            }
        }else{
            handInfoArray=null;
            handInfoOverlayArray=null;
        }
    }

    /**
     * Same conversion as for faces, but the overlay array is allocated and filled only while
     * debugAndroid is true.
     */
    private void transformPoseToUnity(PoseInfo[] poseInfoOrgArray) {
        if (poseInfoOrgArray != null && poseInfoOrgArray.length > 0) {

            poseInfoArray = new PoseInfo[poseInfoOrgArray.length];
            if (debugAndroid) {
                poseInfoOverlayArray = new PoseInfo[poseInfoOrgArray.length];
            }
            //循环每个对象进行坐标的修改
            for (int j = 0; j < poseInfoOrgArray.length; j++) {
                poseInfoArray[j] = ZeePoseWrapper.clonePoseInfo(poseInfoOrgArray[j]);
                if (debugAndroid) {
                    poseInfoOverlayArray[j] = ZeePoseWrapper.clonePoseInfo(poseInfoOrgArray[j]);
                }
                //修改对象里面的landmarks和rect等变量
                if (poseInfoArray[j].landmarks != null) {
                    for (int i = 0; i < poseInfoArray[j].landmarks.length; i++) {
                        poseInfoArray[j].landmarks[i].x = poseInfoArray[j].landmarks[i].x * scalew - xOffset;
                        poseInfoArray[j].landmarks[i].y = poseInfoArray[j].landmarks[i].y * scalew - yOffset;
                        if (debugAndroid) {
                            poseInfoOverlayArray[j].landmarks[i].x = poseInfoArray[j].landmarks[i].x;
                            poseInfoOverlayArray[j].landmarks[i].y = poseInfoArray[j].landmarks[i].y;
                        }
                        poseInfoArray[j].landmarks[i].x = (int) ((poseInfoArray[j].landmarks[i].x - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                        poseInfoArray[j].landmarks[i].y = (int) ((textureView.getLayoutParams().height * 0.5 - poseInfoArray[j].landmarks[i].y) * androidU3dScale);
                    }
                }
                if (poseInfoArray[j].rect != null) {
                    float startX = poseInfoArray[j].rect.x * scalew - xOffset;
                    float startY = poseInfoArray[j].rect.y * scalew - yOffset;
                    if (debugAndroid) {
                        poseInfoOverlayArray[j].rect.x = (int) startX;
                        poseInfoOverlayArray[j].rect.y = (int) startY;
                        poseInfoOverlayArray[j].rect.width = (int) (poseInfoOverlayArray[j].rect.width * scalew);
                        poseInfoOverlayArray[j].rect.height = (int) (poseInfoOverlayArray[j].rect.height * scalew);
                    }
                    poseInfoArray[j].rect.x = (int) ((startX - textureView.getLayoutParams().width * 0.5) * androidU3dScale);
                    poseInfoArray[j].rect.y = (int) ((textureView.getLayoutParams().height * 0.5 - startY) * androidU3dScale);
                    poseInfoArray[j].rect.width = (int) (poseInfoArray[j].rect.width * androidU3dScale * scalew);
                    poseInfoArray[j].rect.height = (int) (poseInfoArray[j].rect.height * androidU3dScale * scalew);
                    poseInfoArray[j].rect.x = poseInfoArray[j].rect.x + poseInfoArray[j].rect.width / 2;
                    poseInfoArray[j].rect.y = poseInfoArray[j].rect.y - poseInfoArray[j].rect.height / 2;
                }
            }
            if (debugAndroid) {
                runOnUiThread(() -> overlay.drawPosePoint(poseInfoOverlayArray));
            }
        }else{
            poseInfoArray=null;
            poseInfoOverlayArray=null;
        }
    }

    /**
     * Each frame stores newly built arrays, so a caller holding an array from an earlier call
     * keeps that frame's data.
     */
    public FaceInfo[] getFaceInfoArray() {
        return faceInfoArray;
    }

    public FaceInfo[] getFaceInfoOrgArray() {
        return faceInfoOrgArray;
    }

    public HandInfo[] getHandInfoArray() {
        return handInfoArray;
    }

    public HandInfo[] getHandInfoOrgArray() {
        return handInfoOrgArray;
    }

    public PoseInfo[] getPoseInfoArray() {
        return poseInfoArray;
    }

    public float[] getZeePointArray(String enumCam) {
        return null;
    }

    public PoseInfo[] getPoseInfoOrgArray() {
        return poseInfoOrgArray;
    }

    public HolisticInfo getHolisticInfo() {
        if (holisticInfo != null) {
            // This is rebuilt from the already transformed arrays, taking the first pose and the
            // first face. The left hand, when found, is at index 0 and the right hand is last.
            PoseInfo pose = poseInfoArray == null ? null : poseInfoArray[0];
            FaceInfo face = faceInfoArray == null ? null : faceInfoArray[0];
            HandInfo leftHand = null, rightHand = null;
            if (handInfoArray != null) {
                // With one hand, index 0 and the last index are the same entry, so the raw left
                // and right flags decide which slot receives it.
                leftHand = holisticInfo.leftHandInfo != null ? handInfoArray[0] : null;
                rightHand = holisticInfo.rightHandInfo != null ? handInfoArray[handInfoArray.length - 1] : null;
            }
            // A new HolisticInfo is built on each call from the current arrays.
            return new HolisticInfo(pose, leftHand, rightHand, face);
        } else {
            return null;
        }
    }

    /**
     * Same assembly as getHolisticInfo, but from the Org arrays, so the coordinates are the
     * detector's own.
     */
    public HolisticInfo getHolisticInfoOrg() {
        if (holisticInfo != null) {
            PoseInfo pose = poseInfoOrgArray == null ? null : poseInfoOrgArray[0];
            FaceInfo face = faceInfoOrgArray == null ? null : faceInfoOrgArray[0];
            HandInfo leftHand = null, rightHand = null;
            if (handInfoOrgArray != null) {
                leftHand = holisticInfo.leftHandInfo != null ? handInfoOrgArray[0] : null;
                rightHand = holisticInfo.rightHandInfo != null ? handInfoOrgArray[handInfoOrgArray.length - 1] : null;
            }
            return new HolisticInfo(pose, leftHand, rightHand, face);
        } else {
            return null;
        }
    }

    /**
     * 开启或关闭调试模式
     */
    public void setDebugAndroid(boolean debugAndroid) {
        // The bar is removed only when it is a LinearLayout at index 3 of exactly four children,
        // and added only when exactly three children are present, so repeated calls do not stack
        // or remove other views.
        this.debugAndroid = debugAndroid;
        if (!debugAndroid) {
            if (frameLayout.getChildCount() == 4) {
                if (frameLayout.getChildAt(3) instanceof LinearLayout) {
                    frameLayout.removeViewAt(3);
                }
            }
        } else {
            if (frameLayout.getChildCount() == 3) {
                addDebugBtn();
            }
        }
    }
}
