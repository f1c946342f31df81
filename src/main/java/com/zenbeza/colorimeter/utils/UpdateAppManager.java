/*
 * Shows a percentage dialog that cannot be cancelled, downloads the URL on a worker thread into
 * update.apk in the app's files folder, then back on the main thread closes the dialog and either
 * opens the package installer on the file or shows a short failure toast. Progress updates are
 * posted to the main thread too, since the dialog may only be changed there.
 */
package com.zenbeza.colorimeter.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新
 * Downloads the new APK into the app's files with a progress dialog, then hands it to the
 * package installer through the app's FileProvider.
 */
public class UpdateAppManager {

    private final Activity activity;

    public UpdateAppManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * type is passed on by the caller (0); the download is the same for every type.
     */
    public void showDownloadDialog(String url, int type) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();
        // The same file name is used every time, so each download overwrites the last one.
        File apk = new File(activity.getFilesDir(), "update.apk");
        // Network calls are not allowed on the main thread, so the download runs on its own
        // thread.
        new Thread(() -> {
            boolean done = download(url, apk, dialog);
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                if (done) {
                    install(apk);
                } else {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private boolean download(String url, File apk, ProgressDialog dialog) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length; then the bar is never
            // updated and stays at 0.
            long total = connection.getContentLength();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // Share of bytes read, e.g. 3,000,000 of 6,000,000 gives 50, matching the
                        // dialog's maximum of 100; the long product cannot overflow for large
                        // files.
                        int progress = (int) (read * 100 / total);
                        activity.runOnUiThread(() -> dialog.setProgress(progress));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        // getUriForFile needs a FileProvider declared under this authority whose paths include the
        // files folder; the installer gets a content URI rather than a file path.
        Uri uri = FileProvider.getUriForFile(activity, "com.zenbeza.colorimeter.fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open that URI, and NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
