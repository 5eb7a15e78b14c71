package com.elvetia.idcard_demo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lk.qf.pay.golbal.MApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading for the demo's frames and outlines.
 */
public class ImageUtils {

    /**
     * Decodes an app drawable at its stored size in RGB_565, which halves the memory of the
     * repeatedly swapped animation frames. Returns null if the resource cannot be decoded.
     */
    public static Bitmap readBitMap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = MApplication.getInstance().getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
