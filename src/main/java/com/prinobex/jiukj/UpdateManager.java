/*
 * Asks the server whether a newer app version exists and guides the user through downloading and
 * installing it. start stores the activity and the toast choice, then calls checkUpdate. Its
 * response callback saves the parsed Promotion and the next check time, then posts message 27 so
 * that handleMessage shows the update dialog or a latest-version toast. Accepting the dialog
 * builds one shared download listener, registers a DownloadTask and shows a progress dialog; on
 * completion the listener checks the install permission and installs the APK. For a forced update,
 * cancelling, declining or a failed download leads back to the prompt or to finishUntil(null) on
 * the activity stack.
 */
package com.prinobex.jiukj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.activity.ActivityStack;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.download.DownloadListener2;
import com.prinobex.jiukj.download.DownloadRegistry;
import com.prinobex.jiukj.download.DownloadTask;
import com.prinobex.jiukj.goods.Promotion;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.jiukj.utils.DialogUtils;

import java.io.File;
import java.io.IOException;

public class UpdateManager {
    /**
     * Set whenever an install is attempted; it stays true only when the install was stopped for
     * lack of permission, and is cleared once installation goes ahead.
     */
    static boolean installing = false;
    static String pendingFileName = null;
    Activity activity = null;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object; the network callback only posts message codes, and the dialogs are built here
     * on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 27 is handled. updateType 1, or forceUpdate (which updateType 2 sets),
            // opens the update dialog; otherwise the latest-version toast shows once and its flag
            // stays cleared until start sets it again.
            if (msg.what == 27) {
                if(updateInfo.updateType == 1 || forceUpdate) {
                    showUpdateDialog();
                } else if(showLatestToast) {
                    showLatestToast = false;
                    Toast.makeText(activity, R.string.si_in_lastest_version, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private Promotion updateInfo;
    private Dialog updateDialog = null;
    /**
     * Once true, it stays true for this instance, because checkUpdate only overwrites it while it
     * is false.
     */
    private boolean forceUpdate = false;
    private boolean showLatestToast = true;

    ProgressDialog progressDialog = null;
    private File apkFile;

    DownloadListener2 downloadListener = null;

    /**
     * 开始下载
     *
     * @param downloadUrl
     */
    private void startDownload(String downloadUrl, String fileName) {
        showProgressDialog();
        apkFile = new File(AppUtils.downloadDir, fileName + ".apk");
        if (apkFile.exists())
            apkFile.delete();
        // activity.toString() is the tag that the progress dialog's cancel button passes to
        // DownloadRegistry.cancel, so both must come from the same activity object.
        DownloadTask dt = new DownloadTask(activity, downloadUrl, apkFile, activity.toString(), downloadListener);
        DownloadRegistry.getInstance().register(dt);
    }

    /**
     * 显示下载提示
     */
    private void showProgressDialog() {
        // Without an activity or update info no dialog is shown, but startDownload still goes on
        // to register the download.
        if (activity == null || updateInfo == null) {

            return;
        }

        //若已经显示，则先取消掉
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgress(0);
        progressDialog.setTitle("下载中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadRegistry.getInstance().cancel(activity.toString());
                if (forceUpdate) { // 强制升级取消时关闭应用
                    ActivityStack.getInstance().finishUntil(null);
                }
            }
        });
        progressDialog.show();
    }

    private void showUpdateDialog() {

        if (updateInfo == null) {

            return;
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //优先展示版本中显示的title
        String title;
        if(AppUtils.isBlank(updateInfo.title))
            title = forceUpdate ? activity.getString(R.string.si_update_force_text) : activity.getString(R.string.si_update_title_text);
        else
            title = updateInfo.title;
        builder.setTitle(title);
        builder.setMessage(updateInfo.content);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.si_update_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 以应用名+版本命名
                initDownloadListener();
                String downloadUrl = updateInfo.downloadUrl;
                // Example: app_name "Demo" and version "3.2" give pendingFileName "Demo_Ver3.2"
                // and the file Demo_Ver3.2.apk in the download directory, where an older copy is
                // deleted first.
                String fileName = pendingFileName = activity.getString(R.string.app_name) + "_Ver" + updateInfo.version;

                startDownload(downloadUrl, fileName);
            }
        });
        String negativeText = "关闭";
        if (forceUpdate) {
            builder.setCancelable(false);
            negativeText = activity.getString(R.string.si_update_force_exit);
        }

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate) { // 强制升级取消时关闭应用
                    ActivityStack.getInstance().finishUntil(null);
                }
            }
        });

        updateDialog = builder.show();
    }

    private void initDownloadListener() {

        // Built once and reused for every later download; its callbacks read the current
        // progressDialog field each time they run.
        if (downloadListener != null) return;
        downloadListener = new DownloadListener2() {
            @Override
            public void onProgress(int progress) {
                AppUtils.log('i', "process:" + progress);
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
            }
            @Override
            public void onComplete(File apk) {
                AppUtils.log('i', "下载完成");
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                installApk();
            }
            @Override
            public void onFailure(String msg) {
                AppUtils.log('i', "下载失败:" + msg);
                // 下载失败进行提醒
                Toast.makeText(activity, R.string.si_net_error, Toast.LENGTH_LONG).show();
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A forced update brings the update dialog back after a failed download, so the
                // user again faces the choice to retry or exit.
                if (forceUpdate) {
                    showUpdateDialog();
                }
            }

            @Override
            public void onStart(int fileLength) {
                AppUtils.log('i', "开始下载,文件长度：" + fileLength);
            }

            @Override
            public void onPause(int currentSize) {
                AppUtils.log('i', "暂停下载,下载到：" + currentSize);
            }
        };
    }

    /**
     * Returns true below Android 8.0. From 8.0 on, it asks the package manager whether this app
     * may install packages; if not, it shows a dialog leading to the settings page and returns
     * false.
     */
    private boolean checkInstallPermission() {

        if(activity == null) return false;
        boolean permit = true;
        //兼容 android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permit = activity.getPackageManager().canRequestPackageInstalls();
            //弹框提示用户手动打开
            if(!permit) {
                DialogUtils.showConfirmDialog(activity, "升级到新版本需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//8.0新特性
                        {
                            openInstallSourceSettings();
                        }
                    }
                }, null);
            }
        }
        return permit;
    }

    private void installApk() {

        // 8.0之前直接安装，8.0增加install unknown app
        installing = true;
        // Without permission the method returns here, with installing still true.
        if (!checkInstallPermission())
            return;

        installing = false;
        AppUtils.installApk(activity, pendingFileName);
        if (forceUpdate) {
            ActivityStack.getInstance().finishUntil(null);
        }
    }

    /**
     * 打开设置页——未知安装源
     */
    private void openInstallSourceSettings() {

        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, 10000);
    }

    public void checkUpdate() {
        ApiClient.post("checkVer", ApiParser.buildVersionCheckRequest(AppSettings.getInstance().cfgVer, false), activity, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The whole body is read as a string; a null holder or missing data is handled
                // like a network failure and sends message 101.
                LifecycleHolder<Promotion> holder = ApiParser.parseVersionInfo(response.body().string());
                if(holder != null && holder.data != null) {
                    updateInfo = holder.data;
                    if (!forceUpdate) {
                        forceUpdate = (updateInfo.updateType == 2);
                    }

                    AppSettings settings = AppSettings.getInstance();

                    if (settings.chkUpdateDays > 0) {

                        // Example: chkUpdateDays 3 sets chkUpdateTime to now plus 3 × 86,400,000 =
                        // 259,200,000 ms; a value of 0 or less leaves the time unchanged.
                        settings.chkUpdateTime = System.currentTimeMillis() + settings.chkUpdateDays * DateUtils.DAY_IN_MILLIS;
                        AppSettings.save(activity);
                    }

                    // The holder is released only when message 27 was queued; with a missing or
                    // finishing activity, no message is sent and release is skipped.
                    if(sendHandlerMessage(27))
                        holder.release();

                    return;
                }
                sendHandlerMessage(101);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                sendHandlerMessage(101);
            }
        });
    }

    /**
     * 检查版本升级
     *
     * @param activity
     * @param showToast
     */
    public void start(Activity activity, Boolean showToast) {
        // showToast is unboxed into a boolean field, so it must not be null.
        this.activity = activity;
        this.showLatestToast = showToast;

        checkUpdate();
    }

    /**
     * 向Handler发送消息。
     *
     * @param msgWhat
     *            消息what字段的值
     * @return 如果成功发送消息到handler，返回true；否则返回false。
     */
    protected boolean sendHandlerMessage(int msgWhat) {
        // Messages are dropped when there is no activity or it is finishing, so no dialog is built
        // for a screen that is closing.
        if (activity != null && !activity.isFinishing() && handler != null) {
            handler.sendEmptyMessage(msgWhat);
            return true;
        }
        return false;
    }
}
