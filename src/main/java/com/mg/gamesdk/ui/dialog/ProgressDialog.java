package com.mg.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.mg.gamesdk.util.ResourceUtil;

/**
 * 网络请求时的等待框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "DialogStyle"));
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
