package com.zeewain.zeepose.base;

/**
 * Stand-in for the pose SDK's landmark point (see ZeewainPose), in pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
