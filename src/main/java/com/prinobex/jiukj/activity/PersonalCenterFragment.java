/*
 * Builds a personal-center screen with a login/register header, five order links and a 3×3 tool
 * grid drawn from MENU_ITEMS. onCreateView inflates the layout once, caches it in rootView, then
 * runs initViews and addToolGrid. addToolGrid calls buildToolRow for each row and gives every
 * filled cell a ToolItemClickListener that carries its index. Login state flows through
 * TradeHelper: onClick starts login with the fragment's handler, whose messages reach
 * onLoginMessage, while visibility changes and the logout dialog switch the header between its two
 * states. The visibility of the register view doubles as the record of which state is currently
 * shown.
 */
package com.prinobex.jiukj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.goods.Resettable;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.GlideHelper;
import com.prinobex.jiukj.utils.TaokeUrls;

import java.net.URLDecoder;

import static com.prinobex.jiukj.utils.AppUtils.isNullOrEmpty;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener, ShareChannels, MenuConfig, EventIds {

    public PersonalCenterFragment() {
        // Login results come back through this handler, which is passed to TradeHelper.showLogin.
        // If the fragment is detached when a message arrives, a Resettable payload is reset and
        // nothing else happens.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isDetached()) {
                    if (msg.obj != null && msg.obj instanceof Resettable) {
                        Resettable resettable = (Resettable) msg.obj;
                        resettable.reset();
                    }
                    return;
                }

                // Handing off to onLoginMessage lets a subclass override the reaction to login
                // results, since that method is protected.
                PersonalCenterFragment.this.onLoginMessage(msg);
            }
        };
    }

    /**
     * Click handler for one tool-grid cell; position is the cell's index in MENU_ITEMS, set by
     * buildToolRow as row * 3 + column.
     */
    class ToolItemClickListener implements android.view.View.OnClickListener {

        int position = 0;

        public ToolItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            // Analytics runs before dispatch, and only for positions that have an entry in
            // toolEvents, so a shorter event table does not throw.
            if (position < toolEvents.length) {
                AnalyticsHelper.trackEvent(activity, toolEvents[position]);
            }
            // Position 0 is handled outside the switch because it opens through TradeHelper
            // instead of an Intent.
            if (position == 0) {
                TradeHelper.openCart(activity);
                return;
            }
            Intent intent = null;
            // Cases 3 and 4 build an Intent and break to the shared startActivity below; every
            // other case returns on its own, so a null intent never reaches that call.
            switch (position) {
                // Help opens the generic web activity with the URL from HelpApi and that
                // activity's help button turned off.
                case 3:
                    AnalyticsHelper.trackEvent(activity, "ed_shopping_guide");
                    intent = new Intent(activity, AtWeb.class);
                    intent.putExtra("NAME_TITLE", "帮助");
                    intent.putExtra("NAME_WEBURL", HelpApi.getHelpUrl());
                    intent.putExtra("NAME_SHOW_HELP", false);
                    break;
                case 4:
                    intent = new Intent(activity, AtAboutInfo.class);
                    break;
                case 2:
                    intent = new Intent(activity, AtSet.class);
                    startActivity(intent);
                    AnalyticsHelper.trackEvent(activity, "ed_go_to_setting");
                    return;
                case 1:
                    AnalyticsHelper.trackEvent(activity, "ed_share_app_by_user");
                    AtShare.startShareApp(activity, true);
                    return;
                // Positions 5 to 8 map to URL slots 0 to 3 in openPlatformUrl; for example
                // position 7 passes index 2.
                case 5:
                    openPlatformUrl(activity, position, 0);
                    return;
                case 6:
                    openPlatformUrl(activity, position, 1);
                    return;
                case 7:
                    openPlatformUrl(activity, position, 2);
                    return;
                case 8:
                    openPlatformUrl(activity, position, 3);
                    return;
                default:
                    return;
            }
            startActivity(intent);
        }

    }

    /**
     * Opens the platform URL for slot index (0 to 3). AppSettings.imei and macAddress each hold
     * semicolon-separated entries, and entry index of each is taken and decoded as UTF-8. The
     * decoded macAddress entry is the URL opened, while the imei entry only has to be present; for
     * example macAddress "a;b;c" with index 1 gives "b".
     */
    private void openPlatformUrl(Activity activity, int position, int index) {
        AppSettings appSettings = AppSettings.getInstance();
        String imeiUrl = null;
        String macUrl = null;
        if (!isNullOrEmpty(appSettings.imei) && !isNullOrEmpty(appSettings.macAddress)) {
            String idStrs[] = appSettings.imei.split(";");
            String macStrs[] = appSettings.macAddress.split(";");
            // A list with no more than index entries leaves that value null.
            if (idStrs != null && index < idStrs.length) {
                imeiUrl = idStrs[index];
            }
            if (macStrs != null && index < macStrs.length) {
                macUrl = macStrs[index];
            }
            // A null entry makes decode throw; the exception is swallowed, and the null or empty
            // check below then takes the fallback.
            try {
                imeiUrl = URLDecoder.decode(imeiUrl, "utf8");
                macUrl = URLDecoder.decode(macUrl, "utf8");
            } catch (Exception e) {

            }
        }
        // Fall back to the bundled URL when no configured one is available
        if (isNullOrEmpty(imeiUrl) || isNullOrEmpty(macUrl)) {
            // The fallback shows the item's title string from MENU_ITEMS as a toast, then opens
            // TaokeUrls.urls at the same index, so that array needs at least four entries for
            // positions 5 to 8.
            showToast(MENU_ITEMS[position][1]);
            macUrl = TaokeUrls.urls[index];
        }
        TradeHelper.openUrl(activity, macUrl);
    }

    /**
     * Stacks three rows of three cells, enough for the nine MENU_ITEMS entries, with each row
     * followed by a one-pixel gray3 divider spanning the width. It must run after onCreateView has
     * set rootView and inflater.
     */
    private void addToolGrid() {
        LayoutParams divideVParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        LayoutParams matchParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout gridHolder = (LinearLayout) rootView.findViewById(R.id.personal_center_llay_cate_grid_holder);
        for (int i = 0; i < 3; i++) {
            LinearLayout rowLayout = buildToolRow(i);
            gridHolder.addView(rowLayout, matchParams);
            LinearLayout divider = new LinearLayout(getActivity());
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundResource(R.color.gray3);
            gridHolder.addView(divider, divideVParams);
        }
    }

    /**
     * Routes the login, register and five order views to this fragment's onClick and caches the
     * login text and logo. loginText stays null until this runs, and the state methods use that as
     * their readiness check.
     */
    private void initViews() {
        bindClickById(R.id.personal_center_text_login, this);
        bindClickById(R.id.personal_center_text_reg, this);
        bindClickById(R.id.personal_center_text_all_orders, this);
        bindClickById(R.id.personal_center_text_wait_pay, this);
        bindClickById(R.id.personal_center_text_wait_send, this);
        bindClickById(R.id.personal_center_text_wait_receive, this);
        bindClickById(R.id.personal_center_text_wait_review, this);
        loginText = (TextView) findView(R.id.personal_center_text_login);
        loginLogo = (ImageView) findView(R.id.personal_center_text_login_logo);
        loginLogo.setImageResource(R.mipmap.ic_tb_logo);
    }

    /**
     * Only moves the header to the logged-in state; when TradeHelper reports no session the header
     * is left as it is. It returns early before the view exists.
     */
    private void refreshLoginState() {
        if (loginText == null) {
            return;
        }
        if (TradeHelper.isLoggedIn()) {
            // loadSession runs on each visible refresh while logged in, even when the header
            // already shows the logged-in state.
            TradeHelper.loadSession(getActivity());
            showLoggedInState();
        }
    }

    private void showLoggedInState() {
        // A gone register view means the logged-in state is already shown, so repeated calls do
        // nothing and the avatar is requested only once per login.
        if (loginText == null || findView(R.id.personal_center_text_reg).getVisibility() == View.GONE) {
            return;
        }
        loginText.setText(R.string.si_logout);
        findView(R.id.personal_center_text_reg).setVisibility(View.GONE);
        AppSettings appSettings = AppSettings.getInstance();
        // Without a stored avatar URL the logo keeps whatever image it already has.
        if (loginLogo == null || isNullOrEmpty(appSettings.avatarUrl)) {
            return;
        } else {
            // The avatar is loaded from appSettings.avatarUrl, with ic_tb_logo as the placeholder.
            GlideHelper.with(getActivity()).load(appSettings.avatarUrl)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .placeholder(R.mipmap.ic_tb_logo).into(loginLogo);
        }
    }

    /**
     * Reverses showLoggedInState; making the register view visible again lets the next
     * showLoggedInState call run.
     */
    private void showLoggedOutState() {
        if (loginText == null) {
            return;
        }
        loginText.setText(R.string.si_login);
        findView(R.id.personal_center_text_reg).setVisibility(View.VISIBLE);
        loginLogo.setImageResource(R.mipmap.ic_tb_logo);
    }

    /**
     * Assumes the host activity is a BaseActivity and reuses its dc_install_app dialog layout,
     * replacing the content text with the logout question. The yes button dismisses, logs out
     * through TradeHelper and resets the header; the no button only dismisses.
     */
    private void showLogoutDialog() {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showDialogLayout(R.layout.dc_install_app, true);
        activity.setDialogWindow();
        TextView textView = (TextView) activity.currentDialog.findViewById(R.id.dialog_content_text);
        setTextRes(textView, R.string.si_logout_ask);

        bindClick(activity.currentDialog.findViewById(R.id.dialog_download_yes), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.dismissDialog();
                TradeHelper.logout(activity);
                showLoggedOutState();
            }
        });
        bindClick(activity.currentDialog.findViewById(R.id.dialog_download_no), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.dismissDialog();
            }
        });
    }

    /**
     * Builds one horizontal row of three cells, each with weight 1 so they share the width
     * equally, and a one-pixel vertical divider after the first two only.
     */
    private LinearLayout buildToolRow(int row) {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;

        LayoutParams divideParams = new LayoutParams(1, LayoutParams.FILL_PARENT);
        for (int i = 0; i < 3; i++) {
            // Cell index in MENU_ITEMS; for example row 2, column 1 gives 7, which later opens URL
            // slot 2.
            int pos = row * 3 + i;
            // Inflated without a parent, so the layout's own root layout params are dropped and
            // params below apply instead.
            View view = inflater.inflate(R.layout.ig_tools_list, null);
            rowLayout.addView(view, params);
            if (pos < MENU_ITEMS.length) {
                int[] menuItem = MENU_ITEMS[pos];
                ImageView iconImage = (ImageView) view.findViewById(R.id.image_icon);
                iconImage.setImageResource(menuItem[0]);
                TextView textTitle = (TextView) view.findViewById(R.id.text_platform);
                setTextRes(textTitle, menuItem[1]);
                bindClick(view, new ToolItemClickListener(pos));
            } else {
                // Cells past the end of MENU_ITEMS stay blank white and get no click listener.
                view.setBackgroundColor(Color.WHITE);
            }
            if (i < 2) {
                LinearLayout divider = new LinearLayout(getActivity());
                divider.setOrientation(LinearLayout.VERTICAL);
                divider.setBackgroundResource(R.color.gray3);
                rowLayout.addView(divider, divideParams);
            }

        }
        return rowLayout;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root keeps the grid from being built a second time when the view is
        // requested again.
        if (rootView != null) {
            return rootView;
        }
        // The inflater is kept because buildToolRow uses it after this method returns.
        inflater = layoutInflater;
        rootView = layoutInflater.inflate(R.layout.flag_personal_center, null);
        initViews();
        addToolGrid();
        return rootView;
    }

    /**
     * Only message code 105 switches the header to logged in; other codes are ignored.
     */
    protected void onLoginMessage(Message msg) {
        if (msg.what == 105) {
            showLoggedInState();
        }
    }

    /**
     * Looks up a view in rootView, or returns null before onCreateView has run.
     */
    public View findView(int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The login state is checked each time the fragment becomes visible, not only when its
        // view is created.
        if (visible) {
            refreshLoginState();
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        switch (view.getId()) {
            case R.id.personal_center_text_all_orders:
                AnalyticsHelper.trackEvent(activity, "event_id_all_orders");
                TradeHelper.openAllOrders(activity);
                break;
            // The same view toggles. With a session it asks to confirm logout; otherwise it starts
            // login with handler, so the result comes back through handleMessage and
            // onLoginMessage.
            case R.id.personal_center_text_login:
                if (TradeHelper.isLoggedIn()) {
                    AnalyticsHelper.trackEvent(activity, "event_id_logout");
                    showLogoutDialog();
                } else {
                    AnalyticsHelper.trackEvent(activity, "event_id_login");
                    TradeHelper.showLogin(activity, handler);
                }
                break;
            // Registration opens in the generic web activity with the URL stored in
            // AppSettings.regTbUrl.
            case R.id.personal_center_text_reg:
                AnalyticsHelper.trackEvent(activity, "ed_w_reg_taobao");
                Intent intent = new Intent(activity, AtWeb.class);
                intent.putExtra("NAME_TITLE", "注册淘宝");
                intent.putExtra("NAME_WEBURL", AppSettings.getInstance().regTbUrl);
                startActivity(intent);
                break;
            case R.id.personal_center_text_wait_pay:
                AnalyticsHelper.trackEvent(activity, "event_id_wait_pay");
                TradeHelper.openWaitPayOrders(activity);
                break;
            // The "wait receive" button opens the rate-orders page, and "wait review" and "wait
            // send" are mapped the same way below.
            case R.id.personal_center_text_wait_receive:
                AnalyticsHelper.trackEvent(activity, "event_id_wait_receive");
                TradeHelper.openWaitRateOrders(activity);
                break;
            case R.id.personal_center_text_wait_review:
                AnalyticsHelper.trackEvent(activity, "event_id_wait_review");
                TradeHelper.openRefundOrders(activity);
                break;
            case R.id.personal_center_text_wait_send:
                AnalyticsHelper.trackEvent(activity, "event_id_wait_send");
                TradeHelper.openWaitReceiveOrders(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set in onCreateView and read later by buildToolRow.
     */
    protected LayoutInflater inflater = null;
    private TextView loginText = null;
    private ImageView loginLogo = null;
    private LinearLayout gridHolder = null;
    /**
     * Created in the constructor and handed to TradeHelper.showLogin.
     */
    private Handler handler = null;

}
