/*
 * Letterboxes a bitmap into a fixed-size one, the step Imageservice uses to bring every chosen
 * image to the video's size.
 */
package com.sysatia.photovideomoviemaker.appconfig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    /**
     * Fits the bitmap inside width x height, keeping its proportions, centred on a transparent
     * bitmap of exactly that size.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the longer side fit: 1000x500 into 480x480 gives min(0.48, 0.96)
        // = 0.48, so the image becomes 480x240 and is placed from y 120 to y 360.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * ratio);
        int h = Math.round(bitmap.getHeight() * ratio);
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect target = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        // A null source rect draws the whole bitmap, and the filter flag smooths the scaling.
        new Canvas(scaled).drawBitmap(bitmap, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
