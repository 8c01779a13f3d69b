/*
 * Runs the first-launch gate. It shows a blank white screen, then the privacy dialog until it has
 * been confirmed once, then a runtime permission request, and ends with CommonUtils.jumpMain.
 * Confirmation is stored under PRIVACY_OK. A denial time stored under PERMISSION_TIME stops it
 * from asking again for one hour.
 */
package com.mg.gamesdk.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.dialog.PrivacyDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：首次打开app流程页面
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void initView() {
        FrameLayout fl = new FrameLayout(this);
        fl.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(lp);
        setContentView(fl);

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Once PRIVACY_OK has been stored, later launches skip the dialog; before that, only
        // onConfirm moves the flow on.
        boolean isOK = SPUtils.getInstance().getBoolean(Constant.PRIVACY_OK);
        if (isOK) {
            requestPermission();
        } else {
            final PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setOnClickConfirmListener(new PrivacyDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    SPUtils.getInstance().put(Constant.PRIVACY_OK, true);
                    requestPermission();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void processClick(View v) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 matches the requestPermissions call below. Any denied permission stores
        // the current time, and jump runs whether or not permissions were granted.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    SPUtils.getInstance().put(Constant.PERMISSION_TIME, System.currentTimeMillis());
                }
            }
            jump();
        }
    }

    private void requestPermission() {
        // Before Android 6.0, permissions are granted at install time and there is no runtime
        // prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            jump();
            return;
        }

        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> mPermissionList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        // Only permissions not yet granted go into the request; if all are granted, the flow jumps
        // on.
        if (mPermissionList.isEmpty()) {
            jump();
        } else {
            long permissionTime = SPUtils.getInstance().getLong(Constant.PERMISSION_TIME);
            // Skips asking for one hour after a denial, since 60*60*1000 = 3,600,000 ms. For
            // example, a denial at time t followed by a launch at t+30 min jumps straight on,
            // while a launch at t+2 h asks again. A stored value of 0 or less always leads to a
            // request.
            if (permissionTime > 0 && (permissionTime + 60 * 60 * 1000) > System.currentTimeMillis()) {
                jump();
            } else {
                permissions = mPermissionList.toArray(new String[0]);//将List转为数组
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }
    }

    private void jump() {
        CommonUtils.jumpMain(PrivacyActivity.this);
    }
}
