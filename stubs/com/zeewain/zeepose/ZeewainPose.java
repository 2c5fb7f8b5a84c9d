package com.zeewain.zeepose;

import android.graphics.Bitmap;

import com.zeewain.zeepose.base.Point;
import com.zeewain.zeepose.base.Rect;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native pose SDK, which no registry serves and whose networks would outgrow
 * every caller. It runs no network: a detector finds the box of the frame's non-black pixels,
 * with five landmarks on it (its corners and centre). People and hands are looked for in the left
 * and right halves of the frame (track ids 0 and 1), a single pose and the face in the whole
 * frame. Each init returns 0 when every file of getModelNameLists() is in the config's folder,
 * else 1; a detector that is released or was never initialised finds nothing. setAuthOnline, the
 * SDK's online licence check, always refuses.
 */
public class ZeewainPose {
    private static final String[] MODEL_NAMES = {"zeepose_detect.model", "zeepose_landmark.model"};
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public String[] getModelNameLists() {
        return MODEL_NAMES.clone();
    }

    public String getVersionInfo() {
        return "stand-in";
    }

    public int setAuthOnline(String ak, String sk, String url, String licensePath) {
        return 1;
    }

    private int load(String detector, ZwnConfig config) {
        for (String name : MODEL_NAMES) {
            if (!new File(config.modelsDir + name).isFile()) {
                return 1;
            }
        }
        loaded.add(detector);
        return 0;
    }

    public int initPose(ZwnConfig config) {
        return load("pose", config);
    }

    public int initSinglePose(ZwnConfig config) {
        return load("singlePose", config);
    }

    public int initFace(ZwnConfig config) {
        return load("face", config);
    }

    public int initHand(ZwnConfig config) {
        return load("hand", config);
    }

    public int initHolistic(ZwnConfig config) {
        return load("holistic", config);
    }

    public int initSegment(ZwnConfig config) {
        return load("segment", config);
    }

    public void releasePose() {
        loaded.remove("pose");
    }

    public void releaseSinglePose() {
        loaded.remove("singlePose");
    }

    public void releaseFace() {
        loaded.remove("face");
    }

    public void releaseHand() {
        loaded.remove("hand");
    }

    public void releaseHolistic() {
        loaded.remove("holistic");
    }

    public void releaseSegment() {
        loaded.remove("segment");
    }

    public PoseInfo[] getPoseInfo(Bitmap bitmap) {
        return getTwoPersonTrackInfo(bitmap, 0, 1);
    }

    public PoseInfo getIdPoseTrackIdInfo(Bitmap bitmap, int trackId) {
        return trackId == 0 || trackId == 1 ? pose("pose", half(bitmap, trackId)) : null;
    }

    public PoseInfo[] getTwoPersonTrackInfo(Bitmap bitmap, int leftId, int rightId) {
        return found(new PoseInfo[]{getIdPoseTrackIdInfo(bitmap, leftId), getIdPoseTrackIdInfo(bitmap, rightId)});
    }

    public PoseInfo getBestPoseTrackInfo(Bitmap bitmap) {
        PoseInfo[] poses = getPoseInfo(bitmap);
        if (poses == null) {
            return null;
        }
        PoseInfo best = poses[0];
        for (PoseInfo pose : poses) {
            if (pose.rect.width * pose.rect.height > best.rect.width * best.rect.height) {
                best = pose;
            }
        }
        return best;
    }

    public PoseInfo[] getRoiPersonTrackInfo(Bitmap bitmap, Rect roi) {
        PoseInfo pose = pose("pose", box(bitmap, roi));
        return pose == null ? null : new PoseInfo[]{pose};
    }

    public PoseInfo getSinglePoseInfo(Bitmap bitmap) {
        return pose("singlePose", whole(bitmap));
    }

    public FaceInfo[] getFaceInfo(Bitmap bitmap) {
        FaceInfo face = face("face", whole(bitmap));
        return face == null ? null : new FaceInfo[]{face};
    }

    public HandInfo[] getHandInfo(Bitmap bitmap) {
        return found(new HandInfo[]{hand("hand", half(bitmap, 0)), hand("hand", half(bitmap, 1))});
    }

    public HolisticInfo GetHolisticInfo(Bitmap bitmap) {
        PoseInfo pose = pose("holistic", whole(bitmap));
        if (pose == null) {
            return null;
        }
        return new HolisticInfo(pose, hand("holistic", half(bitmap, 0)), hand("holistic", half(bitmap, 1)),
                face("holistic", whole(bitmap)));
    }

    /** The found ones of a pair, or null when neither was found. */
    private static <T> T[] found(T[] pair) {
        if (pair[0] == null || pair[1] == null) {
            return pair[0] == null && pair[1] == null ? null : Arrays.copyOfRange(pair, pair[0] == null ? 1 : 0, pair[0] == null ? 2 : 1);
        }
        return pair;
    }

    private PoseInfo pose(String detector, Rect box) {
        if (box == null || !loaded.contains(detector)) {
            return null;
        }
        PoseInfo pose = new PoseInfo();
        pose.rect = box;
        pose.landmarks = landmarks(box);
        return pose;
    }

    private FaceInfo face(String detector, Rect box) {
        if (box == null || !loaded.contains(detector)) {
            return null;
        }
        FaceInfo face = new FaceInfo();
        face.rect = box;
        face.landmarks = landmarks(box);
        return face;
    }

    private HandInfo hand(String detector, Rect box) {
        if (box == null || !loaded.contains(detector)) {
            return null;
        }
        HandInfo hand = new HandInfo();
        hand.rect = box;
        hand.landmarks = landmarks(box);
        return hand;
    }

    private static Point[] landmarks(Rect box) {
        int right = box.x + box.width;
        int bottom = box.y + box.height;
        return new Point[]{new Point(box.x, box.y), new Point(right, box.y), new Point(box.x + box.width / 2f, box.y + box.height / 2f),
                new Point(box.x, bottom), new Point(right, bottom)};
    }

    private static Rect whole(Bitmap bitmap) {
        return box(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    private static Rect half(Bitmap bitmap, int index) {
        int middle = bitmap.getWidth() / 2;
        return box(bitmap, new Rect(index * middle, 0, index == 0 ? middle : bitmap.getWidth() - middle, bitmap.getHeight()));
    }

    /** The box of the non-black pixels inside area, or null when all of them are black. */
    private static Rect box(Bitmap bitmap, Rect area) {
        int left = Math.max(area.x, 0);
        int top = Math.max(area.y, 0);
        int width = Math.min(area.x + area.width, bitmap.getWidth()) - left;
        int height = Math.min(area.y + area.height, bitmap.getHeight()) - top;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0) {
                minX = Math.min(minX, i % width);
                maxX = Math.max(maxX, i % width);
                minY = Math.min(minY, i / width);
                maxY = Math.max(maxY, i / width);
            }
        }
        return maxX < 0 ? null : new Rect(left + minX, top + minY, maxX - minX + 1, maxY - minY + 1);
    }
}
