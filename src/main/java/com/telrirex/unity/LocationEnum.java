/*
 * Lists the detection modes; Overlay derives its paint colour from each constant's ordinal.
 */
package com.telrirex.unity;

/**
 * 当前初始化的检测类型
 */
public enum LocationEnum {
    PERSONPOSE, SINGLEPOSE, FACE, HAND, HOLISTIC, SEGMENT
}
