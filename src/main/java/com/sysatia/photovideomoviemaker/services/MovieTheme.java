/*
 * Defines each theme as an enum constant that carries a thumbnail drawable and its own
 * drawTransition. Imageservice calls drawTransition on a copy of the previous image, with progress
 * between 0 and 1. Every transition copies parts of the next image onto the canvas with the SRC
 * paint, so the next image's pixels replace what is underneath instead of blending. The constant
 * names also serve as folder names and as the theme name saved in preferences and passed to
 * Imageservice.
 */
package com.sysatia.photovideomoviemaker.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.sysatia.photovideomoviemaker.R;

/**
 * The transitions between two images. Each draws, over the previous image, the part of the next
 * image shown at a progress from 0 to 1.
 */
public enum MovieTheme {
    // horizontal blinds, each opening from its bottom edge up onto the next image
    Jalousie_BT(R.drawable.theme_jalousie_bt) {
        @Override
        void drawTransition(Canvas canvas, Bitmap next, float progress) {
            // The blind height uses integer division: a 480 px image gives 480 / 8 = 60, so eight
            // strips.
            int w = next.getWidth(), h = next.getHeight(), blind = h / BLINDS;
            for (int y = 0; y < h; y += blind) {
                // Each strip shows from y + round(blind * (1 - progress)) down to its bottom; at
                // progress 0.5 with a blind of 60 that is the lower 30 px, so each strip grows
                // upward.
                Rect open = new Rect(0, y + Math.round(blind * (1 - progress)), w, y + blind);
                // The same rect is both source and destination, so the pixels keep their position.
                canvas.drawBitmap(next, open, open, COPY);
            }
        }
    },
    // vertical blinds, each opening from its left edge to the right onto the next image
    Jalousie_LR(R.drawable.theme_jalousie_lr) {
        @Override
        void drawTransition(Canvas canvas, Bitmap next, float progress) {
            int w = next.getWidth(), h = next.getHeight(), blind = w / BLINDS;
            for (int x = 0; x < w; x += blind) {
                // Each strip opens round(blind * progress) px from its left edge: progress 0.25
                // with a blind of 60 opens 15 px.
                Rect open = new Rect(x, 0, x + Math.round(blind * progress), h);
                canvas.drawBitmap(next, open, open, COPY);
            }
        }
    },
    // the next image slides in from the right
    Slide_RL(R.drawable.theme_slide_rl) {
        @Override
        void drawTransition(Canvas canvas, Bitmap next, float progress) {
            // The left edge moves from the right border toward 0: at width 480 and progress 0.25
            // the image is drawn at x 360.
            canvas.drawBitmap(next, next.getWidth() * (1 - progress), 0, COPY);
        }
    };

    static final int BLINDS = 8;
    // copies the next image's pixels as they are, its transparent margins included
    static final Paint COPY = new Paint();

    static {
        COPY.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private final int thumbnailResId;

    MovieTheme(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    /**
     * Package-private, so only code in this package, such as Imageservice, can draw transitions.
     */
    abstract void drawTransition(Canvas canvas, Bitmap next, float progress);
}
