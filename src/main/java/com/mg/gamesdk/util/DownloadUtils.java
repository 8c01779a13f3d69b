package com.mg.gamesdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载更新包；回调在下载线程
 */
public class DownloadUtils {
    private static DownloadUtils instance;

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * 获取文件大小：先 HEAD，没有 Content-Length 时再用 GET 的响应头
     */
    public void getFileSize(String url, final onGetFileSizeListener listener) {
        final HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            return;
        }
        OkHttpUtils.getInstance().client.newCall(new Request.Builder().url(httpUrl).head().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("getFileSize: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long size = response.isSuccessful() ? contentLength(response) : -1;
                response.close();
                if (size < 0) {
                    try (Response get = OkHttpUtils.getInstance().client.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
                        size = get.isSuccessful() ? contentLength(get) : -1;
                    }
                }
                if (size >= 0 && listener != null) {
                    listener.onGetFileSize((int) size);
                }
            }
        });
    }

    /**
     * 下载 APK 到 getExternalFilesDir(DIRECTORY_DOWNLOADS)
     */
    public void downApk(Context context, String url, final OnDownloadListener listener) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (dir == null || httpUrl == null) {
            listener.onDownloadFailed();
            return;
        }
        List<String> segments = httpUrl.pathSegments();
        String last = segments.get(segments.size() - 1);
        final File file = new File(dir, last.endsWith(".apk") ? last : "update.apk");
        OkHttpUtils.getInstance().client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                long total = body.contentLength();
                long sum = 0;
                int last = -1;
                byte[] buf = new byte[8192];
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            int percent = (int) (sum * 100 / total);
                            if (percent != last) {
                                last = percent;
                                listener.onDownloading(percent);
                            }
                        }
                    }
                    os.flush();
                } catch (IOException e) {
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                } finally {
                    response.close();
                }
                if (last != 100) {
                    listener.onDownloading(100);
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    private static long contentLength(Response response) {
        String length = response.header("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public interface onGetFileSizeListener {
        void onGetFileSize(int size);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
