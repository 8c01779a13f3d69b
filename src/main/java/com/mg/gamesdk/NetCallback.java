package com.mg.gamesdk;

import com.mg.gamesdk.bean.ResponseBean;

/**
 * 网络请求回调，均在主线程执行
 */
public interface NetCallback<T extends ResponseBean> {
    /**
     * code 为 Constant.SUCCESS
     */
    void onSuccess(T bean);

    /**
     * 服务器返回其他 code
     */
    void onFail(int code, String msg);

    /**
     * 无响应、IO 错误或 JSON 解析失败
     */
    void onError(Exception e);
}
