/*
 * On each start, downloads the file named by the "url" extra on a new thread, saves it as
 * update.apk in the external cache and opens the package installer on it. A failure shows a toast.
 * In either case the service stops itself when the thread ends.
 */
package com.ralnevel.craftsman.modules.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package named by the extra "url" and asks the system to install it.
 */
public class UpdataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    install(download(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toast needs a thread with a Looper, so the message is posted to the main
                    // one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String url) throws Exception {
        // Fixed name, so each download overwrites the previous file.
        File file = new File(getExternalCacheDir(), "update.apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        // getInputStream throws for HTTP error statuses, which ends in the caller's catch; both
        // streams close before the connection is disconnected.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI comes from the FileProvider whose authority is the package name plus
        // ".fileprovider". The read-grant flag lets the installer open it. NEW_TASK is needed to
        // start an activity from a service.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
