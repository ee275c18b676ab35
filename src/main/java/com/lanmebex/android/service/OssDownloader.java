/*
 * Downloads one emotion file from the object store on a new thread and reports through the
 * callback. fetch streams the response into a ".part" file next to the target, posting rising
 * percentages, and renames it only once the whole body is written. download then reports failure,
 * or finishes at once for a single gif, or for a pack first runs FileUnZipService on the zip and
 * reports by its result. Every callback after onDownloadStart goes through the shared main-looper
 * handler.
 */
package com.lanmebex.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从对象存储下载表情：表情包 <objectStore>/emotion/<emotionId>.zip（下载后解压入库），
 * 单个表情 <objectStore>/emotion/<pack>/<name>.gif（存到expTmpPath/<pack>_<name>.gif）。
 * 回调都在主线程
 */
public class OssDownloader implements Consts.ExpConst {

    /**
     * Per download, onDownloadStart comes first, then any progress, then one of onDownloadFinish
     * or onDownloadFailure.
     */
    public interface ExpDownloadCallback {
        void onDownloadStart();

        /**
         * Receives only strictly rising values from 1 to 100, and none when the server sends no
         * length.
         */
        void onDownloadProcess(int process);

        void onDownloadFinish(String filePath);

        void onDownloadFailure();
    }

    /**
     * Bound to the main looper and shared by all downloads, so a download's progress posts run
     * before its result post, which the same worker posts later.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 下载单个表情的gif，消息中的表情所在的表情包还没下载时用 */
    public static void downloadSingleExp(Context context, String pack, String name,
                                         ExpDownloadCallback callback) {
        // A null unzip context marks this path as a plain file download with no unzip step.
        download(BuildUtil.getObjectStore() + "/emotion/" + pack + "/" + name + ".gif",
                new File(expTmpPath, pack + "_" + name + ".gif"), null, callback);
    }

    /** 下载表情包，解压并记录后回调onDownloadFinish(zip文件) */
    public static void downloadExpZip(Context context, String emotionId, ExpDownloadCallback callback) {
        // The application context is kept so that the unzip task does not hold the calling screen.
        download(BuildUtil.getObjectStore() + "/emotion/" + emotionId + ".zip",
                new File(downloadPath, emotionId + ".zip"), context.getApplicationContext(), callback);
    }

    private static void download(final String url, final File file, final Context unzipContext,
                                 final ExpDownloadCallback callback) {
        // Runs on the caller's thread, not through the handler.
        callback.onDownloadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for the whole network transfer.
                final boolean ok = fetch(url, file, callback);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            callback.onDownloadFailure();
                        } else if (unzipContext == null) {
                            callback.onDownloadFinish(file.getPath());
                        } else {
                            // Drops the last four characters, the ".zip" suffix; "123.zip" gives
                            // "123".
                            String name = file.getName().substring(0, file.getName().length() - 4);
                            // The unzip result, not the download, decides between finish and
                            // failure; the 2 is passed as it stands.
                            new FileUnZipService(unzipContext, 2, name) {
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (result) {
                                        callback.onDownloadFinish(file.getPath());
                                    } else {
                                        callback.onDownloadFailure();
                                    }
                                }
                            }.execute();
                        }
                    }
                });
            }
        }).start();
    }

    /** 下载到临时文件，完整后再改名，避免留下半个文件 */
    private static boolean fetch(String url, File file, final ExpDownloadCallback callback) {
        // For "123.zip" the bytes go to "123.zip.part" until complete.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 fails before a file is created; the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // This is -1 when the length is unknown, which keeps percent at 0 and posts no
                // progress.
                int total = connection.getContentLength();
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                int done = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // With total 20000, reads of 8192, 8192 and 3616 bytes give 40, 81 and 100.
                    final int percent = total > 0 ? done * 100 / total : 0;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProcess(percent);
                            }
                        });
                    }
                }
                out.close();
                in.close();
            } finally {
                connection.disconnect();
            }
            // True only if the rename succeeds, after the streams are closed and the connection
            // has ended.
            return part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
            return false;
        }
    }
}
