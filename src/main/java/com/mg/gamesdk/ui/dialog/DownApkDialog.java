/*
 * Drives a forced app update. It fetches the remote file size to show in the title, downloads the
 * package when the user asks and passes the finished file to the system installer; the other
 * choice exits the app. Every DownloadUtils callback is reposted to the main looper through
 * mDelivery before it touches views or flags. isDownloading and isDownloaded move from idle to
 * downloading to downloaded, and a failure returns to idle. The dialog cannot be cancelled, so the
 * user must update or exit.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mg.gamesdk.util.DownloadUtils;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 版本更新
 */
public class DownApkDialog extends BaseDialog {

    private TextView titleTv;
    private String url;
    private ProgressBar progressBar;
    /**
     * Set only after a successful download. A later update click reuses it to install without
     * downloading again.
     */
    private File fileCache;
    private boolean isDownloaded = false, isDownloading = false;
    /**
     * Main-looper handler created in initData. Every download and file-size callback posts through
     * it.
     */
    private Handler mDelivery;

    public DownApkDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_down_apk");

        progressBar = getView("pb_sda_progress");
        titleTv = getView("tv_sda_title");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sda_exit"));
        setOnClick(getView("tv_sda_update"));
    }

    @Override
    protected void initData() {
        progressBar.setMax(100);
        // With cancellation off, neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        mDelivery = new Handler(Looper.getMainLooper());

        //获取文件大小
        DownloadUtils.getInstance().getFileSize(url, new DownloadUtils.onGetFileSizeListener() {
            @Override
            public void onGetFileSize(final int size) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        // The byte count is divided by 1,048,576, formatted to two decimals and
                        // parsed back to a double. For example, 15,728,640 bytes gives "15.00",
                        // shown as 15.0. Locale.US keeps '.' as the decimal separator so that
                        // Double.valueOf can parse the text.
                        double fileSize = Double.valueOf(df.format(size / (1024 * 1024.0)));
                        titleTv.setText("检测到新版本需要更新,大约" + fileSize + "M");
                    }
                });

            }
        });
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == getViewId("tv_sda_exit")) {//退出游戏
            // Finishes the host activity and then ends the process. The context must be an
            // Activity, or the cast throws ClassCastException.
            dismiss();
            ((Activity) context).finish();
            System.exit(0);

        } else if (viewId == getViewId("tv_sda_update")) {
            // Clicks are refused while a download runs, so a second parallel download cannot
            // start.
            if (isDownloading) {
                ToastUtils.show("正在下载中,请稍等");
            } else {
                if (isDownloaded) {
                    installApk(fileCache);
                } else {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.show("当前网络不可用");
                    } else if (!NetworkUtils.isWifiConnected()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage("当前网络未连接WIFI,是否继续下载?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        downApk();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .create();
                        alertDialog.show();
                    } else {
                        downApk();
                    }
                }
            }
        }
    }

    /**
     * 下载APK
     */
    private void downApk() {
        // Set before the download starts so repeated clicks are refused. Only the success or
        // failure callback clears it.
        isDownloading = true;
        progressBar.setVisibility(View.VISIBLE);
        DownloadUtils.getInstance().downApk(context, url, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloaded = true;
                        isDownloading = false;
                        fileCache = file;
                        // Installs immediately. If the installer is dismissed, the next update
                        // click installs from fileCache.
                        installApk(file);
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bar's maximum was set to 100 in initData, so the value is read as a
                        // percentage.
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloaded = false;
                        isDownloading = false;
                        ToastUtils.show("下载失败请重试...");
                    }
                });
            }
        });
    }

    private void installApk(File file) {

        // The authority is the package name plus ".fileProvider" and must match a FileProvider
        // declared in the host manifest. getUriForFile runs on every Android version and throws
        // IllegalArgumentException for a file outside the provider's paths.
        String authority = context.getPackageName() + ".fileProvider";
        Uri apkUri = FileProvider.getUriForFile(context, authority, file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI cannot be shared with another app, so a content URI with
            // a read grant is used instead.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

}
