package com.lanveria.enginetcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telrinor.threecardpokeren_IN.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * File jobs run against the loopback server. Each test waits for the background download or upload
 * to finish.
 */
public class FileJobsTest extends GameCase {
    private String dir;

    @Before
    public void imagePath() {
        // Paths below are built as dir plus a name, so this folder path must end with a separator.
        dir = host.game.getImagePath();
    }

    private void serverPicture(String name) throws Exception {
        // Writes a 4x4 red PNG into the server's folder, where it is served as /files/name.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(host.server.file(name));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void downloadImageSavesThePictureAsPng() throws Exception {
        serverPicture("a.png");
        host.set("DownloadImage", "Url", host.server.baseUrl() + "/files/a.png");
        host.set("DownloadImage", "Name", "card");
        host.set("DownloadImage", "Path", dir);
        host.call("DownloadImage");
        host.waitFor(3000);
        // The job adds .png to the given Name and answers with that file name.
        assertEquals("{\"Name\":\"card.png\"}", host.result("DownloadImage"));
        assertTrue(new File(dir + "card.png").length() > 0);
    }

    @Test
    public void downloadHeadImageFailsForAMissingPictureOrAShortUrl() throws Exception {
        host.set("DownloadHeadImage", "DownloadHeadImage_parm",
                "{\"Url\":\"" + host.server.baseUrl() + "/files/none.png\",\"Name\":\"h\",\"Path\":\"" + dir + "\"}");
        host.call("DownloadHeadImage");
        host.waitFor(3000);
        assertEquals("1", host.get("DownloadHeadImage", "CallResult"));
        // A file missing on the server gives CallResult 1 and leaves no partial picture behind.
        assertFalse(new File(dir + "h.png").exists());

        // A Url like "x" fails before any transfer, so CallResult is checked without waitFor.
        host.set("DownloadHeadImage", "DownloadHeadImage_parm", "{\"Url\":\"x\",\"Name\":\"h\",\"Path\":\"" + dir + "\"}");
        host.call("DownloadHeadImage");
        assertEquals("1", host.get("DownloadHeadImage", "CallResult"));
    }

    @Test
    public void downloadHeadImageSavesUnderItsName() throws Exception {
        serverPicture("b.png");
        host.set("DownloadHeadImage", "DownloadHeadImage_parm",
                "{\"Url\":\"" + host.server.baseUrl() + "/files/b.png\",\"Name\":\"head\",\"Path\":\"" + dir + "\"}");
        host.call("DownloadHeadImage");
        host.waitFor(3000);
        assertEquals("{\"Name\":\"head.png\"}", host.result("DownloadHeadImage"));
        assertTrue(new File(dir + "head.png").isFile());
    }

    @Test
    public void downloadFileAnswersUnderTheCallersEventName() throws Exception {
        Files.write(host.server.file("data.bin").toPath(), new byte[] {1, 2, 3});
        host.set("downloadFile", "downloadFile_parm",
                "{\"loadUrl\":\"" + host.server.baseUrl() + "/files/data.bin\",\"savePath\":\"" + dir + "data.bin\"}");
        host.call("downloadFile");
        host.waitFor(3000);
        assertEquals("success", host.result("downloadFile"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir + "data.bin").toPath()));
        // The download must close its output stream; heldOpen looks for the file among the
        // process's open descriptors.
        assertFalse(heldOpen(new File(dir + "data.bin")));

        host.set("downloadFile", "downloadFile_parm",
                "{\"loadUrl\":\"" + host.server.baseUrl() + "/files/gone.bin\",\"savePath\":\"" + dir + "gone.bin\"}");
        host.call("downloadFile");
        host.waitFor(3000);
        assertEquals("1", host.get("downloadFile", "CallResult"));
    }

    /** Whether this process still has file open (Linux lists its open files in /proc/self/fd). */
    private static boolean heldOpen(File file) throws Exception {
        // listFiles returns null where /proc/self/fd does not exist, so this helper works only on
        // Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Canonical paths resolve each descriptor's link to the file it holds open.
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void uploadDumpFileStoresTheFileOnTheServer() throws Exception {
        File dump = new File(dir, "crash.dmp");
        Files.write(dump.toPath(), "stack".getBytes("UTF-8"));
        host.set("uploadDumpFile", "uploadDumpFile_parm",
                "{\"url\":\"" + host.server.baseUrl() + "/files/crash_1.dmp\",\"filePath\":\"" + dump + "\"}");
        host.call("uploadDumpFile");
        host.waitFor(3000);
        // The answer names the upload by the url's last path segment and gives its size: 5 bytes
        // for "stack".
        assertEquals("{\"name\":\"crash_1.dmp\",\"size\":5}", host.result("uploadDumpFile"));
        assertEquals("stack", new String(Files.readAllBytes(host.server.file("crash_1.dmp").toPath()), "UTF-8"));

        host.set("uploadDumpFile", "uploadDumpFile_parm",
                "{\"url\":\"" + host.server.baseUrl() + "/files/x\",\"filePath\":\"" + dir + "missing\"}");
        host.call("uploadDumpFile");
        host.waitFor(3000);
        assertEquals("1", host.get("uploadDumpFile", "CallResult"));
    }

    @Test
    public void preloadSoundAnswersLuaAndClosesTheStartScreen() throws Exception {
        // The null in the effect list must not stop the other sounds from loading.
        host.set("preloadSound", "preloadSound_parm", "{\"music\":[\"bgm.ogg\"],\"effect\":[\"a.ogg\",null]}");
        host.call("preloadSound");
        host.waitFor(3000);
        // CallResult 0 with an empty result: preloadSound answers Lua with nothing else.
        assertEquals("", host.result("preloadSound"));
        // Once the sounds are loaded, the start image is removed from the game's layout, not just
        // hidden.
        assertNull(host.game.findViewById(R.id.startImg));
    }
}
