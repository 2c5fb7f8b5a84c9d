package com.zeewain.zeepose;

import com.zeewain.zeepose.base.Point;
import com.zeewain.zeepose.base.Rect;

/**
 * Stand-in for the pose SDK's hand result (see ZeewainPose): landmarks and the box around them.
 */
public class HandInfo {
    public Point[] landmarks;
    public Rect rect;
}
