package com.mg.gamesdk;

/**
 * 登录等接口的结果回调
 */
public interface ApiCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
