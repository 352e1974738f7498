/*
 * Stand-in for the native photo library libboyaaphoto (its Java half; stubs/jni/boyaaphoto.c is
 * the library LanveriaMopi loads and calls through). A plain filter, not the real one: it changes
 * the bitmap in place, as the native code does, immutable bitmaps included, and returns the
 * milliseconds it took.
 */
package com.lanveria.photofilter;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class PhotoFilter {
    /** The crop screen's beauty bar runs from 0 to this. */
    private static final int MAX_STRENGTH = 50;

    /**
     * Smooths the picture: each pixel moves toward the mean of its 3x3 neighbourhood by
     * strength / 50 (0 leaves it as it is, 50 takes the mean).
     */
    public static double smooth(Bitmap bitmap, int strength) {
        long start = SystemClock.uptimeMillis();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = pixels(bitmap);
        int[] out = new int[in.length];
        float mix = Math.max(0, Math.min(strength, MAX_STRENGTH)) / (float) MAX_STRENGTH;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx;
                        int yy = y + dy;
                        if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
                            int c = in[yy * w + xx];
                            sr += (c >> 16) & 0xff;
                            sg += (c >> 8) & 0xff;
                            sb += c & 0xff;
                            n++;
                        }
                    }
                }
                int c = in[y * w + x];
                int r = Math.round(((c >> 16) & 0xff) * (1 - mix) + sr * mix / n);
                int g = Math.round(((c >> 8) & 0xff) * (1 - mix) + sg * mix / n);
                int b = Math.round((c & 0xff) * (1 - mix) + sb * mix / n);
                out[y * w + x] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        write(bitmap, out);
        return SystemClock.uptimeMillis() - start;
    }

    /** Adds brightness (-255..255) to each colour channel, keeping it within 0..255. */
    public static double adjustLight(Bitmap bitmap, int brightness) {
        long start = SystemClock.uptimeMillis();
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) + brightness) << 16)
                    | (clamp(((c >> 8) & 0xff) + brightness) << 8) | clamp((c & 0xff) + brightness);
        }
        write(bitmap, px);
        return SystemClock.uptimeMillis() - start;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    /**
     * Sets the pixels through a mutable copy, whose raw memory then goes into the bitmap itself:
     * copyPixelsFromBuffer also writes into an immutable bitmap, as native code can.
     */
    private static void write(Bitmap bitmap, int[] px) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        copy.setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer raw = ByteBuffer.allocateDirect(copy.getByteCount());
        copy.copyPixelsToBuffer(raw);
        raw.rewind();
        bitmap.copyPixelsFromBuffer(raw);
        copy.recycle();
    }
}
