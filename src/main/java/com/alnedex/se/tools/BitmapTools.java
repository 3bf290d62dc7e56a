/*
 * Two bitmap helpers: one decodes a bundled resource in a lower-memory pixel format, the other
 * writes a bitmap out as a PNG file. Stream-closing errors are logged through LogTools and not
 * rethrown.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {

    /**
     * Decodes a drawable resource in RGB_565 to save memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha channel, so
        // transparent parts of the resource are lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // decodeStream returns null when the data is not a decodable image, and that null goes
            // straight back to the caller.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogTools.e("BitmapTools", e.toString());
            }
        }
    }

    /**
     * Writes the bitmap as PNG to path, creating its folder. Returns false when that fails.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) throws IOException {
        // A null bitmap or an empty path gives false before any file is touched.
        if (bitmap == null || StringTools.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; compress returns false when
            // encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogTools.e("BitmapTools", "save bitmap failed: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogTools.e("BitmapTools", e.toString());
                }
            }
        }
    }
}
