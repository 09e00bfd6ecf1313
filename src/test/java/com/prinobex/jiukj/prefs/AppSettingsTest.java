/*
 * A Robolectric round-trip test of AppSettings persistence. It writes distinct values to every
 * field in SAVED by reflection, saves them, overwrites them with a second set, loads, and compares
 * the result with the first set. A second test checks that two loads with no save between them
 * return the same uniqueId.
 */
package com.prinobex.jiukj.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AppSettingsTest {
    /** Every field save() writes and load() reads back. */
    private static final String[] SAVED = {"isFirst", "codeVer", "cfgVer", "refreshTime9",
            "refreshTime19", "refreshTime29", "refreshTimeQj", "refreshTimeHot", "regTbUrl",
            "taoDoAddr", "pushTags", "isUseUmeng", "isShowGoTaobaoDlg", "commentTime",
            "commentNotice", "isCommented", "tabTitle9", "tabTitle19", "tabTitle29", "tabTitleChao",
            "chkUpdateDays", "chkUpdateTime", "goodsIsShowNotice", "pushType", "serverUrl",
            "shareUrl", "appListVer", "isShowAppAd", "userId", "uniqueId", "askPermissionsTimes"};

    /** A value for field i that differs from every default and from the other fields' values. */
    private static Object value(Field f, int i, boolean other) throws Exception {
        Class<?> t = f.getType();
        // other moves the base from 100 to 500, so the two passes never give a field the same int,
        // long or string. For example, cfgVer at index 2 gets 102 and then 502.
        int n = (other ? 500 : 100) + i;
        // Booleans take the opposite of a fresh instance's default on the first pass and the
        // default itself on the second (XOR with other).
        if (t == boolean.class) return !(Boolean) f.get(new AppSettings()) ^ other;
        if (t == int.class) return n;
        // Long fields get 1000000 added, so index 2 would give 1000102.
        if (t == long.class) return 1000000L + n;
        // Any other type gets a string built from the field name, for example "serverUrl_124" at
        // index 24. f.set rejects it unless the field is a String.
        return f.getName() + "_" + n;
    }

    @Test
    public void saveThenLoadRestoresEveryField() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        AppSettings s = AppSettings.getInstance();
        for (int i = 0; i < SAVED.length; i++) {
            // getField finds only public fields, so every name in SAVED must be a public field of
            // AppSettings.
            Field f = AppSettings.class.getField(SAVED[i]);
            f.set(s, value(f, i, false));
        }
        // The second pass overwrites memory between save and load, so only values read back from
        // storage can pass the final check.
        AppSettings.save(ctx);
        for (int i = 0; i < SAVED.length; i++) {
            Field f = AppSettings.class.getField(SAVED[i]);
            f.set(s, value(f, i, true));
        }
        AppSettings.load(ctx);
        for (int i = 0; i < SAVED.length; i++) {
            Field f = AppSettings.class.getField(SAVED[i]);
            assertEquals(SAVED[i], value(f, i, false), f.get(s));
        }
    }

    @Test
    public void aFreshInstallsUniqueIdIsTheOneLaterLoadsRead() {
        Application ctx = RuntimeEnvironment.getApplication();
        // load returns the instance. Two loads with no save between them must agree on uniqueId.
        String first = AppSettings.load(ctx).uniqueId;
        assertEquals(first, AppSettings.load(ctx).uniqueId);
    }
}
