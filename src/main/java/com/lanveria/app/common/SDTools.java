package com.lanveria.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDTools {

    public static boolean isExternalStorageWriteable() {
        // Only MEDIA_MOUNTED allows writing; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes bitmap as PNG to path + name + ".png"; false when it cannot be written. */
    public static boolean saveBitmap(Context context, String path, String name, Bitmap bitmap) {
        // path must end with a separator, since name is appended directly: "/sdcard/pics/" + "a"
        // gives "/sdcard/pics/a.png". A failed mkdirs shows up as the IOException below.
        new File(path).mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + name + ".png");
            // The quality value is ignored for PNG, which is lossless.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
