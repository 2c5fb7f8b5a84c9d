/*
 * Builds fresh detection objects so that coordinates can be changed without touching the
 * detector's own results. Only landmarks and rect are carried over, and a null landmarks array or
 * rect stays null in the copy.
 */
package com.telrirex.unity.model;

import com.zeewain.zeepose.FaceInfo;
import com.zeewain.zeepose.HandInfo;
import com.zeewain.zeepose.PoseInfo;
import com.zeewain.zeepose.base.Point;
import com.zeewain.zeepose.base.Rect;

/**
 * 检测结果的深拷贝，修改拷贝的坐标不影响原始结果
 */
public class ZeePoseWrapper {

    public static FaceInfo cloneFaceInfo(FaceInfo faceInfo) {
        FaceInfo clone = new FaceInfo();
        clone.landmarks = cloneLandmarks(faceInfo.landmarks);
        clone.rect = cloneRect(faceInfo.rect);
        return clone;
    }

    public static HandInfo cloneHandInfo(HandInfo handInfo) {
        HandInfo clone = new HandInfo();
        clone.landmarks = cloneLandmarks(handInfo.landmarks);
        clone.rect = cloneRect(handInfo.rect);
        return clone;
    }

    public static PoseInfo clonePoseInfo(PoseInfo poseInfo) {
        PoseInfo clone = new PoseInfo();
        clone.landmarks = cloneLandmarks(poseInfo.landmarks);
        clone.rect = cloneRect(poseInfo.rect);
        return clone;
    }

    private static Point[] cloneLandmarks(Point[] landmarks) {
        if (landmarks == null) {
            return null;
        }
        Point[] clone = new Point[landmarks.length];
        for (int i = 0; i < landmarks.length; i++) {
            // Each point is a new Point, so the copy shares no elements with the source; order and
            // length match.
            clone[i] = new Point(landmarks[i].x, landmarks[i].y);
        }
        return clone;
    }

    private static Rect cloneRect(Rect rect) {
        // Position and size are copied as they are; only the object is new.
        return rect == null ? null : new Rect(rect.x, rect.y, rect.width, rect.height);
    }
}
