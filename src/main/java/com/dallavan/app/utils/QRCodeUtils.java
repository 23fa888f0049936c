/*
 * Renders text as a black-and-white QR code bitmap with ZXing, one pixel per matrix cell.
 */
package com.dallavan.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtils {

    /**
     * Never returns null: an encoding failure is thrown.
     *
     * @param margin quiet zone, in QR modules
     */
    public static Bitmap generateBitmap(String content, int width, int height, int margin) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content, such as Chinese text, encode correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The size is read back from the matrix, so the pixel array always matches what ZXing
        // produced.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: with w = 200, the cell at x = 3, y = 1 lands at 203.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 has no alpha, which two opaque colours don't need, and takes half the memory of
        // ARGB_8888.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
    }
}
