// Stand-in for the outside Hume channel SDK (com.bytedance.hume.readapk); only the members the project calls.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel written into the installed APK file as its zip comment.
 */
public class HumeSDK {

    /**
     * The zip comment of context.getApplicationInfo().sourceDir; null when there is none or the
     * file cannot be read.
     */
    public static String getChannel(Context context) {
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (path == null) {
                return null;
            }
            try (ZipFile zip = new ZipFile(path)) {
                String comment = zip.getComment();
                return comment == null || comment.isEmpty() ? null : comment;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
