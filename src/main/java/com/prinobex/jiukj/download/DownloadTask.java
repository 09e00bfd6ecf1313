/*
 * Downloads one url into a target file on its own thread and reports through notifications and a
 * DownloadListener2. run reads the content length, then downloadInParts splits the bytes among
 * three DownloadSegment threads. Each segment fetches an HTTP Range into the shared file, while
 * the task polls their counts every 300 ms and posts progress messages to handler. handler turns
 * messages into notifications and listener calls for progress, completion with an install prompt,
 * or failure. The volatile running flag, set by resumeDownload and cleared by pause, stops every
 * segment.
 */
package com.prinobex.jiukj.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.activity.AtEntry;
import com.prinobex.jiukj.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载
 *
 */
public class DownloadTask extends Thread {


    private String url;
    private int downloaded = 0;
    private int threadCount = 3;

    /**
     * Volatile because pause clears it from another thread while segment threads check it between
     * reads.
     */
    private volatile boolean running = false;

    private Context context;
    /**
     * Stays -1 until run reads the length; URLConnection also gives -1 when the length is unknown
     * or above Integer.MAX_VALUE, which leads to the failure path.
     */
    private int totalSize = -1;
    private int remainder; //余数
    private File targetFile;

    private DownloadListener2 listener;
    private String tag;

    private String appName;

    public DownloadTask(Context context, String url, File targetFile, String tag, DownloadListener2 listener) {
        this.url = url;
        this.targetFile = targetFile;
        this.listener = listener;
        this.tag = tag;

        appName = context.getResources().getString(R.string.app_name);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        showStartNotification();
    }

