// Stand-in for the outside AppLog SDK (com.bytedance.applog); only the members the project calls.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs each event it gets and keeps the event lines in {@link #EVENTS}.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    /**
     * Every event line reported so far, oldest first.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        report("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onResume(Context context) {
        report("onResume " + (context == null ? "null" : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        report("onPause " + (context == null ? "null" : context.getClass().getName()));
    }

    /**
     * Records one event line and logs it through the configured ILogger, else android.util.Log.
     */
    static void report(String line) {
        EVENTS.add(line);
        InitConfig c = config;
        if (c != null && c.logger != null) {
            c.logger.log(line, null);
        } else {
            Log.i(TAG, line);
        }
    }
}
