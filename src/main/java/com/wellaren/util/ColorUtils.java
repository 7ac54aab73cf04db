/*
 * Chooses white or black as the colour to draw over a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White for a dark colour, black for a light one, so that icons on it stay readable. */
    public static int getContrastColor(int color) {
        // Takes a weighted average of the channels with weights summing to 1000, so brightness
        // lies in 0..255. For #3F51B5, (63*299+81*587+181*114)/1000 = 87018/1000 = 87, which is
        // under 128, so the result is white.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
