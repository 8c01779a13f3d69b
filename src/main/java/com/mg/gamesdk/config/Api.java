/*
 * Collects every server endpoint the SDK calls. Each one is built once at class load by appending
 * a path or query to one of two base domains: one for user, account and event calls, and one for
 * payment. The static block chooses the domains by Constant.IS_DEBUG_URL, then lets the JVM system
 * properties mg.user.domain and mg.pay.domain replace them.
 */
package com.mg.gamesdk.config;

public class Api {

    /**
     * These fields and the static block come before the final URL fields on purpose. Static
     * initializers run in textual order, so the domains are settled before any concatenation reads
     * them.
     */
    private static String USER_DOMAIN = "";
    private static String PAY_DOMAIN = "";

    static {
        //正式站域名
        if (Constant.IS_DEBUG_URL) {
            // Constant.IS_DEBUG_URL is read only here, once when this class loads, so a later
            // change does not alter any URL.
            USER_DOMAIN = "https://api.sdkhost.example/";
            PAY_DOMAIN = "https://pay.sdkhost.example/";
        } else {
            USER_DOMAIN = "https://api.sdkhost.example/";
            PAY_DOMAIN = "https://pay.sdkhost.example/";
        }
        // System.getProperty returns its second argument when the property is unset, so with no
        // override the domain chosen above is kept.
        USER_DOMAIN = System.getProperty("mg.user.domain", USER_DOMAIN);
        PAY_DOMAIN = System.getProperty("mg.pay.domain", PAY_DOMAIN);
    }

    //联运快捷支付
    public static final String KJZF = PAY_DOMAIN + "?ct=kjFu&ac=makeOrder";

    //渠道监控地址
    public static final String APLST = USER_DOMAIN + "?ct=user&ac=aplst";

    //初始化
    public static final String INIT_SDK = USER_DOMAIN + "construct/init";

    //初始化图片
    public static final String GET_IMAGE = USER_DOMAIN + "construct/image";

    //游客初始化
    public static final String REGISTER_PASSWORD = USER_DOMAIN + "user/init";

    //游客账号激活
    public static final String DATA_ACTIVE = USER_DOMAIN + "user/active";

    //注册
    public static final String REGISTER = USER_DOMAIN + "user/reg";

    //手机验证码
    public static final String PHONE_LOGINCODE = USER_DOMAIN + "user/verity";

    //登录
    public static final String LOGIN = USER_DOMAIN + "user/login";

    //找回密码
    public static final String FIND_PASSWORD = USER_DOMAIN + "user/resetPwd";

    //数据上报
    public static final String ENTER_DATA = USER_DOMAIN + "user/role";

    //支付
    public static final String PAY = PAY_DOMAIN + "order/?";

    //检测用户信息
    public static final String DETECT = USER_DOMAIN + "user/detect";

    //公告
    public static final String ANNOUNCEMENT = USER_DOMAIN + "construct/announcement";

    //绑定手机验证码
    public static final String BIND_PHONE_CODE = USER_DOMAIN + "safe/verity";

    //绑定手机
    public static final String BIND_PHONE = USER_DOMAIN + "safe/bind";

    //修改密码
    public static final String CHANGE_PASSWORD = USER_DOMAIN + "safe/modifyPwd";

    //实名认证
    public static final String BIND_ID = USER_DOMAIN + "safe/realAuth";

    //退出登录
    public static final String LOGOUT = USER_DOMAIN + "safe/quit";

    //验证实名认证
    public static final String VERIFY_BIND_ID = USER_DOMAIN + "safe/isRealAuth";

    //查询是否绑定手机号
    public static final String IS_BIND_PHONE = USER_DOMAIN + "safe/isBind";

    //获取QQ群
    public static final String GET_QQ = USER_DOMAIN + "safe/qqGroup";

    //注册协议
    public static final String AGREEMENT_URL = USER_DOMAIN + "reg.html";

    //防沉迷开关
    public static final String FCMIFOPEN = USER_DOMAIN + "user/fcmIfOpen";

    //上传事件
    public static final String UPLOAD = USER_DOMAIN + "adFeedback/upload";

    //查询支付结果
    public static final String CHECK_PAY_STATE = PAY_DOMAIN + "order/adPayResultAction/?cp_order_num=";

}
