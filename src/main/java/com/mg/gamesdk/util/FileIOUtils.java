package com.mg.gamesdk.util;

import android.os.Environment;

public class FileIOUtils {

    /**
     * 外部存储根目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
