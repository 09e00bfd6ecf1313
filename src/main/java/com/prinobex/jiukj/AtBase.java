/*
 * Gives the app's activities shared behavior: a place in ActivityStack from construction until
 * onDestroy, a one-time screen size capture into AppGlobals, slide animations on every start and
 * finish, a Handler whose sends are guarded, one dim dialog, and a throttled version check started
 * through JkjService. AppGlobals.paused is shared by all activities. onPause sets it, and onCreate
 * and onResume clear it, so an activity created right after another pauses clears it before its
 * onResume and skips the check, while coming back from the background runs the check. Every
 * TaskListener callback here does nothing.
 */
package com.prinobex.jiukj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.prinobex.jiukj.config.ChannelStore;
import com.prinobex.jiukj.listener.TaskListener;
import com.prinobex.jiukj.model.CardData;
import com.prinobex.jiukj.model.ExtraData;
import com.prinobex.jiukj.model.FeedData;
import com.prinobex.jiukj.model.ItemBundle;
import com.prinobex.jiukj.model.ListData;
import com.prinobex.jiukj.task.Event;
import com.prinobex.jiukj.task.Result;
import com.prinobex.jiukj.thirds.StatsAgent;
import com.prinobex.jiukj.util.CommonUtils;

/**
 * base activity of application.
 */
public class AtBase extends FragmentActivity implements TaskListener
{
    protected Dialog dialog = null;
    protected Handler handler;

    public AtBase()
    {
        super();

        ActivityStack.getInstance();
        // The activity is registered as soon as the object exists, before onCreate, and onDestroy
        // removes it again.
        ActivityStack.push(this);

        // One handler per activity instance; finish clears its queue and nulls the field.
        handler = new BaseHandler(this);
    }

    protected void handleMessage(Message message)
    {
    }

    protected void init()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppGlobals.paused = false;
        // Screen size is measured only by the first activity to get here in the process, because
        // the values live in static AppGlobals fields.
        if (AppGlobals.screenWidth <= 0)
        {
            int wh[] = CommonUtils.getScreenSize(this);
            AppGlobals.screenWidth = wh[0];
            AppGlobals.screenHeight = wh[1];
        }

        Context con = getApplicationContext();
        // The application context is passed, so AppGlobals holds no reference to this activity.
        AppGlobals.init(con);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (AppGlobals.paused)
        {
            if (ChannelStore.current != null)
            {
                long now = System.currentTimeMillis();
                // Runs only when the saved next-check time is in the past; checkNewVersion then
                // pushes that time forward.
                if (now > ChannelStore.current.versionCheckTime)
                {
                    checkNewVersion(false);
                }
            }
        }
        AppGlobals.paused = false;

        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AppGlobals.paused = true;

        StatsAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ActivityStack.getInstance();
        ActivityStack.remove(this);
    }

    protected final void applyEnterAnimation()
    {
        overridePendingTransition(R.anim.am_slide_in_right, R.anim.am_slide_out_left);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // Every start through this activity, including startActivityWithAnimation and
        // startActivityForResult, slides the new screen in from the right.
        applyEnterAnimation();
    }

    public final void startActivityWithAnimation(Intent intent)
    {
        super.startActivity(intent);
        applyEnterAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        applyEnterAnimation();
    }

    protected void clearHandler()
    {
        Handler h = handler;
        if (h != null)
        {
            // A null token removes every queued callback and message. Setting the field to null
            // below makes postEmptyMessage and postMessage refuse further sends.
            h.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    protected final boolean postEmptyMessage(int what)
    {
        // Returns false and sends nothing once the activity is finishing or the handler has been
        // cleared, so callers can tell whether the message was queued.
        if (!isFinishing() && handler != null)
        {
            handler.sendEmptyMessage(what);
            return true;
        }
        return false;
    }

    protected final boolean postMessage(Message msg)
    {
        if (!isFinishing() && handler != null)
        {
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // The reverse slide is applied right after super.finish, so the closing screen moves out
        // to the right.
        overridePendingTransition(R.anim.am_slide_in_left, R.anim.am_slide_out_right);

        // After this, postEmptyMessage and postMessage return false, and isFinishing is already
        // true as well.
        clearHandler();
    }

    public void clickBack(View v)
    {
        onBackPressed();
    }

    protected final void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // The field is nulled even when the dialog was not showing, so showDialog always creates a
        // fresh one.
        dialog = null;
    }

    protected final void showDialog()
    {
        // Only one dialog is held at a time, and any earlier one is dismissed before being
        // replaced.
        dismissDialog();

        dialog = new Dialog(this, com.prinobex.jiukj.R.style.dialog_bg_dim_enabled);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    protected void checkNewVersion(boolean userCheck)
    {
        if (ChannelStore.current != null)
        {
            long now = System.currentTimeMillis();
            // The next-check time moves forward by 5 * 120 * 1000 = 600000 ms only when it has
            // passed. The service below still starts on every call while a current channel exists,
            // so a user-requested check is not held back.
            if (now > ChannelStore.current.versionCheckTime)
            {
                // set a interval time: 10 minutes.
                ChannelStore.current.versionCheckTime = now + (5 * 120 * 1000);
                ChannelStore.save(this);
            }

            Intent it = new Intent();
            // The extras carry the check flag and the userCheck value to JkjService.
            it.putExtra("KEY_CHECK_NEWVER", true);
            it.putExtra("KEY_USER_CHECK_NEWVER", userCheck);

            it.setClass(this, JkjService.class);
            startService(it);
        }
    }

    /**
     * Returns null after finish or clearHandler.
     */
    public final Handler getHandler()
    {
        return handler;
    }

    @Override
    public void onTaskStarted()
    {
        // do nothing.
    }

    @Override
    public void onItemBundleLoaded(Result<ItemBundle> result)
    {
        // do nothing.
    }

    /**
     * Because these no-op callbacks are final, subclasses cannot override them and so never react
     * to these events.
     */
    @Override
    public final void onItemBundleLoadedWithCount(Result<ItemBundle> result, int count)
    {
        // do nothing.
    }

    @Override
    public final void onEvent(Event event, int result, int returnId, Object param)
    {
        // do nothing.
    }

    @Override
    public final void onListDataLoaded(Result<ListData> result)
    {
        // do nothing.
    }

    @Override
    public final void onExtraDataLoaded(Result<ExtraData> result)
    {
        // do nothing.
    }

    @Override
    public void onItemBundleUpdated(Result<ItemBundle> result)
    {
        // do nothing.
    }

    @Override
    public void onCardDataLoaded(Result<CardData> result)
    {
        // do nothing.
    }

    @Override
    public void onFeedDataLoaded(Result<FeedData> result)
    {
        // do nothing.
    }
}
