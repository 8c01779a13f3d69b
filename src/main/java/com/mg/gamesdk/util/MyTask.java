package com.mg.gamesdk.util;

import android.os.AsyncTask;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.bean.UserBean;
import com.mg.gamesdk.config.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 新注册用户的渠道上报（后台线程同步请求 Api.APLST）
 */
public class MyTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        GameParams gameParams = MGGameSDK.getInstance().gameParams;
        UserBean userBean = MGGameSDK.getInstance().userBean;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userBean == null ? "" : userBean.uid);
        params.put("game_id", gameParams.gameId);
        params.put("channel_id", gameParams.channelId);
        params.put("package_name", gameParams.channelName);
        params.put("package_version", gameParams.packageVersion);
        params.put("uuid", gameParams.uuid);
        params.put("device_id", gameParams.deviceImei);
        params.put("oaid", gameParams.oaid);
        params.put("time", CommonUtils.getCurrentTime());
        params.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(params)));

        Request request = new Request.Builder().url(Api.APLST).post(OkHttpUtils.formBody(params)).build();
        try (Response response = OkHttpUtils.getInstance().client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            LogUtils.e("aplst===" + body);
            return body;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
