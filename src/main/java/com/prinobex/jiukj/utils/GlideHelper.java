package com.prinobex.jiukj.utils;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class GlideHelper {

    /**
     * The cast holds only if the Glide instance was built with a factory that produces
     * GlideRequestManager.
     */
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) e_2.b(context);
    }

    public static GlideRequestManager with(androidx.fragment.app.b_2 fragment) {
        return (GlideRequestManager) e_2.a(fragment);
    }
}
