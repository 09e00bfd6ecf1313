package com.prinobex.jiukj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat and receives WeChat's answer. The result reaches the handler given to
 * the share call as message 57, arg1 1 for success and 0 otherwise: at once when the request can't
 * be sent (no WeChat, or the SDK refuses it), else when WeChat answers here.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "wx_app_id_placeholder";

    /** Handler of the share waiting for WeChat's answer. */
    private static Handler resultHandler = null;

    private IWXAPI api = null;

    /**
     * Shares to a chat. imageUrl is not sent: the thumbnail would have to be downloaded first.
     */
    public static void shareToWxFriend(Activity activity, String title, String content, String imageUrl,
            String url, Handler handler) {
        // Session scene: a single chat.
        share(activity, SendMessageToWX.Req.WXSceneSession, title, content, url, handler);
    }

    /**
     * Shares to Moments. imageUrl is not sent, as in shareToWxFriend.
     */
    public static void shareToWxCircle(Activity activity, String title, String content, String imageUrl,
            String url, Handler handler) {
        share(activity, SendMessageToWX.Req.WXSceneTimeline, title, content, url, handler);
    }

    private static void share(Activity activity, int scene, String title, String content, String url,
            Handler handler) {
        // A new api object for each share; registerApp runs before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);

        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps transaction ids distinct between shares.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;

        // Set before sending so an immediate failure still reaches this handler; a later share
        // replaces one still waiting.
        resultHandler = handler;
        // isWXAppInstalled is checked first, so sendReq is only tried with WeChat present.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            sendResult(false);
        }
    }

    private static void sendResult(boolean success) {
        // Cleared before delivery so each share gets at most one result.
        Handler handler = resultHandler;
        resultHandler = null;
        if (handler != null) {
            Message msg = handler.obtainMessage(57);
            msg.arg1 = success ? 1 : 0;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // Not a WeChat intent: nothing to handle, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current for later reads.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code but ERR_OK, a cancel included, reports 0.
        sendResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        finish();
    }
}
