/*
 * Static facade over the Alibc trade and login SDKs: it starts and stops the SDK, logs users in
 * and out, copies the login session into AppSettings, and opens cart, order, item detail and
 * arbitrary URL pages. Every open call shares one lazily built show-params object and one
 * taoke-params object, builds fresh extra params carrying the app version, and attaches a
 * TradeCallback so purchases can reach the backend. initSdk is asynchronous; isSdkInitialized and
 * isLoggedIn report whether it has finished and whether a user is signed in.
 */
package com.prinobex.jiukj.thirds.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TradeHelper {

    /**
     * Built on the first getShowParams call and reused by every open method, so a change made by
     * one caller, such as openUrl's fail mode, stays in effect for later pages.
     */
    private static AlibcShowParams showParams = null;
    /**
     * Built on the first getTaokeParams call and passed to every open method.
     */
    private static AlibcTaokeParams taokeParams = null;

    /**
     * Created once from empty constructor arguments whose fields are then overwritten; later calls
     * return the same object, including its extraParams map.
     */
    public static AlibcTaokeParams getTaokeParams() {
        if (taokeParams == null) {
            taokeParams = new AlibcTaokeParams("", "", "");
            taokeParams.pid = "YOUR_TAOKE_PID";
            taokeParams.subPid = "YOUR_TAOKE_PID";
            taokeParams.adzoneid = "YOUR_ADZONE_ID";
            taokeParams.extraParams = new HashMap<>();
            taokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");
        }
        return taokeParams;
    }

    /**
     * Skips a null extraData; otherwise the request code, result code and data go unchanged to
     * CallbackContext.onActivityResult.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent extraData) {
        if (extraData == null) {
            return;
        }
        CallbackContext.onActivityResult(requestCode, resultCode, extraData);
    }

    /**
     * Cart, order and URL pages give TradeCallback a null pid and source id, unlike openDetail.
     */
    public static void openCart(Activity context) {
        Map<String, String> exParams = buildTradeParams();
        AlibcTrade.openByBizCode(context, new AlibcMyCartsPage(), null, new WebViewClient(), new WebChromeClient(),
                "cart", getShowParams(), getTaokeParams(), exParams, new TradeCallback(null, null, context));
    }

    /**
     * orderType goes straight into AlibcMyOrdersPage; the wrappers below pass 0 for openAllOrders
     * and 1 to 4 for the wait-pay, wait-receive, wait-rate and refund variants.
     */
    public static void openOrders(Activity context, int orderType) {
        Map<String, String> exParams = buildTradeParams();
        AlibcTrade.openByBizCode(context, new AlibcMyOrdersPage(orderType, true), null, new WebViewClient(), new WebChromeClient(),
                "order", getShowParams(), getTaokeParams(), exParams, new TradeCallback(null, null, context));
    }

    /**
     * On success the toast is shown, the new session is copied into the AppSettings fields through
     * loadSession, and only then is message 105 sent, so a handler reacting to it finds those
     * fields already set. A null handler skips the message; failures do nothing.
     */
    public static void showLogin(Activity context, Handler handler) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                Toast.makeText(context, R.string.si_login_success, Toast.LENGTH_SHORT).show();
                loadSession(context);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 105;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * A null session leaves the settings untouched. Otherwise openId, nick and avatarUrl are
     * written into the settings fields of the same names and saved at once.
     */
    public static void saveSession(Activity context, Session session) {
        if (session == null) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        settings.openId = session.openId;
        settings.nick = session.nick;
        settings.avatarUrl = session.avatarUrl;
        AppSettings.save(context);
    }

    /**
     * Sets the fail mode to jump to H5 on the shared showParams object, not a copy, so every later
     * open call carries that mode too.
     */
    public static void openUrl(Activity context, String location) {
        AlibcShowParams showParams = getShowParams();
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

        Map<String, String> exParams = buildTradeParams();
        AlibcTrade.openByUrl(context, "", location, null, new WebViewClient(), new WebChromeClient(), showParams,
                getTaokeParams(), exParams, new TradeCallback(null, null, context));
    }

    /**
     * Init runs asynchronously and both callbacks are empty, so completion can only be observed
     * through isSdkInitialized.
     */
    public static void initSdk(Application application) {
        AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * The only open method that gives TradeCallback a real pid and source id, so a purchase here
     * is posted with them.
     */
    public static void openDetail(String pid, String itemId, Activity context) {
        Map<String, String> exParams = buildTradeParams();
        // itemId is also sent as "sid" in the extra params. The TradeCallback receives pid and
        // itemId in that order.
        exParams.put("sid", itemId);
        AlibcTrade.openByBizCode(context, new AlibcDetailPage(itemId), null, new WebViewClient(), new WebChromeClient(),
                "detail", getShowParams(), getTaokeParams(), exParams, new TradeCallback(pid, itemId, context));
    }

    public static AlibcShowParams getShowParams() {
        if (showParams == null) {
            showParams = new AlibcShowParams();
            showParams.setOpenType(OpenType.Native);
            showParams.setClientType("taobao");
            showParams.setBackUrl("alisdk://");
        }
        return showParams;
    }

    public static void openAllOrders(Activity context) {
        openOrders(context, 0);
    }

    public static void openWaitPayOrders(Activity context) {
        openOrders(context, 1);
    }

    /**
     * initState is null-checked first, so this returns false instead of throwing while it is
     * unset.
     */
    public static boolean isSdkInitialized() {
        return (AlibcTradeSDK.initState != null && AlibcTradeSDK.initState.isInitialized());
    }

    public static void openWaitReceiveOrders(Activity context) {
        openOrders(context, 2);
    }

    /**
     * Short-circuits: AlibcLogin is not consulted unless the SDK reports itself initialized.
     */
    public static boolean isLoggedIn() {
        return isSdkInitialized() && AlibcLogin.getInstance().isLogin();
    }

    public static void destroySdk() {
        AlibcTradeSDK.destory();
    }

    public static void openWaitRateOrders(Activity context) {
        openOrders(context, 3);
    }

    /**
     * Returns a new map on each call, so openDetail can add sid without touching the params of
     * other pages.
     */
    public static Map<String, String> buildTradeParams() {
        Map<String, String> exParams = new HashMap<>();
        exParams.put("vercode", String.valueOf(AppUtils.versionCode));
        exParams.put("vertitle", AppUtils.versionName);
        return exParams;
    }


    public static void openRefundOrders(Activity context) {
        openOrders(context, 4);
    }

    /**
     * Copies whatever session AlibcLogin currently holds into AppSettings via saveSession.
     */
    public static void loadSession(Activity context) {
        saveSession(context, AlibcLogin.getInstance().getSession());
    }

    /**
     * Only success shows a toast; the failure callback is empty.
     */
    public static void logout(final Activity context) {
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                Toast.makeText(context, R.string.si_logout_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }


}
