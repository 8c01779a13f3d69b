/*
 * Demo screen that drives the `MGGameSDK` singleton through buttons for init, login, role upload,
 * pay, logout, exit and opening the web page. Three fields carry state between the handlers.
 * `isInit` is set once by the init button. `isLogin` is set by login success and cleared by either
 * logout callback. The counter `roleLevel` is shared by upload and pay. Login, upload, pay and
 * logout show a toast and stop until init has run, and upload, pay and logout also need a login.
 * Every lifecycle callback calls super first and then forwards to the SDK.
 */
package com.mg.sqsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.LogoutCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.SdkExitCallBack;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;

public class DemoActivity extends AppCompatActivity {

	/**
	 * Held so the anonymous listeners and callbacks can pass the Activity, since `this` inside
	 * them is the listener.
	 */
	private Activity mActivity;
	/**
	 * Set before the SDK init call, so any later tap returns early and init and the logout
	 * callback are registered only once.
	 */
	private boolean isInit = false;
	private boolean isLogin = false;
	/**
	 * Starts at 1 and is pre-incremented by both upload and pay, so the first submission sends
	 * "2"; an upload then a pay send "2" and "3".
	 */
	private int roleLevel = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);

		mActivity = this;

		findViewById(R.id.btn_init).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInit) return;
				isInit = true;

				MGGameSDK.getInstance().init(mActivity);
				// Registered here so a logout started by the SDK itself also clears `isLogin`, not
				// only the logout button.
				MGGameSDK.getInstance().setOnLogoutCallback(new LogoutCallback() {
					@Override
					public void onLogout() {
						isLogin = false;
					}
				});
			}
		});

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! isInit) {toast("请先初始化"); return;}
				// An earlier success makes repeat taps do nothing until a logout clears the flag.
				if (isLogin) return;

				MGGameSDK.getInstance().login(mActivity, new ApiCallback() {
					@Override
					public void onFailure(int code, String msg) {
					}

					@Override
					public void onSuccess(String result) {
						// Only success sets the flag; a failure leaves it false, so the login
						// button can be tapped again.
						isLogin = true;
					}
				});
			}
		});

		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! isInit) {toast("请先初始化"); return; }
				if (! isLogin) {toast("请先初登录"); return; }

				roleLevel++;

				UserExtraData data = new UserExtraData();
				data.serverId = "1";
				data.serverName = "测试一服";
				data.roleId = "123";
				data.roleName = "测试123";
				data.roleLevel = String.valueOf(roleLevel);
				// Current time in epoch milliseconds, as a decimal string.
				data.updateTime = String.valueOf(System.currentTimeMillis());

				MGGameSDK.getInstance().submitExtraData(data);
			}
		});

		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! isInit) {toast("请先初始化"); return; }
				if (! isLogin) {toast("请先初登录"); return; }

				roleLevel++;

				PayParams data = new PayParams();
				data.serverId = "1";
				data.serverName = "测试一服";
				data.roleId = "123";
				data.roleName = "测试123";
				data.roleLevel = String.valueOf(roleLevel);
				// The fee sent is the string "1".
				data.totalFee = String.valueOf(1);
				data.ext = "测试ext";
				// Current epoch milliseconds used as the order number, so each tap sends a new one
				// unless two taps fall in the same millisecond.
				data.cpOrderNum = String.valueOf(System.currentTimeMillis());

				MGGameSDK.getInstance().pay(mActivity, data);
			}
		});

		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! isInit) {toast("请先初始化"); return; }
				if (! isLogin) {toast("请先初登录"); return; }
				
				// Passes its own callback, so this logout clears `isLogin` through it.
				MGGameSDK.getInstance().logout(new LogoutCallback() {
					@Override
					public void onLogout() {
						isLogin = false;
					}
				});
			}
		});

		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SDK decides whether to quit; only callback type 1 closes the screen, and any
				// other type leaves the app running.
				MGGameSDK.getInstance().sdkExit(mActivity, new SdkExitCallBack() {
					@Override
					public void onSdkExit(int type, String msg) {
						// 退出游戏
						if (type == 1) {
							finish();
							// Runs after `finish()`, ending the whole process rather than just
							// this Activity.
							System.exit(0);
						}
					}
				});
			}
		});

		findViewById(R.id.btn_H5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the WebView screen; the SDK state of this screen is not passed to it.
				startActivity(new Intent(mActivity, MainActivity.class));
			}
		});

	}

	/**
	 * Short toast on this Activity, used for the init and login guard messages.
	 */
	private void toast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	// 此方法为监听横竖屏切换需要
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MGGameSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MGGameSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MGGameSDK.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MGGameSDK.getInstance().onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MGGameSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MGGameSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MGGameSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MGGameSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MGGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Forwarded after super, so the SDK sees the results of permission requests it started.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 权限请求后结果通知
		MGGameSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	/**
	 * Does not call super, so back never closes the screen by itself; it leaves only when the SDK
	 * exit callback reports type 1.
	 */
	@Override
	public void onBackPressed() {
		// SDK退出
		MGGameSDK.getInstance().sdkExit(mActivity, new SdkExitCallBack() {
			@Override
			public void onSdkExit(int type, String msg) {
				// 退出游戏
				if (type == 1) {
					finish();
					System.exit(0);
				}
			}
		});
	}
}
