/*
 * Derives notification colours from a bitmap: averageColor samples the picture to get the
 * background, then contrastColor runs twice against that background with different contrast
 * targets. Both result colours start from the background itself, and only their HSL lightness is
 * changed.
 */
package apms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colours of a colorized notification, taken from its picture. bgColor is the picture's average
 * colour. tintColor (app name, title, icons) and textColor (description, time) keep its hue and
 * move its lightness away from it until they read on it: contrast 4.5 and 3.0, or white/black.
 */
public final class NotificationSizeInfo {
    public int tintColor;
    public int textColor;
    public int bgColor;

    public NotificationSizeInfo(Context context, Bitmap bitmap) {
        bgColor = averageColor(bitmap);
        tintColor = contrastColor(bgColor, 4.5);
        textColor = contrastColor(bgColor, 3.0);
    }

    /**
     * Opaque average of a grid of at most about 32x32 sampled pixels.
     */
    private static int averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The step keeps sampling to about 32 points per axis: e.g. a 100x50 bitmap gives steps 3
        // and 1, so 34 columns (0, 3, ..., 99) and all 50 rows are read. Below 32 pixels the step
        // is 1 and every pixel is read.
        int stepX = Math.max(1, width / 32);
        int stepY = Math.max(1, height / 32);
        // The sums are long so that adding many channel values of up to 255 cannot overflow.
        long red = 0;
        long green = 0;
        long blue = 0;
        long count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // Alpha is never summed, so the result is always opaque.
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Lightens on a background that reads better with white, else darkens, in 5% steps.
     */
    private static int contrastColor(int background, double minContrast) {
        // The direction is fixed once: if white has at least as much contrast as black, lightness
        // goes up, otherwise down.
        boolean lighten = ColorUtils.calculateContrast(Color.WHITE, background)
                >= ColorUtils.calculateContrast(Color.BLACK, background);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(background, hsl);
        int color = background;
        // Stops at the contrast target or once lightness reaches 1 or 0; in that last case the
        // colour can still fall short of the target.
        while (ColorUtils.calculateContrast(color, background) < minContrast
                && (lighten ? hsl[2] < 1f : hsl[2] > 0f)) {
            hsl[2] = lighten ? Math.min(1f, hsl[2] + 0.05f) : Math.max(0f, hsl[2] - 0.05f);
            color = ColorUtils.HSLToColor(hsl);
        }
        return color;
    }
}
