package com.lanveria.enginetcp;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's cameras for the host (registered in robolectric.properties): Robolectric's
 * ShadowCamera, whose takePicture hands over an empty picture, here hands the JPEG callback a photo
 * of the picture size the app set, and its parameters hold a JPEG quality. install() gives the device a back (0) and a front (1) camera.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        addCameraInfo(1, front);
    }

    /** ShadowCamera's parameters, with the JPEG quality a device's camera also has. */
    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Set only when absent, so a quality already held is kept.
        if (parameters.get("jpeg-quality") == null) {
            parameters.setJpegQuality(90);
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Null for the JPEG callback keeps ShadowCamera's empty picture from reaching it; the
        // photo below goes there instead.
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            // The size the app set on the parameters, so the photo matches it.
            Camera.Size size = getParameters().getPictureSize();
            jpeg.onPictureTaken(photo(size.width, size.height), camera);
        }
    }

    /** A JPEG photo, w x h: a face in the middle of a sky-blue to green background. */
    public static byte[] photo(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < h; y++) {
            // Multiplying before dividing keeps the steps: with h = 100, y = 50 gives (90, 190,
            // 160).
            g.setColor(new Color(90, 160 + 60 * y / h, 220 - 120 * y / h));
            g.drawLine(0, y, w, y);
        }
        // Half the shorter side: 640 x 480 gives d = 240 and the face at (200, 120).
        int d = Math.min(w, h) / 2;
        g.setColor(new Color(240, 200, 160));
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.setColor(new Color(40, 30, 20));
        // Eyes are d/8 wide, centred d/5 either side of the middle: d = 240 puts the left one at x
        // = 257.
        g.fillOval(w / 2 - d / 5 - d / 16, h / 2 - d / 8, d / 8, d / 8);
        g.fillOval(w / 2 + d / 5 - d / 16, h / 2 - d / 8, d / 8, d / 8);
        g.fillRect(w / 2 - d / 6, h / 2 + d / 6, d / 3, d / 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            // Unchecked, so photo needs no throws clause.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
