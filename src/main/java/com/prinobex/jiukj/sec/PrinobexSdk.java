package com.prinobex.jiukj.sec;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's signing library, which can't be had and whose scheme is not known: the
 * "chk" value of each request is an MD5 digest (hex) of the action, the random value and the
 * package name. Nothing here checks it; the server stand-in only records it.
 */
public class PrinobexSdk {
    public static String Auth(Context context, String action, String rand) {
        // A null context signs with an empty package name rather than failing.
        String pkg = context == null ? "" : context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((action + "|" + rand + "|" + pkg).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masked to 0..255 so each byte gives exactly two hex digits: 16 bytes make 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any digest failure gives an empty chk instead of an exception.
            return "";
        }
    }
}
