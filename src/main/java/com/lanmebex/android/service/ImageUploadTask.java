/*
 * Uploads one local image file with an HTTP PUT in the background and reports the result on the UI
 * thread. doInBackground builds the target URL, sends the whole file as the body and returns the
 * URL only on a 200 reply. onPostExecute then calls onSuccess with that URL, or onFailure when it
 * got null.
 */
package com.lanmebex.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.Files;
import com.lanmebex.android.utils.BuildUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a local image to the object store (BuildUtil.getObjectStore()) under
 * "<kind>/<random name>" and hands its URL to the listener on the UI thread.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, String> {

    public interface AliUploadListener {
        void onSuccess(String url);

        void onFailure();
    }

    private final String path;
    private final String kind;
    private final AliUploadListener listener;

    public ImageUploadTask(Context context, String path, String kind, AliUploadListener listener) {
        this.path = path;
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String name = new File(path).getName();
        // Keeps the file's last extension or falls back to .jpg: "a.b.png" gives ".png" and
        // "photo" gives ".jpg"; getName drops the folders first, so a dot in a folder name doesn't
        // count.
        String url = BuildUtil.getObjectStore() + "/" + kind + "/" + UUID.randomUUID()
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            OutputStream out = connection.getOutputStream();
            out.write(Files.toByteArray(new File(path)));
            out.close();
            // Any other status, other 2xx codes included, counts as a failure.
            return connection.getResponseCode() == 200 ? url : null;
        } catch (IOException e) {
            Log.w("ImageUploadTask", "upload of " + path + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null) {
            listener.onSuccess(url);
        } else {
            listener.onFailure();
        }
    }
}
