package com.zeewain.zeepose;

/**
 * Stand-in for the pose SDK's detector settings (see ZeewainPose); modelsDir ends with a separator.
 */
public class ZwnConfig {
    public String modelsDir;
    public int deviceType;
    public int threadNum;
    public int modelType;

    public ZwnConfig(String modelsDir, int deviceType, int threadNum, int modelType) {
        this.modelsDir = modelsDir;
        this.deviceType = deviceType;
        this.threadNum = threadNum;
        this.modelType = modelType;
    }
}
