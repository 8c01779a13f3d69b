package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.dialog.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：post 表单、get 查询参数、postJson JSON 请求体；回调在主线程
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpUtils instance;
    final OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void post(String url, Map<String, String> params, NetCallback<ResponseBean> callback) {
        post(url, params, null, callback);
    }

    public void post(String url, Map<String, String> params, ProgressDialog dialog, NetCallback<ResponseBean> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(null, callback, null, new IOException("bad url: " + url));
            return;
        }
        request(new Request.Builder().url(httpUrl).post(formBody(params)).build(), dialog, callback);
    }

    public void get(String url, Map<String, String> params, ProgressDialog dialog, NetCallback<ResponseBean> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(null, callback, null, new IOException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        request(new Request.Builder().url(builder.build()).get().build(), dialog, callback);
    }

    public void postJson(String url, String json, NetCallback<ResponseBean> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(null, callback, null, new IOException("bad url: " + url));
            return;
        }
        request(new Request.Builder().url(httpUrl).post(RequestBody.create(JSON, json == null ? "" : json)).build(), null, callback);
    }

    /**
     * 表单请求体，null 值按 "" 发送
     */
    static FormBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 解析 {"code":1,"msg":"..","data":{..}}
     */
    static ResponseBean parse(String body) throws JSONException {
        JSONObject obj = new JSONObject(body);
        ResponseBean bean = new ResponseBean();
        bean.code = obj.optInt("code");
        bean.msg = obj.optString("msg");
        Object data = obj.opt("data");
        bean.data = data == null || data == JSONObject.NULL ? "" : data.toString();
        bean.jsonObj = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        return bean;
    }

    private void request(Request request, final ProgressDialog dialog, final NetCallback<ResponseBean> callback) {
        if (dialog != null) {
            runOnMain(dialog::show);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(dialog, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    LogUtils.e(call.request().url() + " => " + body);
                    deliver(dialog, callback, parse(body), null);
                } catch (IOException | JSONException e) {
                    deliver(dialog, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final ProgressDialog dialog, final NetCallback<ResponseBean> callback,
                         final ResponseBean bean, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (callback == null) {
                return;
            }
            if (bean == null) {
                callback.onError(e);
            } else if (bean.code == Constant.SUCCESS) {
                callback.onSuccess(bean);
            } else {
                callback.onFail(bean.code, bean.msg);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
