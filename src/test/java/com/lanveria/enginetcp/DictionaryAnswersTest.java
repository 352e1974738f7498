package com.lanveria.enginetcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Each test calls one dictionary job and reads back what it left in Lua's dictionary, mostly under
 * TerminalInfoTable.
 */
public class DictionaryAnswersTest extends GameCase {
    private static final String T = "TerminalInfoTable";

    /**
     * Packs text as gzip, then Base64 with no line breaks, which is the form the content field
     * takes. gz must be closed before out is read, because closing writes the gzip trailer.
     */
    private static String gzipBase64(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(text.getBytes("UTF-8"));
        gz.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void substringToLuaCutsAndFlagsWholeStrings() {
        // With lua_str_len 4 and a six-character string, the result is cut to "abcd" and
        // result_len is 0. A length equal to the string's, 6, returns it whole with 1.
        host.set("substringToLua", "substringToLua_parm", "{\"lua_str\":\"abcdef\",\"lua_str_len\":4}");
        host.call("substringToLua");
        assertEquals("abcd", host.get("substringToLua", "substringToLua_result"));
        assertEquals("0", host.get("substringToLua", "substringToLua_result_len"));

        host.set("substringToLua", "substringToLua_parm", "{\"lua_str\":\"abcdef\",\"lua_str_len\":6}");
        host.call("substringToLua");
        assertEquals("abcdef", host.get("substringToLua", "substringToLua_result"));
        assertEquals("1", host.get("substringToLua", "substringToLua_result_len"));

        // Without lua_str_len the call leaves the earlier result in place, so "abcdef" stays.
        host.set("substringToLua", "substringToLua_parm", "{\"lua_str\":\"xy\"}");
        host.call("substringToLua");
        assertEquals("abcdef", host.get("substringToLua", "substringToLua_result"));
    }

    @Test
    public void unBase64UngzipFlagsJsonOnly() throws Exception {
        String event = "syncUnBase64UngzipCheckJsonFormatForLua";
        host.set(event, event + "_parm", "{\"content\":\"" + gzipBase64("[1,2]") + "\"}");
        host.call(event);
        assertEquals("{\"result\":\"[1,2]\",\"flag\":1}", host.result(event));

        host.set(event, event + "_parm", "{\"content\":\"" + gzipBase64("not json") + "\"}");
        host.call(event);
        assertEquals("{\"result\":\"not json\",\"flag\":0}", host.result(event));

        // Content that does not unpack is answered with the whole parm string as result and flag
        // 0.
        host.set(event, event + "_parm", "{\"content\":\"bm90IGd6aXA=\"}");
        host.call(event);
        assertEquals("{\"result\":\"{\\\"content\\\":\\\"bm90IGd6aXA=\\\"}\",\"flag\":0}", host.result(event));
    }

    @Test
    public void getNetworkTypeWritesTheType() {
        host.call("getNetworkType");
        // Any single digit from 0 to 4 is accepted, since the test does not choose the network.
        assertTrue(host.get("networkType", "type").matches("[0-4]"));
    }

    @Test
    public void initLocalInfoForLuaWritesTheDevice() {
        host.call("initLocalInfoForLua");
        // These are the device id GameHost gives the TelephonyManager, and the version code and
        // name of the test package.
        assertEquals("358240051111110", host.get(T, "device_id"));
        assertEquals("1", host.get(T, "app_version_code"));
        assertEquals("1.0", host.get(T, "app_version_name"));
    }

    @Test
    public void getLocalMacAddressForLuaWritesTheMac() {
        host.call("getLocalMacAddressForLua");
        assertTrue(host.get(T, "mac").matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    @Test
    public void getNetWorkTypeForLuaWritesTheType() {
        host.call("getNetWorkTypeForLua");
        assertTrue(host.get(T, "network_type").matches("[0-4]"));
    }

    @Test
    public void getTotalMemoryInfosForLuaWritesAllFour() {
        host.call("getTotalMemoryInfosForLua");
        assertTrue(Long.parseLong(host.get(T, "total_memory")) > 0);
        assertTrue(host.get(T, "avail_memory").matches("\\d+"));
        assertTrue(host.get(T, "memory_threshold").matches("\\d+"));
        // The test device never reports low memory.
        assertEquals("false", host.get(T, "is_low_memory"));
    }

    @Test
    public void getTotalMemoryForLuaReadsMeminfoInMegabytes() {
        host.call("getTotalMemoryForLua");
        // The value is in megabytes, so a total over 100 is expected.
        assertTrue(Long.parseLong(host.get(T, "total_memory")) > 100);
    }

    @Test
    public void getAvailMemoryForLuaWritesMegabytes() {
        host.call("getAvailMemoryForLua");
        assertTrue(host.get(T, "avail_memory").matches("\\d+"));
    }

    @Test
    public void getIsLowMemoryForLuaWritesTheState() {
        host.call("getIsLowMemoryForLua");
        assertEquals("false", host.get(T, "is_low_memory"));
    }

    @Test
    public void getMemoryThresholdForLuaWritesMegabytes() {
        host.call("getMemoryThresholdForLua");
        assertTrue(host.get(T, "memory_threshold").matches("\\d+"));
    }

    @Test
    public void getSDCardStateForLuaMapsTheState() {
        host.call("getSDCardStateForLua");
        // The expected value follows the storage state, which GameHost sets to mounted, so this is
        // "1" unless a test changes it.
        assertEquals(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) ? "1" : "0",
                host.get(T, "sdcard_state"));
    }

    @Test
    public void getInternalUpdatePathForLuaEndsWithASeparator() {
        host.call("getInternalUpdatePathForLua");
        String path = host.get(T, "internal_update_path");
        // The trailing separator lets callers append a file name directly, and the folder must
        // already exist.
        assertTrue(path.endsWith("/app_apkUpdate/"));
        assertTrue(new java.io.File(path).isDirectory());
    }

    @Test
    public void isAndroidBluetoothAppExistForLuaIsZeroWithoutOne() {
        host.call("isAndroidBluetoothAppExistForLua");
        assertEquals("0", host.get(T, "bluetooth_app"));
    }

    @Test
    public void emptyByDesignCallsAnswerNothing() {
        // Neither job is expected to write back, so no LuaEventCall entry may appear.
        host.call("getCurrentGetuiClientIdForLua");
        host.call("isWXAppSupportPaymentForLua");
        assertNull(host.get("LuaEventCall", "LuaEventCall"));
    }
}
