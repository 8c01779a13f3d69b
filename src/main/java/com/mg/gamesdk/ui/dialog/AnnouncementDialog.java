/*
 * Fetches an announcement from the server and shows it. Depending on the response, the dialog
 * either closes itself after a server-given number of seconds or stays up with no close icon. The
 * request is sent from initData, which BaseDialog calls during onCreate, and the response fills
 * the text view and schedules message 0 on MyHandler. MyHandler dismisses the dialog when that
 * message arrives, and onDismiss clears pending messages so a scheduled close cannot fire after a
 * manual one.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private TextView msgTv;
    private ImageView closeIv;
    /**
     * Created with the dialog object, so it posts to the Looper of the thread that constructs the
     * dialog.
     */
    private MyHandler myHandler = new MyHandler();

    public AnnouncementDialog(Context context) {
        // In landscape the height is 80% of screen height, e.g. 1080 gives 864 px; in portrait 0
        // is passed, which BaseDialog turns into wrap-content.
        super(context, ScreenUtils.isLandscape() ? (int) (ScreenUtils.getScreenHeight() * 0.8) : 0);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_announcement");
        msgTv = getView("tv_sa_msg");
        closeIv = getView("img_sa_close");
    }

    @Override
    protected void initListener() {
        setOnDismissListener(this);
        setOnClick(closeIv);
    }

    @Override
    protected void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", MGGameSDK.getInstance().gameParams.channelId);
        map.put("package_name", MGGameSDK.getInstance().gameParams.channelName);
        map.put("sdk_version", MGGameSDK.getInstance().gameParams.sdkVersion);//sdk工程的版本
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        // As in the other requests, the sign is computed after the other fields are in the map, so
        // it is not part of the content it signs.
        map.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.ANNOUNCEMENT, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean response) {
                try {
                    int time = response.jsonObj.optInt("time");
                    String reContent = response.jsonObj.optString("content");
                    // Turns the literal two-character sequences backslash-n and backslash-t from
                    // the content into real newline and tab characters.
                    reContent = reContent.replace("\\n", "\n");
                    reContent = reContent.replace("\\t", "\t");
                    msgTv.setText(reContent);

                    // With time 5 the dialog closes itself after 5000 ms; a missing or zero time
                    // (optInt gives 0) hides the close icon and makes back presses unable to
                    // cancel it.
                    if (time > 0) {
                        if (myHandler != null) {
                            myHandler.sendEmptyMessageDelayed(0, time * 1000);
                        }
                    } else {
                        closeIv.setVisibility(View.GONE);
                        setCancelable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures and errors are ignored, so the dialog keeps whatever text the layout
            // defines.
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("img_sa_close")) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (myHandler != null) {
            // removeCallbacksAndMessages(null) already clears everything, including message 0, so
            // nothing queued survives dismissal.
            myHandler.removeMessages(0);
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
