package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mg.gamesdk.MGApplication;

public class ToastUtils {

    /**
     * 在主线程显示 Toast
     */
    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MGApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(MGApplication.getContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
