/*
 * Builds Android ColorMatrix objects for the 19 numbered effects and installs each one on an
 * ImageView as a ColorMatrixColorFilter, which replaces any filter the view already had. Small
 * private factories each build one kind of matrix: a saturation level, a rotation about one colour
 * axis, a per-channel scale, or 20 raw values. shift post-concatenates a translation, so its
 * offsets are added after the earlier transform has run. Effect 0 removes the filter instead of
 * setting one. Each applyEffectN stands alone, so the caller only picks a number.
 */
package com.sysatia.photovideomoviemaker.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The 19 colour effects of the effect grid, each set on an ImageView as a colour filter. Effect 0
 * is the plain image.
 */
public class ImageEffects {

    /**
     * Each call makes a new filter, and the view keeps only the last one set, so calling two
     * effects in a row never stacks them.
     */
    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    /**
     * ColorMatrix.setRotate takes axis 0, 1 or 2 for red, green or blue, and turns the other two
     * channels by the given degrees.
     */
    private static ColorMatrix rotation(int axis, float degrees) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setRotate(axis, degrees);
        return matrix;
    }

    /**
     * The alpha factor of 1 leaves transparency unchanged.
     */
    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(r, g, b, 1);
        return matrix;
    }

    /**
     * The 20 values are a 4x5 matrix in row order, one row each for R, G, B and A: four input
     * multipliers, then an offset in 0-255 units.
     */
    private static ColorMatrix matrix(float... values) {
        return new ColorMatrix(values);
    }

    /** The same matrix adding the given amount to red, green and blue. */
    private static ColorMatrix shift(ColorMatrix matrix, float r, float g, float b) {
        // postConcat applies the translation after the existing matrix. In effect 14, for example,
        // scaling by 1.5 and then adding -64 keeps 128 at 128 (192 - 64), moves 200 to 236 and
        // moves 40 to -4, which is clamped to 0.
        matrix.postConcat(matrix(1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b, 0, 0, 0, 1, 0));
        return matrix;
    }

    // plain
    public static void applyEffect0(ImageView view) {
        view.clearColorFilter();
    }

    // grey
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0));
    }

    // sepia
    public static void applyEffect2(ImageView view) {
        // Greyscale comes first so that the scale tints a grey image: a grey value of 200 becomes
        // red 200, green 190 and blue 164.
        ColorMatrix matrix = saturation(0);
        matrix.postConcat(scale(1.0f, 0.95f, 0.82f));
        apply(view, matrix);
    }

    // negative
    public static void applyEffect3(ImageView view) {
        // Each channel becomes 255 minus itself, so 200 becomes 55, while the last row keeps alpha
        // as it was.
        apply(view, matrix(-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0));
    }

    // vivid
    public static void applyEffect4(ImageView view) {
        apply(view, saturation(2));
    }

    // faded
    public static void applyEffect5(ImageView view) {
        apply(view, saturation(0.4f));
    }

    // bright
    public static void applyEffect6(ImageView view) {
        // Adds 40 to every channel, so any value above 215 clips at 255.
        apply(view, shift(new ColorMatrix(), 40, 40, 40));
    }

    // dark
    public static void applyEffect7(ImageView view) {
        apply(view, scale(0.6f, 0.6f, 0.6f));
    }

    // warm
    public static void applyEffect8(ImageView view) {
        apply(view, scale(1.2f, 1.0f, 0.8f));
    }

    // cool
    public static void applyEffect9(ImageView view) {
        apply(view, scale(0.8f, 1.0f, 1.2f));
    }

    // colours turned about the red axis
    public static void applyEffect10(ImageView view) {
        apply(view, rotation(0, 60));
    }

    // colours turned about the green axis
    public static void applyEffect11(ImageView view) {
        apply(view, rotation(1, 60));
    }

    // colours turned about the blue axis
    public static void applyEffect12(ImageView view) {
        apply(view, rotation(2, 60));
    }

    // red and blue swapped
    public static void applyEffect13(ImageView view) {
        apply(view, matrix(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0));
    }

    // high contrast
    public static void applyEffect14(ImageView view) {
        // Stretches values away from mid-grey; the worked numbers are on shift.
        apply(view, shift(scale(1.5f, 1.5f, 1.5f), -64, -64, -64));
    }

    // low contrast
    public static void applyEffect15(ImageView view) {
        // 0.6c + 51 squeezes the range: 0 maps to 51, 255 to 204, and 128 stays close to 128
        // (127.8).
        apply(view, shift(scale(0.6f, 0.6f, 0.6f), 51, 51, 51));
    }

    // green tint
    public static void applyEffect16(ImageView view) {
        apply(view, scale(0.85f, 1.2f, 0.85f));
    }

    // grey tinted blue
    public static void applyEffect17(ImageView view) {
        ColorMatrix matrix = saturation(0);
        matrix.postConcat(scale(0.8f, 0.9f, 1.2f));
        apply(view, matrix);
    }

    // bright and vivid
    public static void applyEffect18(ImageView view) {
        // Saturation is raised first and the +25 offset is added afterwards.
        apply(view, shift(saturation(1.6f), 25, 25, 25));
    }
}
