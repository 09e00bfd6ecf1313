/*
 * Shows the about screen: it sets the title, fills the version line from AppUtils.versionName and
 * the contact line from a fixed number through format strings, and makes the check-update text
 * call checkUpdate(true, true) on each tap.
 */
package com.prinobex.jiukj.activity;

import android.os.Bundle;
import android.view.View;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.utils.AppUtils;

/**
 * Activity to show up about us
 */
public class AtAboutInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.at_about_info);

        // Set view title
        setTextRes(R.id.text_title, R.string.si_about_us);

        String version = getString(R.string.si_cur_version, AppUtils.versionName);
        setTextById(R.id.text_about_version, version);

        // The contact value is a literal string passed into the si_connect_us format, so changing
        // it means a code change rather than a resource edit.
        String kefu = getString(R.string.si_connect_us, "1000000001");
        setTextById(R.id.text_kefu, kefu);


        // check click for check update button event
        this.setClickById(R.id.text_check_update, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Send check update
                checkUpdate(true, true);

            }
        });
    }

}
