package com.mg.gamesdk.bean;

import org.json.JSONObject;

/**
 * 服务器响应：{"code":1,"msg":"..","data":{..}}
 */
public class ResponseBean {
    public int code;
    public String msg;
    /**
     * data 的原文
     */
    public String data;
    /**
     * data 的 JSONObject，data 缺失或不是对象时为空对象
     */
    public JSONObject jsonObj;
    /**
     * 是否为新注册
     */
    public boolean isRegister;
}
