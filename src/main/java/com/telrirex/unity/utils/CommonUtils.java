/*
 * Copies named asset files into a directory, reusing one 8 KiB buffer and stopping at the first
 * failure.
 */
package com.telrirex.unity.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 将assets中的文件拷贝到目录dir（以分隔符结尾）
     */
    public static boolean copyFilesFromAssetsTo(Context context, String[] names, String dir) {
        byte[] buffer = new byte[8192];
        for (String name : names) {
            // The target path is dir plus name, so dir needs its trailing separator. An existing
            // file is truncated and overwritten.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(dir + name)) {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Log.e(TAG, "copy " + name + " failed: " + e);
                // Files copied before the failure stay on disk; an empty names array returns true.
                return false;
            }
        }
        return true;
    }
}
