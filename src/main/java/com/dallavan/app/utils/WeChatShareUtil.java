/*
 * Encodes a bitmap as PNG bytes, first shrinking it to fit a 150 px square when either side is
 * larger.
 */
package com.dallavan.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeChatShareUtil {
    // WeChat rejects a thumbnail over 32 KB; a 150 px side keeps it below that.
    private static final int THUMB_SIZE = 150;

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        Bitmap thumb = bmp;
        if (bmp.getWidth() > THUMB_SIZE || bmp.getHeight() > THUMB_SIZE) {
            // One scale for both sides keeps the aspect ratio: 600x300 gives min(0.25, 0.5) =
            // 0.25, so the thumbnail is 150x75; Math.max(1, …) stops a very thin side from
            // rounding to 0 px.
            float scale = Math.min((float) THUMB_SIZE / bmp.getWidth(), (float) THUMB_SIZE / bmp.getHeight());
            thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Only a scaled copy made here is recycled; the caller's bitmap is freed only when
        // needRecycle asks for it.
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
