package com.mg.sqsdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.ExitCallBack;
import com.mg.gamesdk.LogoutCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.LogUtils;

public class MainActivity extends AppCompatActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Close this instance if it was only brought to the front of an existing task
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			// Returning here skips all setup, so this instance never initialises the SDK or
			// creates its WebView.
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		webview = findViewById(R.id.webview);
		// JavaScript must be on both for the page and for the `javascript:` URL that delivers the
		// login result.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("mjsdkapi://login")) {
					MGGameSDK.getInstance().login(MainActivity.this, new ApiCallback() {
						@Override
						public void onSuccess(String result) {
							LogUtils.e("onSuccess==" + result);
							webview.loadUrl(
									"javascript:loginRespond('1','','" + MGGameSDK.getInstance().userBean.code + "')");
                            // 悬浮窗
                            FloatMenuManager.getInstance().showFloatMenu(MainActivity.this, 120, 120);
						}

						@Override
						public void onFailure(int code, String msg) {
						}
					});
					return true;
				}
				if (url.startsWith("mjsdkapi://logout")) {
					MGGameSDK.getInstance().logout(new LogoutCallback() {
						@Override
						public void onLogout() {
							// Reloads the current page once the SDK reports the logout is done.
							webview.reload();
						}
					});
					return true;
				}
				if (url.startsWith("mjsdkapi://role")) {
					try {
						// Values come raw from the query string. Only server_name and role_name
						// are URL-decoded, so "Hero%201" or "Hero+1" becomes "Hero 1", and a
						// missing key decodes as "".
						String server_id = URLUtil.getValueByName(url, "server_id");
						String server_name = java.net.URLDecoder.decode(URLUtil.getValueByName(url, "server_name"));
						String role_id = URLUtil.getValueByName(url, "role_id");
						String role_name = java.net.URLDecoder.decode(URLUtil.getValueByName(url, "role_name"));
						String role_level = URLUtil.getValueByName(url, "role_level");
						String update_time = URLUtil.getValueByName(url, "update_time");

						UserExtraData data = new UserExtraData();
						data.serverId = server_id;
						data.serverName = server_name;
						data.roleId = role_id;
						data.roleName = role_name;
						data.roleLevel = role_level;
						data.updateTime = update_time;

						MGGameSDK.getInstance().submitExtraData(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("mjsdkapi://pay")) {
					try {
						String server_id = URLUtil.getValueByName(url, "server_id");
						String role_id = URLUtil.getValueByName(url, "role_id");
						String role_name = java.net.URLDecoder.decode(URLUtil.getValueByName(url, "role_name"));
						String role_level = URLUtil.getValueByName(url, "role_level");
						String cp_order_num = URLUtil.getValueByName(url, "cp_order_num");
						String total_fee = URLUtil.getValueByName(url, "total_fee");
						String ext = URLUtil.getValueByName(url, "ext");
						String appstore_id = URLUtil.getValueByName(url, "appstore_id");

						PayParams data = new PayParams();
						data.serverId = server_id;
						data.roleId = role_id;
						data.roleName = role_name;
						data.roleLevel = role_level;
						data.totalFee = total_fee;
						data.ext = ext;
						data.cpOrderNum = cp_order_num;
						data.appStoreId = appstore_id;

						MGGameSDK.getInstance().pay(MainActivity.this, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Role and pay URLs do not return in their branches; they fail this check and end
				// at the final return true.
				if (url.startsWith("http") || url.startsWith("https")) {
					webview.loadUrl(url);
					return true;
				}

				return true;
			}
		});


		// Runs after the client is installed and before the first page load, so the SDK is ready
		// before the page can send any mjsdkapi URL.
		MGGameSDK.getInstance().init(this);
		MGGameSDK.getInstance().setOnLogoutCallback(new LogoutCallback() {
			@Override
			public void onLogout() {
				webview.reload();
			}
		});

		// The game id is read under the `MG_GAME_ID` key and added as the gid query value of the
		// start URL.
		String url = "https://api.gamesdk.example/jump/?gid=" + CommonUtils.getMetaData("MG_GAME_ID")
				+ "&package=android";
		webview.loadUrl(url);
	}

	@Override
	protected void onResume() {
		MGGameSDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MGGameSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; the screen closes only when the SDK calls `onExit`, which also
		// hides the floating menu.
		MGGameSDK.getInstance().exit(this, true, new ExitCallBack() {
			@Override
			public void onExit() {
                // 隐藏悬浮窗
                FloatMenuManager.getInstance().hideFloatMenu();
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Gives the SDK the permission results before the default handling runs.
		MGGameSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
