/*
 * Static helpers used across the app: readers for package meta-data, device model, network and
 * screen, string checks, a private key-value store, logging, a local-time calculator and the APK
 * installer launch. Static fields cache package and directory values. loadLocalConfig fills
 * oldVersionCode and the directories, so it must run after lastVersionCode is set and before
 * installApk relies on downloadDir. The store is a SharedPreferences file separate from the
 * default one.
 */
package com.prinobex.jiukj.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * App-wide helpers and the values read from the package and the device at start.
 */
public class AppUtils {
    private static final String TAG = "jiukj";
    /** The store kept beside the default preferences (uid, uniqid, push group). */
    private static final String STORE = "app_utils";

    /**
     * Package values held for the process; nothing in this class assigns them, so they stay null
     * or 0 until set from outside.
     */
    public static String channel = null;
    public static int versionCode = 0;
    public static String versionName = null;
    public static String packageName = null;
    /** The code version of the previous run: 0 on the first run. */
    public static int lastVersionCode = 0;
    /** The version reported to the server as the one this install came from. */
    public static int oldVersionCode = 0;
    /**
     * Null until loadLocalConfig runs.
     */
    public static File cacheDir = null;
    /** Where UpdateManager saves the update APK and installApk looks for it. */
    public static File downloadDir = null;

    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. Values may be numbers or booleans,
            // so toString turns an integer value 123 into "123".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sets the directories from the context; called by AppBootstrap once versions are known. */
    public static void loadLocalConfig(Context ctx) {
        // Copies lastVersionCode as it is now, so a later change to lastVersionCode does not reach
        // oldVersionCode; on a first run both are 0.
        oldVersionCode = lastVersionCode;
        cacheDir = ctx.getCacheDir();
        setDownloadDir(ctx);
    }

    private static void setDownloadDir(Context ctx) {
        // getExternalFilesDir returns null when external storage is unavailable, and the APK then
        // goes to an internal files/download folder. mkdirs does nothing if the folder already
        // exists, and its result is ignored.
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloadDir = dir != null ? dir : new File(ctx.getFilesDir(), "download");
        downloadDir.mkdirs();
    }

    public static boolean isFirstSetupDone(Context ctx) {
        // getString gives "" for a missing key, so this is false until doFirstSetup has stored
        // "1".
        return "1".equals(getString(ctx, "first_setup"));
    }

    public static void doFirstSetup(Context ctx) {
        setDownloadDir(ctx);
        saveString(ctx, "first_setup", "1");
    }

    /** External storage may now be writable: the download directory is set again. */
    public static void onStoragePermissionGranted(Context ctx) {
        setDownloadDir(ctx);
    }

    public static String[] getRequiredPermissions() {
        // A new array on each call, so a caller may change it without affecting others.
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network, or a network not yet connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return "wifi";
            case ConnectivityManager.TYPE_MOBILE: return "mobile";
            // Any other type, such as Ethernet or VPN, gives "other".
            default: return "other";
        }
    }

    /** The display's width and height in pixels. */
    public static int[] getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap when the device
        // rotates.
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** The device IMEI, or "" when it can't be read (no permission, no phone). */
    public static String getImei(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String generateId() {
        // A random 128-bit UUID as 32 lowercase hex digits, not tied to the device.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, whitespace alone counts here: " " is blank but not empty.
        return s == null || s.trim().length() == 0;
    }

    /** Comma-separated tags as a list; blanks are skipped. */
    public static List<String> splitTags(String tags) {
        List<String> list = new ArrayList<String>();
        if (tags != null) {
            // For " a, ,b," the result is [a, b]: the blank middle part is skipped, each kept part
            // is trimmed, and split drops the trailing empty part.
            for (String tag : tags.split(",")) {
                if (!isBlank(tag)) {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }

    /** The version code of an installed package, or -1 when it is not installed. */
    public static int getVersionCode(Context ctx, String pkg) {
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            // Any failure, whether the package is missing or the name is null, gives the same -1.
            return -1;
        }
    }

    public static int getPackageVersionCode(Context ctx, String pkg) {
        return getVersionCode(ctx, pkg);
    }

    public static void openUri(Context ctx, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // A null or unparsable URI, or no app able to open it, is only logged, so this call
            // never throws.
            log('e', "openUri " + uri + ": " + e);
        }
    }

    public static void log(char level, String msg) {
        switch (level) {
            case 'e': Log.e(TAG, msg); break;
            case 'w': Log.w(TAG, msg); break;
            case 'd': Log.d(TAG, msg); break;
            case 'v': Log.v(TAG, msg); break;
            // Any level other than e, w, d or v, such as 'i', logs at info.
            default: Log.i(TAG, msg); break;
        }
    }

    public static void saveString(Context ctx, String key, String value) {
        // commit blocks until the value is written to the private store.
        store(ctx).edit().putString(key, value).commit();
    }

    public static String getString(Context ctx, String key) {
        // Never null: an absent key, including one saved as null (putString with null removes it),
        // gives "".
        return store(ctx).getString(key, "");
    }

    private static SharedPreferences store(Context ctx) {
        return ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The time in ms, days from today, at hour:minute:second.ms. */
    public static long calculateNextTime(int days, int hour, int minute, int second, int ms) {
        Calendar cal = Calendar.getInstance();
        // Days are added before the time fields are set, in the device's time zone. Days 1 with
        // hour 3 and zeros gives 03:00:00.000 tomorrow; days 0 with an hour already past gives a
        // time earlier than now.
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, ms);
        return cal.getTimeInMillis();
    }

    /** Opens the installer for downloadDir/fileName.apk (through the FileProvider on N and later). */
    public static void installApk(Activity activity, String fileName) {
        if (activity == null || fileName == null) {
            return;
        }
        // The name is given without its extension: "update" opens downloadDir/update.apk.
        File apk = new File(downloadDir, fileName + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for the app whose paths cover
            // downloadDir, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".filepro", apk);
            // The grant lets the installer read the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // From N on, a file URI passed to another app throws FileUriExposedException, which is
            // why the two branches differ.
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static Bitmap readBitmap(Context ctx, int resId) {
        // Returns null when the resource can't be decoded as an image.
        return BitmapFactory.decodeResource(ctx.getResources(), resId);
    }
}
