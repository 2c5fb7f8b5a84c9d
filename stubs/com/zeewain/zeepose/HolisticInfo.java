package com.zeewain.zeepose;

/**
 * Stand-in for the pose SDK's holistic result (see ZeewainPose): one person's pose, hands and face,
 * each null when not found.
 */
public class HolisticInfo {
    public PoseInfo poseInfo;
    public HandInfo leftHandInfo;
    public HandInfo rightHandInfo;
    public FaceInfo faceInfo;

    public HolisticInfo(PoseInfo poseInfo, HandInfo leftHandInfo, HandInfo rightHandInfo, FaceInfo faceInfo) {
        this.poseInfo = poseInfo;
        this.leftHandInfo = leftHandInfo;
        this.rightHandInfo = rightHandInfo;
        this.faceInfo = faceInfo;
    }
}