    /**
     * Blocks the task thread until every segment has ended, then returns the integer percentage
     * received; run treats anything below 100 as failure.
     */
    private int downloadInParts(URL url) throws InterruptedException {

        int partSize;
        // Parts are ceiling-sized so they cover the whole file: 10 bytes over 3 threads gives
        // partSize 4 and ranges 0-3, 4-7 and 8-11, the last reaching past the file's end.
        if (totalSize % threadCount == 0) {
            partSize = totalSize / threadCount;
        } else {
            partSize = totalSize / threadCount + 1;
        }
        remainder = totalSize % threadCount; //余数

        DownloadSegment[] segments = new DownloadSegment[threadCount];

        // 新建线程下载
        for (int i = 0; i < threadCount; i++) {
            DownloadSegment segment = new DownloadSegment(url, targetFile, i * partSize, (i + 1) * partSize - 1);
            segment.setName("Thread" + i);
            segment.start();
            segments[i] = segment;
        }

        boolean finished = false;
        // Each pass re-sums all counts, and a segment that threw still reports finished, so the
        // loop ends once every segment thread has exited.
        while (!finished && totalSize > 0) {
            downloaded = 0;
            for (int i = 0; i < segments.length; i++) {
                downloaded += segments[i].getDownloadedBytes();
            }
            finished = true;
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].isFinished()) {
                    finished = false;
                }
            }
            Message message = new Message();
            // 2 selects the progress case in handler, which reads downloaded and totalSize on its
            // own thread.
            message.what = 2;
            this.handler.sendMessage(message);
            sleep(300);
        }
        sleep(500);
        // Example: 9 of 10 bytes gives 90, so run reports failure; only a full count reaches 100.
        return (int) (downloaded * 1.0 / totalSize * 100);
    }

    NotificationManager notificationManager;

    private void showNotification(String ticker, String title,
                                  String text, int notificationId, PendingIntent contentIntent) {
        showNotification(ticker, title, text, notificationId, contentIntent, null);
    }

    /**
     * Used on Android O and later, where a notification must name a channel that
     * showStartNotification has already created.
     */
    String channelId = "下载";
    String channelName = "下载消息";

    /**
     * Every caller passes id 1, so each notification replaces the last; FLAG_ONLY_ALERT_ONCE keeps
     * repeated progress updates from alerting again.
     */
    private void showNotification(String ticker, String title,
                                  String text, int notificationId, PendingIntent contentIntent, PendingIntent deleteIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(R.mipmap.ic_notify_icon); //小图标
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setNumber(1);
        Notification notification = builder.getNotification();
        if (deleteIntent != null) {
            notification.deleteIntent = deleteIntent;
        }
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Fetches one inclusive byte range into the shared file; finished and downloadedBytes are
     * volatile because the task thread polls them while this thread writes them.
     */
    class DownloadSegment extends Thread {
        private URL url;
        private int startOffset;
        private int endOffset;
        private int currentOffset;
        private File file;
        private volatile boolean finished = false;
        private volatile int downloadedBytes = 0;

        // 下载线程
        public DownloadSegment(URL url, File outFile, int startOffset, int endOffset) {
            this.url = url;
            this.file = outFile;
            this.startOffset = startOffset;
            this.currentOffset = startOffset;
            this.endOffset = endOffset;
        }

        @Override
        public void run() {
            BufferedInputStream bis = null;
            RandomAccessFile fos = null;
            byte[] buf = new byte[1024];
            URLConnection con = null;
            try {
                con = url.openConnection();
                con.setAllowUserInteraction(true);

                con.setConnectTimeout(10000);
                // 设置断点续传的开始位置
                con.setRequestProperty("Range", "bytes=" + startOffset + "-" + endOffset);
                // Each segment opens its own RandomAccessFile and seeks to its start, so the
                // threads write separate regions of one file; "rw" creates it if missing.
                fos = new RandomAccessFile(file, "rw");
                fos.seek(startOffset);
                bis = new BufferedInputStream(con.getInputStream());
                // Stops at end of stream, once past endOffset, or when pause clears running; a
                // read already under way still completes.
                while (currentOffset <= endOffset && running) {
                    int len = bis.read(buf, 0, 1024);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                    currentOffset = currentOffset + len;
                    // The last read can overshoot, so only bytes up to endOffset are counted:
                    // range 0-3 with a 6-byte read leaves currentOffset 6, counting 6 - (6 - 3) +
                    // 1 = 4.
                    if (currentOffset > endOffset) {
                        downloadedBytes += len - (currentOffset - endOffset) + 1;
                    } else {
                        downloadedBytes += len;
                    }
                }
                finished = true;
            } catch (Exception e) {
                // 出错时直接结束该线程
            } finally {
                // Set here too, so a segment that threw counts as ended and the polling loop does
                // not wait on it.
                finished = true;
                try {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();

                } catch (IOException e) {
                }
                url = null;
            }
        }

        public boolean isFinished() {
            return finished;
        }

        public int getDownloadedBytes() {
            return downloadedBytes;
        }
    }

    /**
     * Thread.start may run only once per thread, so a task can be resumed once; onStart gets
     * totalSize, which may still be -1 because run sets it on the new thread.
     */
    protected void resumeDownload() {
        running = true;
        this.start();
        this.listener.onStart(totalSize);
    }

    /**
     * Clearing running stops segments after their current read and makes run skip the failure
     * message; onPause gets the last polled byte count on the caller's thread.
     */
    protected void pause() {
        running = false;
        this.listener.onPause(downloaded);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Creates the channel on O and later before anything is posted, then shows a 0% notification
     * whose tap opens the AtEntry launcher activity.
     */
    public boolean showStartNotification() {

        Intent intent = new Intent(context, AtEntry.class); // AtEntry
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = null;
        String titles = "开始下载 " + appName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        showNotification(titles, titles, "下载0%", 1, contentIntent);
        return true;
    }

    final int stateComplete = 0x01;
    final int stateActive = 0x05;
    final int stateLimit = 0x10;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * construction needs a Looper thread; progress, completion and failure callbacks run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stateComplete:

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri;
                    //判读版本是否在7.0以上
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android 7, file URIs handed to other apps throw, so the APK is
                        // shared through a FileProvider whose authority is the package name plus
                        // ".filepro".
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".filepro", targetFile);
                        //给目标应用一个临时授权
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(targetFile);
                    }
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            1,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    String titles = "下载完成 " + appName;
                    showNotification(titles, titles, "点击安装。", 1, contentIntent);

                    listener.onComplete(targetFile);

                    break;
                case 3:
                    showNotification("下载失败!", "下载失败!", appName, 1, null);

                    listener.onFailure("下载失败!");

                    break;
                case 2:
                    // Example: 512 of 2048 bytes gives 25; totalSize is positive here because
                    // progress messages come only from downloadInParts.
                    int progress = (int) (downloaded * 1.0 / totalSize * 100);
                    AppUtils.log('i', "DOWNLOADPROCESS,progress=" + progress);

                    String ticker = "下载中";
                    String content = appName + " " + progress + "%";

                    showNotification(ticker, ticker, content, 1, null);

                    listener.onProgress(progress);

                    break;
            }
        }
    };

    @Override
    public void run() {

        int progress = 0;
        try {
            URL downloadUrl = new URL(url);
            URLConnection con = downloadUrl.openConnection();
            con.setConnectTimeout(10000);

            // This connection only reads the length and is then closed; each segment opens its own
            // ranged connection.
            totalSize = con.getContentLength();
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }

            if (totalSize > 0) {
                progress = downloadInParts(downloadUrl);
            }
            // Below 100 covers an unknown or zero length, a segment that failed, and a pause
            // alike.
            if (progress < 100) {
                // a cancel has already told the listener through pause()
                if (running) {
                    handler.sendEmptyMessage(3);
                }
            } else {
                handler.sendEmptyMessage(stateComplete);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed url or an interrupted sleep, posts failure
            // without checking running.
            handler.sendEmptyMessage(3);
        }
    }
}
