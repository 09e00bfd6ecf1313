/*
 * Static entry points returning Glide's RequestManager for a Context or an androidx Fragment,
 * which ties loads to that lifecycle.
 */
package com.prinobex.jiukj.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideHelper {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(androidx.fragment.app.Fragment fragment) {
        return Glide.with(fragment);
    }
}
