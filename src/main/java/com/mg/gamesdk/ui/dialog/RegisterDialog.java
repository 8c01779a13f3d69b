/*
 * Shows an account-registration dialog that, on opening, asks the server for a suggested username
 * and password and fills them into the two fields. Pressing register needs the agreement box
 * ticked and CommonUtils.checkFormat to pass. A username shaped like an 11-digit mobile number
 * moves the user to PhoneRegisterDialog after one second. Any other username is posted to
 * Api.REGISTER with device and game parameters and an MD5 sign. On success the result goes to
 * MGGameSDK and the caller's callback, the credentials are saved, the dialog is captured to an
 * image file and the dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.FileIOUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends BaseDialog {

    /**
     * Filled by randomAccountTask when its request succeeds and editable by the user; registerTask
     * receives their trimmed text.
     */
    private EditText usernameEt, passwordEt;
    private CheckBox checkView;
    private TextView        agreementTv;

    /**
     * Stores the callback on the inherited field so it can be passed on unchanged to LoginDialog
     * or PhoneRegisterDialog, or invoked after a successful registration.
     */
    public RegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_register");
        agreementTv = getView("tv_agreement");
        usernameEt = getView("et_register_username");
        passwordEt = getView("et_register_password");
        checkView = getView("cb_check");
    }

    @Override
    protected void initListener() {
        setOnClick(agreementTv);
        setOnClick(getView("tv_register"));
        setOnClick(getView("btn_register_register"));
    }

    @Override
    protected void initData() {
        // Unchecked on every initialisation, so the user must tick the agreement before any
        // registration request is sent.
        checkView.setChecked(false);
        agreementTv.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
        // The request is asynchronous; the fields keep their layout contents until a response
        // arrives, and stay unchanged if it fails.
        getRandomAccount();
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        // Opens LoginDialog with the same callback before dismissing this one, so the caller still
        // receives the eventual result.
        if (viewId == getViewId("tv_register")) {
            LoginDialog dialog = new LoginDialog(context, callback);
            dialog.show();
            dismiss();
        } else if (viewId == getViewId("btn_register_register")) {
            // With the box unticked nothing is validated or sent; only a toast appears.
            if (checkView.isChecked()) {
                final String usernameStr = usernameEt.getText().toString().trim();
                final String passwordStr = passwordEt.getText().toString().trim();

                // registerTask runs only when CommonUtils.checkFormat returns true for the trimmed
                // pair; otherwise the click has no further effect here.
                boolean isCheck = CommonUtils.checkFormat(usernameStr, passwordStr);
                if (isCheck) {
                    registerTask(usernameStr, passwordStr);
                }
            } else {
                ToastUtils.show("请选择用户协议");
            }

        } else if (viewId == getViewId("tv_agreement")) {
            // The intent carries no extras, so nothing about the page to show is passed from here.
            Intent intent = new Intent(context, WebViewActivity.class);
            context.startActivity(intent);
        }
    }

    private void getRandomAccount() {
        randomAccountTask();
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of the same size and writes it as a
     * PNG named by the current millisecond time. With WRITE_EXTERNAL_STORAGE granted the file goes
     * to DCIM/Camera under FileIOUtils.getExternalStoragePath(), otherwise to the app's external
     * Pictures directory. Missing directories are created first. Any exception, including a null
     * directory from getExternalFilesDir, is caught and printed, so the caller never sees a
     * failure.
     */
    private void screenShot() {
        try {// 获取当前窗口的屏幕图片
            View decorView = getWindow().getDecorView();
            Bitmap temBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temBitmap);
            decorView.draw(canvas);
            File path;

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                path = new File(FileIOUtils.getExternalStoragePath() + "/DCIM/Camera");
            } else {
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }

            // For example, a time value of 123456 and the Pictures directory give <that
            // directory>/123456.png.
            String filepath = path.getPath() + "/" + System.currentTimeMillis() + ".png";
            File file = new File(filepath);

            if (!path.exists()) {
                path.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            temBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            // 通知媒体库扫描截屏文件
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The media-scanner broadcast lets gallery apps list the new file; the toast then
            // reports its full path.
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            ToastUtils.show("截屏文件已保存至" + filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the sign as the MD5 of the game key followed by Arrays.sort(map), taken before
     * "sign" is put, so the sign covers only game_id and time. Fail and error responses change
     * nothing.
     */
    private void randomAccountTask() {
        Map<String, String> map = new HashMap<>();
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.REGISTER_PASSWORD, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                usernameEt.setText(bean.jsonObj.optString("username"));
                passwordEt.setText(bean.jsonObj.optString("password"));
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void registerTask(final String username, final String password) {
        // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For example,
        // 13000000000 matches but 12000000000 and 1300000000 do not. The anchors make find() a
        // whole-string test.
        String regex = "^1[3-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(username);
        if (m.find()) {
            ToastUtils.show("检测到手机号，请使用手机号注册方式");
            // The Handler binds to the calling thread's looper, which is the click thread. After
            // 1000 ms the phone dialog opens with the typed username and password, and this dialog
            // closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhoneRegisterDialog dialog = new PhoneRegisterDialog(context, callback, username,
                            password);
                    dialog.show();
                    dismiss();
                }
            }, 1000);
        } else {
            // Every field is put before "sign", so Arrays.sort(map) sees all of them. The sign is
            // then the MD5 of MGGameSDK's game key plus that result.
            Map<String, String> map = new HashMap<>();
            map.put("username", username);// 账号
            map.put("password", password);// 密码
            map.put("reg_type", "1");// 注册类型(1,账号注册)
            map.put("device_type", gameParams.deviceType);//设备类型
            map.put("device_id", gameParams.deviceImei);//设备唯一编号
            map.put("device_name", gameParams.deviceName);//设备名称
            map.put("device_version", gameParams.deviceVersion);//操作系统
            map.put("uuid", gameParams.uuid);//设备唯一标示
            map.put("channel_id", gameParams.channelId);
            map.put("package_name", gameParams.channelName);//渠道名称
            map.put("package_version", gameParams.packageVersion);//应用版本
            map.put("sdk_version", gameParams.sdkVersion);//sdk版本
            map.put("extra", CommonUtils.getExtraData());//扩展字段
            map.put("game_id", gameParams.gameId);
            map.put("time", CommonUtils.getCurrentTime());
            map.put("oaid", gameParams.oaid);
            map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));
            OkHttpUtils.getInstance().post(Api.REGISTER, map, new ProgressDialog(context), new NetCallback() {
                @Override
                public void onSuccess(ResponseBean bean) {
                    // Flags the bean as a registration before MGGameSDK.onLoginResult receives it.
                    // screenShot runs before dismiss, so the capture is taken while the dialog is
                    // still displayed.
                    bean.isRegister = true;
                    MGGameSDK.getInstance().onLoginResult(bean);
                    CommonUtils.saveAccountInfo(username, password);
                    callback.onSuccess(bean.data);
                    screenShot();
                    TTManager.getInstance().reportAppRegister();
                    dismiss();
                }

                @Override
                public void onFail(int code, String msg) {
                    // Failures reported by the server show the server's message; exceptions show a
                    // fixed network-error message.
                    ToastUtils.show(msg);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show("网络异常,请稍后重试");
                }
            });
        }
    }
}
