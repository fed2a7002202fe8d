/*
 * Each start intent is handled on the IntentService worker thread, one at a time, in three steps:
 * the whole package is read into memory, it is parsed only after the connection is closed, and
 * then the chapters are written one by one. The downloading flag is raised before the request and
 * dropped in a finally block, so it is false again after success and after any failure. Any
 * exception, whether from the network, JSON parsing or the store, ends the run with a single
 * "fail" broadcast.
 */
package com.ralbelio.bsread.service;

import android.app.IntentService;
import android.content.Intent;

import com.ralbelio.bsread.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ce.ChapterContent;
import cj.BookDatabase;
import dd.Logger;

/**
 * Downloads the chapters of a paid batch download. Extras: "downloadLinkUrl" (the download_link
 * that member_download_pay.php gave), "bookId" and "bookName". The link answers a package
 * {"bid": ..., "chapters": [{"id", "index", "title", "content"}, ...]}, where index is the chapter's
 * 1-based place in the book's chapter list; each chapter is stored in BookDatabase under that index,
 * so that the reader finds it on the phone. While it runs, MyApplication's downloading flag is set.
 * Progress goes out as the broadcast ACTION with "download_result" ("loading", then "ok" or "fail"),
 * "downloadLength" and "filelength" (bytes).
 */
public class DownloadBookService extends IntentService {
    public static final String ACTION = "com.zhangyou.downloadChapterComplete";
    private static final String TAG = "DownloadBookService";

    public DownloadBookService() {
        super("DownloadBookService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String link = intent.getStringExtra("downloadLinkUrl");
        String bookId = intent.getStringExtra("bookId");
        MyApplication.getInstance().setDownloading(true);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            int total = connection.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    // getContentLength is -1 when the server sends no length; the total then
                    // becomes the bytes read so far, so every "loading" broadcast reads as
                    // complete, for example 4096 of 4096.
                    sendProgress("loading", out.size(), total > 0 ? total : out.size());
                }
            } finally {
                // Closing the stream and disconnecting in finally releases the connection even
                // when a read throws; the buffered bytes are parsed only after that.
                in.close();
                connection.disconnect();
            }
            // The whole body is decoded as UTF-8 and must be one JSON object holding a "chapters"
            // array; no other key of it is read.
            JSONArray chapters = new JSONObject(out.toString("UTF-8")).getJSONArray("chapters");
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                ChapterContent.FullChapterContent content = new ChapterContent.FullChapterContent();
                content.setContent(chapter.optString("content"));
                // A chapter without an integer "index" throws and stops the loop, and chapters
                // saved before it stay in the store; a missing "content" is stored as the empty
                // string that optString returns.
                BookDatabase.getInstance().saveChapter(bookId, chapter.getInt("index"), content);
            }
            sendProgress("ok", out.size(), out.size());
        } catch (Exception e) {
            Logger.error(TAG, "download failed: " + e);
            // A failure reports 0 of 1 bytes.
            sendProgress("fail", 0, 1);
        } finally {
            MyApplication.getInstance().setDownloading(false);
        }
    }

    private void sendProgress(String result, int length, int total) {
        Intent progress = new Intent(ACTION);
        progress.putExtra("download_result", result);
        progress.putExtra("downloadLength", length);
        progress.putExtra("filelength", total);
        sendBroadcast(progress);
    }
}
