/*
 * Downloads an APK from the URL given in the start intent into the external Download folder, shows
 * an ongoing notification with a progress bar, and passes the finished file to
 * MyApplication.installApk. onHandleIntent builds the notification, then calls downloadFile, which
 * blocks the worker thread while it streams the body and updates totalBytes and downloadedBytes.
 * progressRunnable reads those two fields once a second on the Handler's thread to refresh the
 * bar. The notification is cancelled when downloadFile returns, but the refresh loop stops only in
 * onDestroy.
 */
package com.ralbelio.bsread.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateAppService extends IntentService {

    /**
     * Created while the service is being constructed, so it is bound to the main looper rather
     * than the onHandleIntent worker thread, and progressRunnable runs there.
     */
    private Handler handler = new Handler();

    String apkUrl;
    String lastVersion;

    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    private RemoteViews remoteViews;

    /**
     * Comes from the Content-Length header and is -1 when the server sends none, which makes the
     * progress bar indeterminate.
     */
    private int totalBytes; //字节长度
    private int downloadedBytes;    //已下载的字节长度

    public UpdateAppService() {
        super("MyIntentsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        MyApplication.getInstance().setInitialized(true);

        // The version extra names the output file; for example "2.1" gives zdks2.1.apk in the
        // Download folder.
        apkUrl = intent.getStringExtra("upDateUrl");
        lastVersion= intent.getStringExtra("ver_last");

        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
        if (!fileDir.exists())
            fileDir.mkdir();
        final File downloadFile = new File(fileDir, "zdks".concat(lastVersion).concat(".apk"));


        //长时间的处理任务
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this);

        // The custom layout holds the progress bar that progressRunnable updates, and the
        // notification reuses id 0 so each refresh replaces it in place.
        remoteViews = new RemoteViews(getPackageName(), R.layout.downloadfile_layout);
        remoteViews.setImageViewResource(R.id.iv_subject, R.mipmap.plam_reading);

        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setSmallIcon(R.mipmap.plam_reading);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(true);  //常驻通知栏
        notificationBuilder.setTicker("正在下载中...");

        // 第一次推送通知
        notificationManager.notify(0, notificationBuilder.build());

        //下载文件
        downloadFile(apkUrl, downloadFile);

        //完成后取消通知
        notificationManager.cancel(0);

    }

    /**
     * 下载app
     */
    private void downloadFile(String apkUrl, File downloadFile) {
        FileOutputStream fout = null;
        InputStream in = null;
        try {
             // If the target file can't be opened, nothing is fetched and the method returns
             // before any stream exists.
             fout = new FileOutputStream(downloadFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Read timeout is 10 s and connect timeout 3 s; a timeout surfaces as an IOException,
            // which ends the download without installing.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(3000);
            totalBytes = conn.getContentLength();//返回数据的长度
            in = conn.getInputStream();
            // Only a 200 response is streamed; any other code returns before the install step, and
            // the finally block still closes both streams.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // Starts the once-a-second progress refresh only after the response is known to be
                // good.
                handler.post(progressRunnable);

                // Copies in 8 KB chunks and adds each chunk length to downloadedBytes, so the
                // percentage advances as data is written.
                byte[] b = new byte[8 * 1024];
                int len;
                while ((len = in.read(b)) != -1) {
                    fout.write(b, 0, len);
                    downloadedBytes += len;
                }
            } else {
                return;
            }

            //开始安装
            try {
                // Runs only after the whole body has been written; an install failure is logged
                // and does not affect stream cleanup.
                MyApplication.getInstance().installApk(downloadFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null)
                    fout.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The percentage uses long arithmetic so downloadedBytes * 100 can't overflow int on
            // large files; for example, 5,242,880 of 10,485,760 bytes gives 50. When totalBytes is
            // unknown, the bar shows 0 and is set to indeterminate.
            remoteViews.setProgressBar(R.id.downloadFile_pb, 100, totalBytes > 0 ? (int) (downloadedBytes * 100L / totalBytes) : 0, totalBytes <= 0);
            notificationBuilder.setContent(remoteViews);
            notificationManager.notify(0, notificationBuilder.build());
            // Reposts itself every second and keeps running after the download ends, until
            // onDestroy removes it.
            handler.postDelayed(progressRunnable, 1000);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the refresh loop; otherwise the Handler would keep re-posting the runnable and
        // re-showing the notification.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
