/*
 * Keeps the app's process-wide startup state in static fields and runs local data loading once per
 * init and release cycle. doInit loads the settings, share and push stores on the caller's thread.
 * It then starts a background thread that reads channel and version data, handles first runs and
 * upgrades, fills DeviceInfo and broadcasts a finish action. reset clears the flags so that a
 * later init repeats it all. The context given to init must be the AppCommon application object,
 * because both the load thread and reset cast it to that type.
 */
package com.prinobex.jiukj;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.base.DeviceInfo;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.prefs.PushStore;
import com.prinobex.jiukj.thirds.QQShareHelper;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;

/**
 * 应用启动时的本地数据初始化，单例，
 * 所有 mutable 状态集中在此。
 */
public class AppBootstrap {

    /** 全局 Application 上下文 */
    public static Context appContext = null;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // ----- 初始化状态标志 -----
    private static AppBootstrap instance = null;
    /**
     * While this is true, further init calls do nothing; only reset clears it.
     */
    public static boolean initialized = false;
    /**
     * Set inside the load thread's run method; startLoadThread starts no new thread while it is
     * true.
     */
    private static boolean running = false;
    public static boolean wasPaused = true;
    public static boolean destroyed = false;
    public static boolean reloadRequested = false;

    private Thread loadThread = null; // 本地配置加载线程

    public static AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    /**
     * 启动入口。
     */
    public static void init(Context ctx) {
        getInstance().doInit(ctx);
    }

    /**
     * 停机入口。
     */
    public static void release() {
        getInstance().reset();
    }

    /** 设置 reloadRequested 标志，然后执行 init()。 */
    public static void initWithReload(Context ctx) {
        reloadRequested = true;
        init(ctx);
    }

    // ----- 内部方法：业务实现 -----

    private void doInit(Context ctx) {
        // The three stores are loaded here, before the thread starts, because the thread works on
        // AppSettings.getInstance() and later saves all three of them.
        if (!initialized) {
            initialized = true;
            destroyed = false;
            appContext = ctx;
            AppSettings.load(ctx);
            ShareConfig.load(ctx);
            PushStore.load(ctx);

            startLoadThread();
        }
    }

    /** 本地配置加载线程 */
    private void startLoadThread() {
        if (running) return;

        loadThread = new Thread() {
            @Override
            public void run() {
                if (appContext == null) return;

                running = true;
                Context context = appContext;
                AppSettings settings = AppSettings.getInstance();

                AppUtils.channel = AppUtils.getMetaData(context, "ZBL_CHANNEL");

                // 由Manifest读入版本信息
                readPackageInfo(context);

                // Kept in a local because the settings flag is cleared right away, but the value
                // is needed again after the config load to decide on first setup.
                boolean isFirst = settings.isFirst;
                if (isFirst) {
                    settings.isFirst = false;

                    // 首次运行：各刷新时间前移 11 分钟
                    long expiredTime = System.currentTimeMillis() - 660000;
                    settings.refreshTime9 = expiredTime;
                    settings.refreshTime19 = expiredTime;
                    settings.refreshTime29 = expiredTime;
                    settings.refreshTimeQj = expiredTime;
                    AppUtils.lastVersionCode = 0;
                } else {
                    // lastVersionCode holds the build stored before this start: 0 on a first run,
                    // otherwise the saved codeVer, or 1 when that is 0 or negative.
                    AppUtils.lastVersionCode = settings.codeVer > 0 ? settings.codeVer : 1;
                }

                // 更新了？
                final int LAST_CODE_UPDATED_UID_CHANGED = 17;

                // A running versionCode above the stored codeVer means an upgrade: cfgVer, the
                // value checkUpdate sends, goes back to 0 and all three stores are saved.
                if (AppUtils.versionCode > settings.codeVer) {
                    settings.codeVer = AppUtils.versionCode;
                    settings.cfgVer = 0;
                    // 如果升上来则强制更新配置
                    AppSettings.save(context);
                    ShareConfig.save(context);
                    PushStore.save(context);

                    // Example: a stored codeVer of 12 upgraded to versionCode 20 gives
                    // lastVersionCode 12, which is above 0 and below 17, so the user id and unique
                    // id are saved again; a first run (0) or an upgrade from build 17 or later
                    // skips this.
                    if (AppUtils.lastVersionCode > 0 && AppUtils.lastVersionCode < LAST_CODE_UPDATED_UID_CHANGED) {
                        AppSettings.saveUid(context, AppSettings.getInstance().userId);
                        AppSettings.saveUniqId(context, AppSettings.getInstance().uniqueId, false);
                    }
                }

                ((AppCommon) context).resetProduct();
                HelpApi.setVersionQuery(AppUtils.versionCode, AppUtils.channel);
                AppUtils.loadLocalConfig(context);

                syncStatsToConfig();

                // First setup runs only on a first run, and not again once isFirstSetupDone
                // reports it as done.
                if (isFirst) {
                    if (!AppUtils.isFirstSetupDone(context)) {
                        AppUtils.doFirstSetup(context);
                    }
                }

                Intent intent = new Intent();
                intent.setAction("com.prinobex.jiukj.loadlocaldata.finish");
                context.sendBroadcast(intent);

                running = false;
            }
        };
        loadThread.start();
    }

    /**
     * 由Manifest读入版本信息
     *
     * @param ctx
     */
    private void readPackageInfo(Context ctx) {
        // If the package is not found, the empty catch leaves the version and package fields at
        // their earlier values.
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            AppUtils.versionCode = info.versionCode;
            AppUtils.packageName = info.packageName;
            AppUtils.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /** 清理 AppBootstrap 的状态。 */
    private void reset() {
        if (AppBootstrap.appContext != null) {
            ((AppCommon) AppBootstrap.appContext).resetProduct();
        }

        QQShareHelper.reset();

        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        // Clearing initialized lets the next init run the full load again; destroyed stays true
        // until doInit sets it back to false.
        instance = null;
        initialized = false;
        reloadRequested = false;
        destroyed = true;

        System.gc();
    }

    // ----- 统计数据同步 -----

    /** 同步统计数据到 DeviceInfo。 */
    public void syncStatsToConfig() {
        // Copies user, device, screen and channel values into DeviceInfo's static fields; screen
        // sizes that are still 0 at this point are copied as 0.
        if (appContext == null) return;
        Context context = appContext;
        AppSettings settings = AppSettings.getInstance();

        DeviceInfo.userId = settings.userId;
        DeviceInfo.uniqueId = settings.uniqueId;
        DeviceInfo.deviceModel = AppUtils.getDeviceModel();
        DeviceInfo.osVersion = AppUtils.getOsVersion();
        DeviceInfo.screenWidth = screenWidth;
        DeviceInfo.screenHeight = screenHeight;
        DeviceInfo.deviceId = AppUtils.getDeviceId(context);
        DeviceInfo.networkType = AppUtils.getNetworkType(context);
        DeviceInfo.channel = AppUtils.channel;
    }
}
