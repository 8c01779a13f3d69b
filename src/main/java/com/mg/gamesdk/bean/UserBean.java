package com.mg.gamesdk.bean;

/**
 * 当前登录用户
 */
public class UserBean {
    public String code;
    public String uid;
    public String sdkToken;
    /**
     * 是否已实名认证
     */
    public boolean auth;
    /**
     * 是否已绑定手机
     */
    public boolean phone;
}
