/*
 * Tests AtShare's platform grid for one product row of the main screen. The @Before method
 * launches the app and waits until both the row and the server's share texts have loaded. It then
 * taps the row's share button and builds AtShare from the intent that tap starts. Each test picks
 * a grid position and checks the started intent, the toast, and that the activity finishes.
 * EntryCase supplies the server and closes the main activity afterwards.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.thirds.ShareConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5, share a product: a 9 page row's share button opens AtShare for that product; grid
 * positions 0 Qzone, 1 QQ friend, 3 WeChat friend.
 */
@RunWith(RobolectricTestRunner.class)
public class AtShareTest extends EntryCase {

    private AtShare activity;

    @Before
    public void shareARow() {
        AppHost.grantPermissions();
        AtEntry entry = launch();
        // the row and the server's share texts (the start's checkVer) are both in
        assertTrue(AppHost.waitFor(() -> ShareConfig.getInstance().shareQQContent != null
                && ProductListTest.shows(ProductListTest.page(entry, 0, 0), "男士纯棉短袖T恤")));
        // clickItem taps the given button in the row with this title and returns the intent it
        // started.
        Intent share = ProductDetailTest.clickItem(entry, "男士纯棉短袖T恤", R.id.imgView_item_share);
        activity = Robolectric.buildActivity(AtShare.class, share).setup().get();
    }

    private void choose(int position) {
        GridView grid = activity.findViewById(R.id.gridview_platform);
        // A null view is enough, since performItemClick hands the position to the grid's
        // item-click listener as a tap would.
        grid.performItemClick(null, position, 0);
        // The 100 ms idle lets posted work, such as starting the activity or showing the toast,
        // run before the checks.
        AppHost.idleFor(100);
    }

    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under this name with the shadowed package manager makes the app
        // see that app as installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
    }

    @Test
    public void qzoneWithTheQQAppSendsTheProductsTitleAndPrice() {
        installQQ();

        choose(0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("九块九包邮精选", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share prefix, then the title with the price to two decimals, then the
        // share page under the server's base URL.
        assertEquals("好东西分享给你\n男士纯棉短袖T恤 仅售9.90元，快来抢购！\n" + server.baseUrl() + "web/share.html",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDollarSignInTheTitleIsSentAsItStands() {
        installQQ();
        ((AppCommon) activity.getApplication()).getProduct().title = "T恤 US$5 \\包邮";

        choose(0);

        // The title set just before holds a dollar sign and a backslash, and both must come
        // through unchanged in the sent text.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains("T恤 US$5 \\包邮 仅售9.90元"));
    }

    @Test
    public void qqWithoutTheQQAppCloses() {
        choose(1);

        // With that package not installed nothing is started, yet the activity still finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatFriendWithoutWeChatToastsTheFailure() {
        choose(3);

        assertEquals(activity.getString(R.string.si_share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
