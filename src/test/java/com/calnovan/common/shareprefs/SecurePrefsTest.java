/*
 * Robolectric tests that the preference helpers round-trip each value type, fall back to defaults
 * for absent keys, keep keys and values out of the plain XML file, and switch the per-user file
 * through setPreferenceNameExtra. setPreferenceNameExtra rewrites the mutable static WB_USER, so
 * resetUserFile restores the base name after each test and later tests start from it.
 */
package com.calnovan.common.shareprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetUserFile() {
        WbShared.WB_USER = "user_security_prefs";
    }

    private String fileText(String name) throws Exception {
        // SharedPreferences keeps each file as shared_prefs/<name>.xml under the data folder, so
        // its raw text can be searched for plain keys and values.
        File file = new File(context.getDataDir(), "shared_prefs/" + name + ".xml");
        assertTrue(file + " missing", file.exists());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void valuesComeBackAndMissingKeysGiveDefaults() throws Exception {
        WbSharedUtil.setComString(context, "access_token", "tok-7f3a9c");
        // This long is above the int range, so any truncation to int on the way through would show
        // as a mismatch.
        WbSharedUtil.setComLong(context, WbSharedUtil.LAUNCH_APP_TIME_NODE, 1700000000123L);
        WbSharedUtil.setComInt(context, WbSharedUtil.APP_VERSION_CODE, 42);
        WbSharedUtil.setComBoolean(context, "agreed", true);
        WbSharedUtil.setComJson(context, "bundle", new JSONObject().put("md5", "abc"));

        assertEquals("tok-7f3a9c", WbSharedUtil.getComString(context, "access_token"));
        assertEquals(1700000000123L, (long) WbSharedUtil.getComLong(context, WbSharedUtil.LAUNCH_APP_TIME_NODE));
        assertEquals(42, WbSharedUtil.getComInt(context, WbSharedUtil.APP_VERSION_CODE));
        assertTrue(WbSharedUtil.getComBoolean(context, "agreed"));
        assertEquals("abc", WbSharedUtil.getComJson(context, "bundle").getString("md5"));
        // An absent key returns the caller's default of 2.5; a delta of 0 demands exact equality.
        assertEquals(2.5, WbShared.getDouble(context, WbShared.WB_APP, "missing", 2.5), 0);

        // Documented defaults of the facade for keys never written.
        assertEquals("", WbSharedUtil.getComString(context, "missing"));
        assertEquals(0L, (long) WbSharedUtil.getComLong(context, "missing"));
        assertEquals(0, WbSharedUtil.getComInt(context, "missing"));
        // The default passed is true, because a built-in false would be indistinguishable from a
        // stored false.
        assertTrue(WbSharedUtil.getComBoolean(context, "missing", true));
        assertNull(WbSharedUtil.getComJson(context, "missing"));

        WbSharedUtil.remove(context, "access_token");
        // After remove, the getter falls back to "", the same as for a key never written.
        assertEquals("", WbSharedUtil.getComString(context, "access_token"));
    }

    @Test
    public void fileOnDiskHoldsNoPlainKeyOrValue() throws Exception {
        WbSharedUtil.setComString(context, "access_token", "tok-7f3a9c");
        String xml = fileText(WbShared.WB_APP);
        // Passing xml as the message prints the whole file when the assertion fails.
        assertFalse(xml, xml.contains("access_token"));
        assertFalse(xml, xml.contains("tok-7f3a9c"));
    }

    @Test
    public void perferenceNameExtraSwitchesTheUserFile() throws Exception {
        WbShared.setPreferenceNameExtra("42");
        WbShared.putString(context, WbShared.WB_USER, "nickname", "alice");
        WbShared.setPreferenceNameExtra("43");
        // WB_USER becomes the base name, "_" and the extra, so "43" gives user_security_prefs_43.
        assertEquals("user_security_prefs_43", WbShared.WB_USER);
        // Under extra 43 the file is a different one, so the nickname written under 42 reads as
        // "".
        assertEquals("", WbShared.getString(context, WbShared.WB_USER, "nickname"));
        WbShared.setPreferenceNameExtra("42");
        assertEquals("alice", WbShared.getString(context, WbShared.WB_USER, "nickname"));
        // The value written under 42 is still readable there but must not appear as plain text in
        // that file.
        assertFalse(fileText("user_security_prefs_42").contains("alice"));
    }
}
