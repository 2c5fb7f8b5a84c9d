/*
 * Caches, in a static flag, whether the build's hardware, board or manufacturer text mentions
 * amlogic.
 */
package com.telrirex.unity;

import android.os.Build;

/**
 * 硬件平台信息
 */
public class HardwareInfo {
    /**
     * Stays false until init runs, so any read before that sees false.
     */
    public static boolean AMLOGIC = false;

    public static void init() {
        AMLOGIC = (Build.HARDWARE + " " + Build.BOARD + " " + Build.MANUFACTURER).toLowerCase().contains("amlogic");
    }
}
