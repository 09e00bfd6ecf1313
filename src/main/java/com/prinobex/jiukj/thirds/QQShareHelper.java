package com.prinobex.jiukj.thirds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.prinobex.jiukj.utils.AppUtils;

/**
 * Shares to QQ through the QQ app's own send screen (ACTION_SEND, text/plain), as no QQ SDK is
 * served. The outcome goes to the handler: 51 when the QQ app was started, 54 when it could not
 * be. The image is not sent: the send intent carries text only.
 */
public class QQShareHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The helper made last, so reset() can let go of its activity and handler. */
    private static QQShareHelper current = null;

    private Activity activity;
    private Handler handler;

    public QQShareHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Each new helper replaces the last in current; reset() only releases the newest one.
        current = this;
    }

    public static boolean isQQSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * imageUrl is ignored. Content "A" and url "B" give the text "A\nB".
     */
    public void shareToQQ(String title, String content, String url, String imageUrl) {
        send(title, content + "\n" + url);
    }

    /**
     * The comment, when there is one, goes before the content.
     */
    public void shareToQZone(String title, String comment, String content, String url, String imageUrl) {
        String text = content + "\n" + url;
        if (!AppUtils.isEmpty(comment)) {
            // With comment "C" the text becomes "C\nA\nB".
            text = comment + "\n" + text;
        }
        send(title, text);
    }

    private void send(String title, String text) {
        // After release() the helper does nothing and reports nothing.
        if (activity == null) {
            return;
        }
        // Checked first so a missing QQ app reports 54 without trying the intent.
        if (!isQQSupported(activity)) {
            report(54);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Pinned to the QQ package so no chooser or other app takes the share.
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
            // 51 means QQ was opened, not that the user finished the share.
            report(51);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Also covers QQ lacking or refusing the send screen.
            report(54);
        }
    }

    private void report(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void release() {
        activity = null;
        handler = null;
        // Only clears current if it still points here, so releasing an older helper leaves the
        // newest in place.
        if (current == this) {
            current = null;
        }
    }

    public static void reset() {
        if (current != null) {
            current.release();
        }
    }
}
