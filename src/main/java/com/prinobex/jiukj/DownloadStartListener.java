/*
 * Handles WebView download requests by handing the URL to an activity that can view it, rather
 * than downloading it inside the app.
 */
package com.prinobex.jiukj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.prinobex.jiukj.utils.AppUtils;

/**
 * DownloadListener监听器
 *
 */
public class DownloadStartListener implements DownloadListener {

    private Context context = null;

    public DownloadStartListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Blank URLs and a missing context are ignored.
        if (context == null || AppUtils.isBlank(url))
            return;
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the stored context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            // Any failure, such as no app being able to handle the URL, shows a short toast
            // instead of crashing.
            Toast.makeText(context, R.string.si_action_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
