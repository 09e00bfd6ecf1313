/*
 * Keeps one lazily created monitor whose inner broadcast receiver reacts to the system
 * DownloadManager. A completed download calls the stored listener's onComplete with no file. A tap
 * on the download notification opens the system downloads screen. Broadcasts are ignored unless a
 * listener is set and AppUtils.isEmpty reports the url non-empty, and unregister acts only under
 * the same url check plus a set receiver.
 */
package com.prinobex.jiukj.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinobex.jiukj.utils.AppUtils;

/**
 * 下载监听器
 *
 */
public class DownloadMonitor {

    private static DownloadMonitor instance;

    private String url;
    private DownloadReceiver receiver;
    private DownloadListener2 listener;

    public static DownloadMonitor getInstance() {
        if (instance == null) {
            instance = new DownloadMonitor();
        }
        return instance;
    }

    class DownloadReceiver extends BroadcastReceiver {
        DownloadMonitor monitor;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (monitor.listener == null || AppUtils.isEmpty(monitor.url))
                return;

            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                monitor.listener.onComplete(null);
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                Intent intent_download = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // NEW_TASK is required because a receiver's context is not an Activity.
                intent_download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_download);
            }
        }
    }

    public void unregister(Context context) {
        if (this.receiver != null && !AppUtils.isEmpty(this.url)) {
            context.unregisterReceiver(this.receiver);
        }
    }
}
