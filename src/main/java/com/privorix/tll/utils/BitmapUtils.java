/*
 * Decodes bitmaps from resources or files, optionally shrunk. A bounds-only pass reads the image
 * size, getSampleSize picks a power-of-two inSampleSize from it, and a second pass decodes the
 * pixels with that sample size.
 */
package com.privorix.tll.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    public static Bitmap getBitmapByDrawableId(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Decoded at a reduced size that still covers w x h. w or h of 0 (view not laid out yet)
     * decodes at full size.
     */
    public static Bitmap getBitmapByDrawableId(Context context, int id, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode only outWidth and outHeight are filled in and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        options.inSampleSize = getSampleSize(options, w, h);
        // Must be reset before the real decode, or the second call would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    /**
     * 读取SD卡上的图片, sized as in getBitmapByDrawableId(Context,int,int,int).
     */
    public static Bitmap getBitmapBySD(File file, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = getSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Doubles size while halving once more still keeps both sides at or above w and h, so the
     * result never falls below the request. For a 1000x800 image and a 200x200 request it tries 2
     * (500x400, fits), then 4 (250x200, fits), then 8 (125x100, too small), and returns 4.
     */
    private static int getSampleSize(BitmapFactory.Options options, int w, int h) {
        int size = 1;
        if (w > 0 && h > 0) {
            while (options.outWidth / (size * 2) >= w && options.outHeight / (size * 2) >= h) {
                size *= 2;
            }
        }
        return size;
    }
}
