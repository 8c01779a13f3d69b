/*
 * Shows the payment page in a WebView. initData collects order and role fields from the launching
 * Intent, turns them into a string with the SDK's Arrays.sort, Base64-encodes it and posts it as
 * the form field data to Api.PAY. shouldOverrideUrlLoading routes each navigation: URLs starting
 * with one of the decoded prefixes go to the system through ACTION_VIEW, kuaijiezhifu links are
 * reposted to Api.KJZF, and http(s) links are reloaded in place with a Referer. Page script
 * reaches back through the androidPayJSPlug bridge. When the activity is destroyed after another
 * app was opened, the order's state is checked through MGGameSDK.checkPayState.
 */
package com.mg.gamesdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：多支付
 */
public class PayActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * URL of the last in-place load; it is sent as the Referer for the next http(s) navigation and
     * is empty for the first one.
     */
    private String lastUrl = "";
    private String result = "";

    private String firstPay;
    private static String decodeQ2;
    private static String decodeQ3;
    private static String decodeW2;
    /**
     * Assigned in initData before it posts the first page, so they are set by the time any
     * navigation reaches shouldOverrideUrlLoading.
     */
    private String decodeA1;
    private String decodeA2;
    private String decodeW;
    private String decodeQ;
    /**
     * Set when a link is handed to another app; onDestroy runs the pay-state check only when this
     * is true.
     */
    private boolean isClickPay = false;
    private String cp_order_num;
    private String total_fee;

    @Override
    protected void initView() {
        setContentView("activity_mg_pay");
        mWebView = (WebView) getView("wv_sp_webview");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MGJavaScriptInterface(), "androidPayJSPlug");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // All three prefix branches do the same thing: mark isClickPay, then launch
                // ACTION_VIEW. If the launch throws, the exception is caught, but isClickPay is
                // already true.
                if (url.startsWith(decodeA1) || url.startsWith(decodeA2)) {
                    try {
                        isClickPay = true;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith(decodeW)) {
                    try {
                        isClickPay = true;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith(decodeQ)) {
                    try {
                        isClickPay = true;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("kuaijiezhifu")) {  //跳转快捷支付Activity
                    kjzf(url);
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // Sends the previous URL as Referer and only then records this one. For
                    // example, loading A then B sends Referer A with B.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", lastUrl);
                    lastUrl = url;
                    mWebView.loadUrl(url, headers);
                }
                // Returns true for every URL, so a URL that matches no branch is not loaded at
                // all.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel(); // 证书无效时中止加载
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        String game_id = intent.getStringExtra("game_id");
        String package_name = intent.getStringExtra("package_name");
        String package_version = intent.getStringExtra("package_version");
        String server_id = intent.getStringExtra("server_id");
        String role_id = intent.getStringExtra("role_id");
        String role_name = intent.getStringExtra("role_name");
        String role_level = intent.getStringExtra("role_level");
        cp_order_num = intent.getStringExtra("cp_order_num");
        total_fee = intent.getStringExtra("total_fee");
        String ext = intent.getStringExtra("ext");
        String channel_id = intent.getStringExtra("union_channel");

        String encodeA1 = "YWxpcGF5czo=";
        String encodeA2 = "YWxpcGF5";
        String encodeW = "d2VpeGluOi8vd2FwL3BheT8=";
        String encodeQ = "bXFxYXBpOi8v";
        String encodeQ2 = "Y29tLnRlbmNlbnQucXFsaXRl";
        String encodeQ3 = "Y29tLnRlbmNlbnQubW9iaWxlcXE=";
        String encodeW2 = "Y29tLnRlbmNlbnQubW0=";

        decodeA1 = new String(EncodeUtils.base64Decode(encodeA1));
        decodeA2 = new String(EncodeUtils.base64Decode(encodeA2));
        decodeW = new String(EncodeUtils.base64Decode(encodeW));
        decodeQ = new String(EncodeUtils.base64Decode(encodeQ));
        decodeQ2 = new String(EncodeUtils.base64Decode(encodeQ2));
        decodeQ3 = new String(EncodeUtils.base64Decode(encodeQ3));
        decodeW2 = new String(EncodeUtils.base64Decode(encodeW2));

        // A null or empty ext becomes "", and one containing '&' is URL-encoded; other values are
        // put in unchanged.
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        } else if (ext.contains("&")) {
            ext = EncodeUtils.urlEncode(ext);
        }

        Map<String, String> mParams = new HashMap<>();
        mParams.put("uid", uid);
        mParams.put("game_id", game_id);
        mParams.put("package_name", package_name);
        mParams.put("package_version", package_version);
        mParams.put("server_id", server_id);
        mParams.put("role_id", role_id);
        mParams.put("role_name", role_name);
        mParams.put("role_level", role_level);
        mParams.put("cp_order_num", cp_order_num);
        mParams.put("total_fee", total_fee);
        mParams.put("ext", ext);
        mParams.put("sdk_version", gameParams.sdkVersion);
        mParams.put("channel_id", gameParams.channelId);

        // union_channel is added only when the Intent supplied a non-empty value.
        if (!TextUtils.isEmpty(channel_id)) {
            mParams.put("union_channel", channel_id);
        }

        // Arrays is the SDK's util class, not java.util. Its string is encoded with the platform
        // default charset, Base64-encoded and posted as the form body data=....
        String postData = Arrays.sort(mParams);
        byte[] data = postData.getBytes();
        String payData = "data=" + EncodeUtils.base64Encode2String(data);
        mWebView.postUrl(Api.PAY, payData.getBytes());
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The pay-state check needs three things: the channel gets callbacks, a payment link was
        // opened, and an order number exists. It runs before super.onDestroy.
        if (TTManager.getInstance().isCallBack() && isClickPay && !TextUtils.isEmpty(cp_order_num)) {
            LogUtils.e("pay=====" + cp_order_num);
            MGGameSDK.getInstance().checkPayState(cp_order_num, total_fee);
        }
        super.onDestroy();
    }

    /**
     * Exposed to page script as androidPayJSPlug. Bridge methods run off the UI thread, so
     * backGame posts finish to the UI thread.
     */
    final class MGJavaScriptInterface {
        MGJavaScriptInterface() {
        }

        @JavascriptInterface
        public boolean wxPay() {
            boolean flag = true;
            if (!isWeixinAvilible()) {
                ToastUtils.show("您还没有安装微信，请先安装微信客户端");
                flag = false;
            }
            return flag;
        }

        @JavascriptInterface
        public boolean qqPay() {
            return true;
        }


        @JavascriptInterface
        public void backGame() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * 保存first
     *
     * @param url 地址
     */
    private void checkFirstPay(String url) {
        // Captures the digits after &first= in the URL-decoded url. For example, "...&first=1&x=2"
        // sets firstPay to "1"; with no match firstPay is unchanged.
        String regex = "&first=(\\d+)&?(.*)";
        Matcher m = Pattern.compile(regex).matcher(EncodeUtils.urlDecode(url));
        if (m.find()) {
            firstPay = m.group(1);
        }
    }

    /**
     * 获取订单号
     *
     * @param url 地址
     */
    private void getOrderNumber(String url) {
        // Captures the digits after /pay/payResult/ in the URL-decoded url. For example,
        // ".../pay/payResult/12345/ok" sets result to "12345".
        String regex = "/pay/payResult/(\\d+)/?(.*)";
        Matcher m = Pattern.compile(regex).matcher(EncodeUtils.urlDecode(url));
        if (m.find()) {
            result = m.group(1);
        }
    }

    /**
     * 快捷支付
     *
     * @param url 支付地址
     */
    private void kjzf(String url) {
        mWebView.postUrl(Api.KJZF, ("paid=" + getPaid(url) + "&data=" + getData(url)).getBytes());
    }


    /**
     * 获取paid返回值
     */
    private String getPaid(String paid) {
        // The class [^\\&] stops the value at the next backslash or '&' or at the end of the
        // string; only the first occurrence is used, and "" is returned when none is found.
        String regex = "paid=([^\\\\&]+)";
        Matcher matcher = Pattern.compile(regex).matcher(paid);
        if (matcher.find()) {
            paid = matcher.group(1);
        } else {
            paid = "";
        }
        return paid;
    }

    private String getData(String data) {
        // Same matching rule as getPaid, applied to the data key.
        String regex = "data=([^\\\\&]+)";
        Matcher matcher = Pattern.compile(regex).matcher(data);
        if (matcher.find()) {
            data = matcher.group(1);
        } else {
            data = "";
        }
        return data;
    }

    /**
     * 判断是否安装了微信
     */
    public boolean isWeixinAvilible() {
        // Passes the package name decoded into decodeW2 to CommonUtils.getAppInfo; only a result
        // of 1 gives true.
        int mark = CommonUtils.getAppInfo(decodeW2);
        return mark == 1;
    }
}
