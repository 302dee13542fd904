/*
 * Downloads a URL to a local file with OkHttp and reports progress, success or failure through
 * OnDownloadListener. downLoad returns at once, and the request and every listener call run on
 * OkHttp's worker thread, so receivers must switch threads for UI work. Before writing, the parent
 * folders are created and any old file at the path is deleted. The body is then streamed in
 * 2048-byte chunks. Any HTTP-status, read, write or close error deletes the file at the path and
 * reports failure instead of success.
 */
package com.solravex.app.kf53;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadContract {

    /**
     * A new OkHttpClient is built for each call.
     */
    public void downLoad(final String path, final String localPath, final OnDownloadListener listener) {
        Log.i("test", "文件路径: " + localPath);
        Request request = new Request.Builder().url(path).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
                Log.i("test", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                Log.i("test", "文件json: " + response.toString());
                File file = new File(localPath);
                IOException error = null;

                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        // A non-2xx status goes through the same catch path as an IO error. It
                        // reports failure and deletes any existing file at localPath.
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength() returns -1 when the server sends no length, which makes the
                    // computed percentage negative.
                    long total = response.body().contentLength();
                    Log.i("test", "本次下载总大小: " + total);
                    long sumLen = 0;


                    //创建文件夹
                    File parentFile = file.getParentFile();
                    // If mkdirs fails, that is only logged, and the FileOutputStream below then
                    // throws into the failure path.
                    if (!parentFile.exists()) {
                        boolean mkdirs = parentFile.mkdirs();
                        if (mkdirs) {
                            Log.i("test", "创建文件夹成功: " + parentFile.getAbsolutePath());
                        } else {
                            Log.i("test", "创建文件夹失败: " + parentFile.getAbsolutePath());
                        }
                    } else {
                        Log.i("test", "文件夹已存在: " + parentFile.getAbsolutePath());
                    }

                    // The old file is deleted first so that its content does not remain alongside
                    // the new download.
                    if (file.exists()) {
                        boolean delete = file.delete();
                        if (delete) {
                            Log.i("test", "旧文件删除成功: " + file.getAbsolutePath());
                        } else {
                            Log.i("test", "旧文件删除失败: " + file.getAbsolutePath());
                        }
                    }
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sumLen += len;
                        // The percentage is computed in float and truncated. For example, 1024 of
                        // 4096 bytes gives 25, and 4095 of 4096 gives 99.
                        int progress = (int) (sumLen * 1.0f / total * 100);
                        //下载中更新进度条
                        listener.onDownloading(progress, sumLen);
                    }
                    fos.flush();
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    error = e;
                    Log.i("test", e.getLocalizedMessage());
                } finally {
                    Log.i("test", "文件已下载大小: " + file.length());
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        error = e;
                        listener.onDownloadFailed();
                        Log.i("test", e.getLocalizedMessage());
                    }
                    // An error status or any read, write or close error removes the file. Success
                    // is reported only when no error was recorded.
                    if (error != null) {
                        // 出错时删除不完整的文件
                        if (file.delete()) {
                            Log.i("test", "文件删除成功: " + file.getAbsolutePath());
                        }
                    } else {
                        //下载完成
                        listener.onDownloadSuccess(file.getPath());
                    }
                }
            }
        });

    }

    //下载监听
    public interface OnDownloadListener {
        /**
         * Receives the path of the fully written file.
         */
        void onDownloadSuccess(String path);

        /**
         * progress is a percentage of Content-Length; downloadedSize is the number of bytes written
         * so far.
         */
        void onDownloading(int progress, long downloadedSize);

        /**
         * Called after a network, HTTP-status, file or stream-close error.
         */
        void onDownloadFailed();
    }
}
