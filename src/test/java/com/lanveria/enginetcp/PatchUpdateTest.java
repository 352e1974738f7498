package com.lanveria.enginetcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts from the directory PatchUpdateDir returned, and every file here is written
 * inside it.
 */
public class PatchUpdateTest extends GameCase {
    private String dir;

    @Before
    public void updateDir() {
        host.call("PatchUpdateDir");
        dir = host.get("patchUpdate", "dir");
    }

    @Test
    public void patchUpdateDirMakesTheFolder() {
        assertTrue(dir.endsWith("/"));
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void mergeNewApkAppliesThePatchAndVerifyMd5ChecksIt() throws Exception {
        byte[] oldApk = "old game build".getBytes("UTF-8");
        byte[] newApk = "new game build, more cards".getBytes("UTF-8");
        // Paths below are joined as dir + name, which works only because dir ends in "/".
        Files.write(new File(dir, "old.apk").toPath(), oldApk);
        FileOutputStream patch = new FileOutputStream(new File(dir, "p.patch"));
        // A bsdiff patch from oldApk to newApk. MergeNewApk must rebuild newApk byte for byte from
        // it.
        Diff.diff(oldApk, newApk, patch);
        patch.close();
        host.set("patchUpdate", "oldApkPath", dir + "old.apk");
        host.set("patchUpdate", "patchPath", dir + "p.patch");
        host.set("patchUpdate", "newApkPath", dir + "new.apk");
        host.call("MergeNewApk");
        host.waitFor(3000);
        assertEquals(dir + "new.apk", host.result("MergeNewApk"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(dir, "new.apk").toPath()));

        // A digest that is not newApk's. CallResult "1" is the failure outcome, as for a bad
        // patch.
        host.set("patchUpdate", "md5", "0123456789abcdef0123456789abcdef");
        host.call("VerifyMD5");
        host.waitFor(3000);
        assertEquals("1", host.get("VerifyMD5", "CallResult"));

        // 32 lower-case hex digits with leading zeros kept. The upper-case copy is sent, so the
        // check must ignore case.
        String md5 = String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(newApk)));
        host.set("patchUpdate", "md5", md5.toUpperCase());
        host.call("VerifyMD5");
        host.waitFor(3000);
        assertEquals(md5, host.result("VerifyMD5"));
    }

    @Test
    public void mergeNewApkFailsOnABadPatchAndLeavesNoApk() throws Exception {
        // Two bytes are no valid patch, so the merge fails and must leave no new.apk behind.
        Files.write(new File(dir, "old.apk").toPath(), new byte[] {1, 2});
        Files.write(new File(dir, "bad.patch").toPath(), new byte[] {3, 4});
        host.set("patchUpdate", "oldApkPath", dir + "old.apk");
        host.set("patchUpdate", "patchPath", dir + "bad.patch");
        host.set("patchUpdate", "newApkPath", dir + "new.apk");
        host.call("MergeNewApk");
        host.waitFor(3000);
        assertEquals("1", host.get("MergeNewApk", "CallResult"));
        assertFalse(new File(dir, "new.apk").exists());
    }

    @Test
    public void patchApkInstallHandsTheNewApkToTheInstaller() {
        host.set("patchUpdate", "newApkPath", dir + "new.apk");
        host.call("PatchApkInstall");
        Intent install = host.intents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + dir + "new.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
