// Stand-in for the sign-in SDK, which can't be had: the stand-in sign-in starts no activity, so
// there is no result to take back here.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
